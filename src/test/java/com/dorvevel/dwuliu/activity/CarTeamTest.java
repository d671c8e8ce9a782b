package com.dorvevel.dwuliu.activity;

import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的车队 (MySlidingTab): adding drivers and vehicles on the add screen, then listing them. */
@RunWith(RobolectricTestRunner.class)
public class CarTeamTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestBackend.start();
		TestBackend.login(app, "13800000001", "car", "张车主");
	}

	@Test
	public void addDriverAndVehicleThenListThem() throws Exception {
		MySlidingTab add = open("addcarteam", 1);
		assertEquals("添加车队", text(add, R.id.textview_myslidingtab_title));
		assertEquals(View.GONE, add.findViewById(R.id.button_myslidingtab_add).getVisibility());

		View driverPage = page(add, 0);
		type(driverPage, R.id.edittext_add_driver_name, "李司机");
		type(driverPage, R.id.edittext_add_driver_mobileno, "13900000002");
		driverPage.findViewById(R.id.button_add_driver).performClick();
		TestBackend.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(driverPage, R.id.edittext_add_driver_name));
		// a second driver joins the first (the edit path posts the whole team)
		type(driverPage, R.id.edittext_add_driver_name, "王司机");
		type(driverPage, R.id.edittext_add_driver_mobileno, "13900000003");
		ShadowToast.reset();
		driverPage.findViewById(R.id.button_add_driver).performClick();
		TestBackend.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

		View vehiclePage = page(add, 1);
		type(vehiclePage, R.id.edittext_add_vehicle_no, "苏a12345");
		ShadowToast.reset();
		vehiclePage.findViewById(R.id.button_add_vehicle).performClick();
		TestBackend.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

		MySlidingTab team = open("carteam", 0);
		assertEquals("我的车队", text(team, R.id.textview_myslidingtab_title));
		ListView drivers = (ListView) page(team, 0).findViewById(R.id.listview_carteam);
		ListView vehicles = (ListView) page(team, 1).findViewById(R.id.listview_carteam);
		TestBackend.idleUntil(() -> drivers.getAdapter().getCount() == 2 && vehicles.getAdapter().getCount() == 1);
		View row = row(drivers, 0);
		assertEquals("李司机", text(row, R.id.textview_carteam_item_title));
		assertEquals("13900000002", text(row, R.id.textview_carteam_item_info));
		assertEquals("王司机", text(row(drivers, 1), R.id.textview_carteam_item_title));
		assertEquals("苏A12345", text(row(vehicles, 0), R.id.textview_carteam_item_title));

		// the add button opens the add screen on the page being shown
		team.onBtnActed(1);
		team.findViewById(R.id.button_myslidingtab_add).performClick();
		Intent next = shadowOf(team).getNextStartedActivity();
		assertEquals(MySlidingTab.class.getName(), next.getComponent().getClassName());
		assertEquals("addcarteam", next.getStringExtra("type"));
		assertEquals(1, next.getIntExtra("index", -1));
	}

	@Test
	public void emptyTeamAndBadInputAreTold() throws Exception {
		MySlidingTab team = open("carteam", 0);
		TextView empty = (TextView) page(team, 0).findViewById(R.id.textview_carteam_empty);
		TestBackend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("车队里还没有司机，点右上角“添加”添加司机", empty.getText().toString());

		MySlidingTab add = open("addcarteam", 0);
		View driverPage = page(add, 0);
		type(driverPage, R.id.edittext_add_driver_mobileno, "13900000002");
		driverPage.findViewById(R.id.button_add_driver).performClick();
		assertEquals("请输入司机姓名", ShadowToast.getTextOfLatestToast());
		type(driverPage, R.id.edittext_add_driver_name, "李司机");
		type(driverPage, R.id.edittext_add_driver_mobileno, "1390000");
		driverPage.findViewById(R.id.button_add_driver).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		View vehiclePage = page(add, 1);
		type(vehiclePage, R.id.edittext_add_vehicle_no, "A123");
		vehiclePage.findViewById(R.id.button_add_vehicle).performClick();
		assertEquals("车牌号格式有误", ShadowToast.getTextOfLatestToast());
	}

	private MySlidingTab open(String type, int index) throws Exception {
		MySlidingTab a = Screens.open(MySlidingTab.class, new Intent().putExtra("type", type).putExtra("index", index));
		TestBackend.idleUntil(() -> fragment(a, 0) != null && fragment(a, 1) != null);
		return a;
	}

	private static Fragment fragment(MySlidingTab a, int position) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_myslidingtab + ":" + position);
	}

	private static View page(MySlidingTab a, int position) {
		return fragment(a, position).getView();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}
}
