package com.dorvevel.dwuliu.activity.add;

import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.MyGoodsList;
import com.dorvevel.dwuliu.activity.MyGoodsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing goods (DeliverGoodsActivity) and finding them in my released goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsPublishTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.login(app, "13800000101", "bill", "张货主");
	}

	/** Picks a place the way SearchCityActivity answers ("省.市.区"). */
	static void pickPlace(Activity screen, int id, String place) {
		screen.findViewById(id).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", place));
	}

	@Test
	public void publishedGoodsShowInMyReleasedGoods() throws Exception {
		final DeliverGoodsActivity deliver = open(DeliverGoodsActivity.class);
		type(deliver, R.id.goodsname_query, "钢材");
		pickPlace(deliver, R.id.textview_delivergoods_starting, "江苏省.南京市.鼓楼区");
		pickPlace(deliver, R.id.edittext_delivergoods_ending, "上海市.上海市.浦东新区");
		type(deliver, R.id.edittext_delivergoods_kg, "12");
		type(deliver, R.id.edittext_delivergoods_price, "3000");
		// car need from the wheels over assets/dywl.db
		deliver.findViewById(R.id.edittext_delivergoods_carneed).performClick();
		AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
		wheels.getWindow().findViewById(R.id.button_wheelview_confirm).performClick();
		String carNeed = text(deliver, R.id.edittext_delivergoods_carneed);
		assertTrue(carNeed, carNeed.endsWith("  平板车  2辆"));
		deliver.findViewById(R.id.button_delivergoods_publish).performClick();
		idleUntil(() -> deliver.isFinishing());

		MyGoodsList mine = open(MyGoodsList.class, new Intent().putExtra("type", "MyGoodsList").putExtra("index", 0));
		assertEquals("我发布的货源", text(mine, R.id.textview_mygoodslist_01));
		final ListView rows = list(mine, R.id.listview_mygoodlist);
		idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		View row = row(rows, 0);
		assertEquals("单号:1", text(row, R.id.tv_mygoods_order));
		assertEquals("待成交", text(row, R.id.tv_mygoods_bargain));
		assertEquals("江苏省.南京市.鼓楼区", text(row, R.id.tv_mygoods_starting));
		assertEquals("上海市.上海市.浦东新区", text(row, R.id.tv_mygoods_ending));
		assertEquals("货物详情：钢材 12吨", text(row, R.id.tv_mygoods_goodsdetail));
		assertTrue(text(row, R.id.tv_mygoods_carsneed).endsWith(" 平板车 2 辆"));

		// the one-list screen of my goods shows the same
		final ListView same = list(open(MyGoodsListActivity.class), R.id.listview_mygoodlist);
		waitForRows(same, 1);
		assertEquals("单号:1", text(row(same, 0), R.id.tv_mygoods_order));
	}

	@Test
	public void emptyGoodsNameAndPlacesAreRefused() throws Exception {
		DeliverGoodsActivity deliver = open(DeliverGoodsActivity.class);
		deliver.findViewById(R.id.button_delivergoods_publish).performClick();
		assertEquals("请先输入货物名称", ShadowToast.getTextOfLatestToast());
		type(deliver, R.id.goodsname_query, "钢材");
		deliver.findViewById(R.id.button_delivergoods_publish).performClick();
		assertEquals("请先选择出发地", ShadowToast.getTextOfLatestToast());
		pickPlace(deliver, R.id.textview_delivergoods_starting, "江苏省.南京市.鼓楼区");
		deliver.findViewById(R.id.button_delivergoods_publish).performClick();
		assertEquals("请先选择到达地", ShadowToast.getTextOfLatestToast());
		pickPlace(deliver, R.id.edittext_delivergoods_ending, "上海市.上海市");
		type(deliver, R.id.edittext_delivergoods_tel, "12345");
		deliver.findViewById(R.id.button_delivergoods_publish).performClick();
		assertEquals("输入收货电话有误", ShadowToast.getTextOfLatestToast());
		assertFalse(deliver.isFinishing());
	}
}
