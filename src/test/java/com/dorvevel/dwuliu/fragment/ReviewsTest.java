package com.dorvevel.dwuliu.fragment;

import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.post;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's good and bad reviews list what the shippers wrote when they rated the orders. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Logs in; returns {userid, sessionid}. */
	private String[] login(String mobile, String role, String name) throws Exception {
		TestBackend.login(app, mobile, role, name);
		return new String[] { SharedPreferencesUtil.readUserid(app), SharedPreferencesUtil.readSessionid(app) };
	}

	/** The shipper's goods, taken by the truck, dealt, shipped, received, then rated by the shipper. */
	private static void order(String[] shipper, String[] truck, String assessment, String star, String content)
			throws Exception {
		String billno = post("/openapi2/addgoodslist/", "userid", shipper[0], "sessionid", shipper[1], "goodstype", "钢材",
				"begincity", "河南省.郑州市.金水区", "endcity", "上海市.上海市.浦东新区").getString("billno");
		post("/openapi2/singlebill_dis_user_mobile/", "userid", truck[0], "sessionid", truck[1], "billno", billno,
				"car_money", "3000");
		post("/openapi2/dealtocar/", "userid", shipper[0], "sessionid", shipper[1], "billno", billno, "car_userid", truck[0]);
		post("/openapi2/startshiping/", "userid", truck[0], "sessionid", truck[1], "billno", billno);
		post("/openapi2/verify_bill/", "userid", shipper[0], "sessionid", shipper[1], "billno", billno);
		post("/openapi2/bill_assessment/", "userid", shipper[0], "sessionid", shipper[1], "billno", billno, "roles", "bill",
				"content", content, "star", star, "assessment", assessment);
	}

	private static ListView list(Fragment f, int id) {
		return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
	}

	@Test
	public void goodAndBadReviewsOfATruckOwnerShowWhatTheShippersWrote() throws Exception {
		TestBackend.start();
		String[] truck = login("13800000401", "car", "王师傅");
		order(login("13800000402", "bill", "李老板"), truck, "1", "5", "准时送到，师傅很专业");
		order(login("13800000403", "bill", "赵经理"), truck, "0", "1", "晚到了一天");
		login("13800000404", "car", "张三");

		// someone opens 王师傅's reviews (MyGoodsList hosts both tabs with the getuserid extra)
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class,
				new Intent().putExtra("getuserid", truck[0])).setup().get();
		HighPraiseFragment high = new HighPraiseFragment();
		BadPraiseFragment bad = new BadPraiseFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, high)
				.add(android.R.id.content, bad).commit();
		host.getSupportFragmentManager().executePendingTransactions();

		ListView good = list(high, R.id.listview_praiselist);
		waitForRows(good, 1);
		View g = row(good, 0);
		assertEquals("李老板", text(g, R.id.praised_name_tv));
		assertEquals("准时送到，师傅很专业", text(g, R.id.praise_content_tv));
		assertEquals("5星", text(g, R.id.bar_num_tv));
		assertEquals(5f, ((RatingBar) g.findViewById(R.id.account_star_bar)).getRating(), 0f);

		ListView poor = list(bad, R.id.listview_bad_praiselist);
		waitForRows(poor, 1);
		View b = row(poor, 0);
		assertEquals("赵经理", text(b, R.id.praised_name_tv));
		assertEquals("晚到了一天", text(b, R.id.praise_content_tv));
		assertEquals("1星", text(b, R.id.bar_num_tv));
	}
}
