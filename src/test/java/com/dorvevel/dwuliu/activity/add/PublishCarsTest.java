package com.dorvevel.dwuliu.activity.add;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.fragment.MyReleaseCarListFragment;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 发布车源 (PublishCarsActivity) and 我发布的车源 (MyReleaseCarListFragment). */
@RunWith(RobolectricTestRunner.class)
public class PublishCarsTest {

	@Rule
	public final Screens screens = new Screens();

	@Test
	public void publishATruckAndFindItInMyReleasedTrucks() throws Exception {
		TruckFixture.ownerLoggedIn();
		PublishCarsActivity a = open(PublishCarsActivity.class);
		pickCity(a, R.id.edittext_publishcars_starting, TruckFixture.FROM);
		pickCity(a, R.id.edittext_publishcars_ending, TruckFixture.TO);
		a.findViewById(R.id.edittext_publishcars_cartype).performClick();
		confirm(R.id.button_wheelview_confirm);
		String[] truck = text(a, R.id.edittext_publishcars_cartype).split("  "); // 9.6米  平板  1辆
		a.findViewById(R.id.edittext_publishcars_starttime).performClick();
		confirm(R.id.btn_time_confirm);
		((EditText) a.findViewById(R.id.edittext_publishcars_kg)).setText("20");
		((EditText) a.findViewById(R.id.remark)).setText("回程车");
		a.findViewById(R.id.button_delivergoods_publish).performClick();
		TestBackend.idleUntil(a::isFinishing);

		MyReleaseCarListFragment mine = TruckFixture.show(new MyReleaseCarListFragment());
		ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.listview_mygoodlist)).getRefreshableView();
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals(TruckFixture.FROM, text(row, R.id.tv_mygoods_starting));
		assertEquals(TruckFixture.TO, text(row, R.id.tv_mygoods_ending));
		assertEquals("车辆类型：" + truck[0] + " " + truck[1], text(row, R.id.tv_mygoods_carsneed));
		assertEquals("0人预订", text(row, R.id.tv_mygoods_ordernumb));
		assertEquals("刚刚", text(row, R.id.tv_mygoods_time));
	}

	@Test
	public void aMissingFieldIsRefused() throws Exception {
		TruckFixture.ownerLoggedIn();
		PublishCarsActivity a = open(PublishCarsActivity.class);
		View publish = a.findViewById(R.id.button_delivergoods_publish);
		publish.performClick();
		assertEquals("请先选择出发地", ShadowToast.getTextOfLatestToast());
		pickCity(a, R.id.edittext_publishcars_starting, TruckFixture.FROM);
		publish.performClick();
		assertEquals("请先选择到达地", ShadowToast.getTextOfLatestToast());
		pickCity(a, R.id.edittext_publishcars_ending, TruckFixture.TO);
		publish.performClick();
		assertEquals("请先选择车辆信息", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.edittext_publishcars_cartype).performClick();
		confirm(R.id.button_wheelview_confirm);
		publish.performClick();
		assertEquals("您输入发车时间", ShadowToast.getTextOfLatestToast());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
	}

	/** Taps the place and answers the city picker it opens. */
	private static void pickCity(Activity a, int id, String city) {
		a.findViewById(id).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchCityActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", city));
		assertEquals(city, text(a, id));
	}

	private static void confirm(int buttonId) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(buttonId).performClick();
	}
}
