package com.dorvevel.dwuliu.activity.add;

import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 附近货源 and 查询货源 (NearGoodsListActivity, SearchGoodsListActivity): what the server holds near the fix or between two places. */
@RunWith(RobolectricTestRunner.class)
public class NearGoodsTest {

	@Rule
	public final Screens screens = new Screens();

	@Test
	public void nearbyGoodsWithPraiseAndComments() throws Exception {
		FindingFixture f = new FindingFixture();
		f.goods("钢材", "河南.郑州.金水区", "江苏.南京.鼓楼区", 0.001);
		f.goods("水泥", "北京.北京.朝阳区", "山东.济南.历下区", 5); // some 550 km away: not near
		NearGoodsListActivity a = open(NearGoodsListActivity.class, new Intent().putExtra("type", 7));
		ListView list = list(a, R.id.listview_neargoods);
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals("距离111米", text(row, R.id.tv_mygoods_ordernumb));
		assertEquals("河南.郑州.金水区", text(row, R.id.tv_mygoods_starting));
		assertEquals("江苏.南京.鼓楼区", text(row, R.id.tv_mygoods_ending));
		assertEquals("货物详情：钢材 20吨", text(row, R.id.tv_mygoods_goodsdetail));
		assertEquals("李货主", text(row, R.id.g_name_tv));
		assertEquals("接单(0)", text(row, R.id.btn_mygoods_detail));
		assertEquals(View.GONE, a.findViewById(R.id.linesView).getVisibility());

		row.findViewById(R.id.iv_mygoods_zan).performClick();
		TestBackend.idleUntil(() -> "点赞(1)".equals(text(row(list, 0), R.id.tv_mygoods_zan)));

		View r = row(list, 0);
		r.findViewById(R.id.iv_mygoods_comment).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.write_comments_ll).getVisibility());
		((EditText) a.findViewById(R.id.comment_et)).setText("明天能装车吗");
		a.findViewById(R.id.comment_btn).performClick();
		TestBackend.idleUntil(() -> "评论(1)".equals(text(row(list, 0), R.id.tv_mygoods_comment)));
		assertEquals(View.GONE, a.findViewById(R.id.write_comments_ll).getVisibility());

		View opened = row(list, 0);
		opened.findViewById(R.id.tv_mygoods_comment).performClick();
		TestBackend.idleUntil(() -> text(opened, R.id.comment_content_tv1).length() > 0);
		assertEquals("王车主", text(opened, R.id.goods_praise_tv));
		assertEquals("王车主:", text(opened, R.id.comment_name_tv1));
		assertEquals("明天能装车吗", text(opened, R.id.comment_content_tv1));
	}

	@Test
	public void searchGoodsByBeginAndEndCity() throws Exception {
		FindingFixture f = new FindingFixture();
		f.goods("钢材", "河南.郑州.金水区", "江苏.南京.鼓楼区", 0);
		f.goods("水果", "河南.洛阳.西工区", "江苏.南京.玄武区", 0);
		f.goods("水泥", "河南.郑州.二七区", "广东.广州.天河区", 0);
		NearGoodsListActivity a = open(NearGoodsListActivity.class, new Intent().putExtra("type", 8));
		ListView list = list(a, R.id.listview_neargoods);
		waitForRows(list, 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linesView).getVisibility());

		// the begin and end places come from the city picker
		a.findViewById(R.id.start_search_content).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchCityActivity.class.getName(), pick.getComponent().getClassName());
		// 全市: the whole city, as SearchCityActivity answers its whole-city row
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", "河南.郑州.全市"));
		a.findViewById(R.id.end_search_content).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "江苏"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_search_clear).getVisibility());
		a.findViewById(R.id.search_sure).performClick();
		waitForRows(list, 1);
		assertEquals("货物详情：钢材 20吨", text(row(list, 0), R.id.tv_mygoods_goodsdetail));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_mygoods_ordernumb).getVisibility());

		// without a begin place: all goods to 江苏
		a.findViewById(R.id.start_search_clear).performClick();
		a.findViewById(R.id.search_sure).performClick();
		waitForRows(list, 2);
	}

	@Test
	public void theOtherVersionSearchesTheSameWay() throws Exception {
		FindingFixture f = new FindingFixture();
		f.goods("钢材", "河南.郑州.金水区", "江苏.南京.鼓楼区", 0);
		String cement = f.goods("水泥", "河南.郑州.二七区", "广东.广州.天河区", 0);
		SearchGoodsListActivity a = open(SearchGoodsListActivity.class, new Intent().putExtra("type", 8));
		ListView list = list(a, R.id.listview_neargoods);
		waitForRows(list, 2);
		a.findViewById(R.id.end_search_content).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "广东.广州"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.end_search_clear).getVisibility());
		a.findViewById(R.id.s_btn).performClick();
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals("广东.广州.天河区", text(row, R.id.tv_mygoods_ending));

		// a row opens the goods detail
		row.findViewById(R.id.detail_ll).performClick();
		TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("com.dorvevel.dwuliu.activity.add.goods.GoodsDetaillActivity", detail.getComponent().getClassName());
		assertEquals(cement, detail.getStringExtra("billno"));
	}
}
