package com.dorvevel.dwuliu.activity.add;

import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.Screens.waitLoaded;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static com.dorvevel.dwuliu.activity.add.FindingFixture.longPressAndConfirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.MapView;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.SpecialFocusActivity;
import com.dorvevel.dwuliu.activity.goodscar.set.FocusNearGoodsActivity;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 货源关注 (FocusGoodsActivity and the screens it opens): lines of goods and trucks, areas, fixed places, the switches. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

	@Rule
	public final Screens screens = new Screens();

	@After
	public void clearTheAddress() {
		System.clearProperty("dwuliu.addr");
	}

	@Test
	public void subscribeToAGoodsLineListItAndDeleteIt() throws Exception {
		FindingFixture f = new FindingFixture();
		f.goods("钢材", "河南.郑州.金水区", "江苏.南京.鼓楼区", 0);
		f.goods("水泥", "河南.郑州.二七区", "广东.广州.天河区", 0);
		LongGoodsActivity a = open(LongGoodsActivity.class);
		ListView list = list(a, R.id.listview_longgoods);
		pick(a, R.id.start_btn, "河南");
		pick(a, R.id.end_btn, "江苏.南京");
		a.findViewById(R.id.add_longgoods_btn).performClick();
		waitForRows(list, 1);
		assertEquals("河南——江苏.南京", text(row(list, 0), R.id.tv_name));
		assertEquals("1", text(row(list, 0), R.id.tv_unread));
		assertEquals("出发地", text(a, R.id.start_btn));

		// the line opens its goods
		row(list, 0).findViewById(R.id.parent_rl).performClick();
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(NearGoodsListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(3, goods.getIntExtra("type", 0));
		NearGoodsListActivity near = open(NearGoodsListActivity.class, goods);
		ListView found = list(near, R.id.listview_neargoods);
		waitForRows(found, 1);
		assertEquals("货物详情：钢材 20吨", text(row(found, 0), R.id.tv_mygoods_goodsdetail));

		longPressAndConfirm(list, 0);
		waitForRows(list, 0);
	}

	@Test
	public void aLineNeedsBothEnds() throws Exception {
		new FindingFixture();
		LongGoodsActivity a = open(LongGoodsActivity.class);
		a.findViewById(R.id.add_longgoods_btn).performClick();
		assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.start_btn, "河南");
		a.findViewById(R.id.add_longgoods_btn).performClick();
		assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
		waitLoaded();
		assertEquals(0, list(a, R.id.listview_longgoods).getAdapter().getCount());
	}

	@Test
	public void subscribeToATruckLineListItAndDeleteIt() throws Exception {
		FindingFixture f = new FindingFixture();
		LongCarsActivity a = open(LongCarsActivity.class);
		assertEquals("长途车源", text(a, R.id.long_tv));
		ListView list = list(a, R.id.listview_longgoods);
		pick(a, R.id.start_btn, "河南.郑州");
		pick(a, R.id.end_btn, "广东");
		a.findViewById(R.id.add_longgoods_btn).performClick();
		waitForRows(list, 1);
		assertEquals("河南.郑州——广东", text(row(list, 0), R.id.tv_name));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_unread).getVisibility());

		// the same line again is refused by the server
		pick(a, R.id.start_btn, "河南.郑州");
		pick(a, R.id.end_btn, "广东");
		a.findViewById(R.id.add_longgoods_btn).performClick();
		TestBackend.idleUntil(() -> "您已订阅该线路".equals(ShadowToast.getTextOfLatestToast()));

		longPressAndConfirm(list, 0);
		waitForRows(list, 0);
	}

	@Test
	public void subscribeToACityArea() throws Exception {
		FindingFixture f = new FindingFixture();
		f.goods("钢材", "河南.郑州.金水区", "江苏.南京.鼓楼区", 0);
		f.goods("水果", "河南.洛阳.西工区", "江苏.南京.鼓楼区", 0);
		AreaGoodsActivity a = open(AreaGoodsActivity.class);
		a.findViewById(R.id.add_areagoods_btn).performClick();
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.start_btn, "河南.郑州");
		a.findViewById(R.id.add_areagoods_btn).performClick();
		ListView list = list(a, R.id.listview_areagoods);
		waitForRows(list, 1);
		assertEquals("河南郑州", text(row(list, 0), R.id.tv_name));
		assertEquals("1", text(row(list, 0), R.id.tv_unread));
		assertEquals("请选择地区", text(a, R.id.start_btn));

		row(list, 0).findViewById(R.id.parent_rl).performClick();
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(5, goods.getIntExtra("type", 0));
		assertEquals("河南.郑州", goods.getStringExtra("area_name"));
	}

	@Test
	public void subscribeToAFixedPlacePickedOnTheMap() throws Exception {
		FindingFixture f = new FindingFixture();
		f.goods("钢材", "河南.郑州.金水区", "江苏.南京.鼓楼区", 0.19); // some 21 km north
		AddFixedGoodsActivity a = open(AddFixedGoodsActivity.class);
		EditText place = (EditText) a.findViewById(R.id.fixed_et);
		TestBackend.idleUntil(() -> place.getText().length() > 0);
		assertEquals("河南省郑州市金水区花园路", place.getText().toString());

		// drag the map down 500 px: the pin now stands 2 km further north
		System.setProperty("dwuliu.addr", "河南省郑州市金水区北三环");
		drag((MapView) a.findViewById(R.id.bmapView), 500);
		TestBackend.idleUntil(() -> place.getText().toString().endsWith("北三环"));
		((SeekBar) a.findViewById(R.id.seek)).setProgress(10); // 20 km
		a.addFixed(place);
		TestBackend.idleUntil(a::isFinishing);

		FixedGoodsListActivity l = open(FixedGoodsListActivity.class);
		ListView list = list(l, R.id.listview_fixedgoods);
		waitForRows(list, 1);
		assertEquals("河南省郑州市金水区北三环周边20公里", text(row(list, 0), R.id.tv_name));
		assertEquals("1", text(row(list, 0), R.id.tv_unread)); // 19 km from the picked point, 21 from the fix
		row(list, 0).findViewById(R.id.parent_rl).performClick();
		Intent goods = shadowOf(l).getNextStartedActivity();
		assertEquals(4, goods.getIntExtra("type", 0));
		assertEquals("20", goods.getStringExtra("range"));
		assertTrue(Double.parseDouble(goods.getStringExtra("lat")) > f.lat + 0.015);

		longPressAndConfirm(list, 0);
		waitForRows(list, 0);
	}

	@Test
	public void anEmptyPlaceIsRefused() throws Exception {
		new FindingFixture();
		AddFixedGoodsActivity a = open(AddFixedGoodsActivity.class);
		EditText place = (EditText) a.findViewById(R.id.fixed_et);
		TestBackend.idleUntil(() -> place.getText().length() > 0);
		place.setText("");
		a.addFixed(place);
		assertEquals("请填写固定位置", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void switchTheGoodsSubscriptionsOnAndOff() throws Exception {
		new FindingFixture();
		FocusGoodsActivity a = open(FocusGoodsActivity.class);
		ToggleButton near = (ToggleButton) a.findViewById(R.id.tb_focusgoods_neargoods);
		ToggleButton fixed = (ToggleButton) a.findViewById(R.id.tb_focusgoods_fixgoods);
		waitLoaded();
		assertFalse(near.isChecked());
		near.performClick();
		fixed.performClick();
		TestBackend.idleUntil(() -> "1".equals(switchValue("position_switch")));
		assertEquals("1", switchValue("near_switch"));
		assertEquals("0", switchValue("longdistance_switch"));

		// the other version's screen shows the same switch and turns it off
		FocusNearGoodsActivity other = open(FocusNearGoodsActivity.class);
		ToggleButton otherNear = (ToggleButton) other.findViewById(R.id.tb_focusgoods_neargoods);
		TestBackend.idleUntil(otherNear::isChecked);
		waitLoaded();
		otherNear.performClick();
		TestBackend.idleUntil(() -> "0".equals(switchValue("near_switch")));

		FocusGoodsActivity again = open(FocusGoodsActivity.class);
		ToggleButton fixedAgain = (ToggleButton) again.findViewById(R.id.tb_focusgoods_fixgoods);
		TestBackend.idleUntil(fixedAgain::isChecked);
		assertFalse(((ToggleButton) again.findViewById(R.id.tb_focusgoods_neargoods)).isChecked());

		// the rows open their screens
		again.findViewById(R.id.rl_focusgoods_focus).performClick();
		Intent focus = shadowOf(again).getNextStartedActivity();
		assertEquals(SpecialFocusActivity.class.getName(), focus.getComponent().getClassName());
		again.findViewById(R.id.rl_focusgoods_neargoods).performClick();
		assertEquals(7, shadowOf(again).getNextStartedActivity().getIntExtra("type", 0));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** Taps the button, which opens the city picker, and comes back with the place. */
	private static void pick(Activity a, int button, String place) {
		a.findViewById(button).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchCityActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", place));
	}

	private static void drag(MapView map, float dy) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy / 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}

	/** The switch as the server keeps it. */
	private static String switchValue(String name) {
		try {
			return postAsUser("/openapi2/get_focus_list/").getString(name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
