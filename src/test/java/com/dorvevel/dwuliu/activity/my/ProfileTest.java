package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.SelectedPositionActivity;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Change the nickname and the region from the profile (MyUserInfoActivity; the profile tab,
 * FragmentProfile, shows the same saved values once MainActivity hosts it), and the counts of
 * orders and ratings the profile tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void changeTheNicknameAndTheRegionAndSeeThemOnTheProfile() throws Exception {
		TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		String me = TestBackend.login(app, "13800001001", "car", "张师傅");
		MyUserInfoActivity info = open(MyUserInfoActivity.class);
		assertEquals("张师傅", text(info, R.id.tv_name));

		click(info, R.id.re_name);
		ShadowActivity.IntentForResult toNick = shadowOf(info).getNextStartedActivityForResult();
		UpdateNickActivity nick = open(UpdateNickActivity.class, toNick.intent);
		type(nick, R.id.et_nick, "张大师傅");
		click(nick, R.id.btn_save_nick);
		idleUntil(nick::isFinishing);
		shadowOf(info).receiveResult(toNick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("张大师傅", text(info, R.id.tv_name));

		click(info, R.id.re_region);
		ShadowActivity.IntentForResult toRegion = shadowOf(info).getNextStartedActivityForResult();
		SelectedPositionActivity region = open(SelectedPositionActivity.class, toRegion.intent);
		click(region, R.id.rl_seleposi_allarea);
		// the city list (SearchCityActivity) answers with the city picked
		Intent cities = shadowOf(region).getNextStartedActivityForResult().intent;
		assertEquals(1, cities.getIntExtra("select_flag", 0));
		shadowOf(region).receiveResult(cities, Activity.RESULT_OK, new Intent().putExtra("result", "郑州市"));
		idleUntil(() -> "郑州市".equals(text(region, R.id.tv_seleposi_city)));
		shadowOf(info).receiveResult(toRegion.intent, Activity.RESULT_CANCELED, null);
		assertEquals("郑州市", text(info, R.id.tv_region));

		JSONObject saved = TestBackend.post("/openapi2/getuserinfo/", "userid", me, "sessionid",
				SharedPreferencesUtil.readSessionid(app));
		assertEquals("张大师傅", saved.getString("username"));
		assertEquals("郑州市", saved.getString("position"));
	}

	@Test
	public void theProfileTabCountsRatedOrders() throws Exception {
		TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		String car = TestBackend.login(app, "13800001002", "car", "王师傅");
		String carSession = SharedPreferencesUtil.readSessionid(app);
		String shipper = TestBackend.login(app, "13800001003", "bill", "李货主");
		String shipperSession = SharedPreferencesUtil.readSessionid(app);
		for (String star : new String[] { "5", "2" }) {
			String billno = TestBackend.post("/openapi2/addgoodslist/", "userid", shipper, "sessionid", shipperSession,
					"goodstype", "钢材", "begincity", "河南省.郑州市", "endcity", "江苏省.南京市").getString("billno");
			TestBackend.post("/openapi2/singlebill_dis_user_mobile/", "userid", car, "sessionid", carSession, "billno", billno,
					"car_money", "3000");
			TestBackend.post("/openapi2/dealtocar/", "userid", shipper, "sessionid", shipperSession, "billno", billno,
					"car_userid", car);
			TestBackend.post("/openapi2/startshiping/", "userid", car, "sessionid", carSession, "billno", billno);
			TestBackend.post("/openapi2/verify_bill/", "userid", shipper, "sessionid", shipperSession, "billno", billno);
			TestBackend.post("/openapi2/bill_assessment/", "userid", shipper, "sessionid", shipperSession, "billno", billno,
					"roles", "bill", "star", star, "assessment", "5".equals(star) ? "1" : "0");
		}

		TestBackend.login(app, "13800001002", "car", "王师傅");
		MainActivity main = open(MainActivity.class);
		main.onTabClicked(main.findViewById(R.id.btn_profile));
		shadowOf(Looper.getMainLooper()).idle();
		idleUntil(() -> "3.5星级".equals(text(main, R.id.tv_userStar_show)));
		assertEquals("1", text(main, R.id.tv_account_highPraiseFor));
		assertEquals("1", text(main, R.id.tv_account_badReviewSeveral));
		assertEquals("接单量:2", text(main, R.id.tv_account_answerTheSingular));
		assertEquals("发货量:0", text(main, R.id.tv_account_deliverNumber));
	}
}
