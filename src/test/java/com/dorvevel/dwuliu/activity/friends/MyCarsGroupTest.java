package com.dorvevel.dwuliu.activity.friends;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.bean.CarInfo;
import com.dorvevel.dwuliu.bean.MyCarsGroupBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 常用车分组: make, rename, reorder and delete groups; put a truck owner (a friend) into a group. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsGroupTest {

	@Rule
	public final Screens screens = new Screens();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private String friend;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		friend = TestBackend.login(ctx, "13900000002", "car", "李四");
		TestBackend.login(ctx, "13800000001", "bill", "张三");
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((MyCarsGroupBean) list.getAdapter().getItem(i)).getGroupName());
		}
		return names;
	}

	/** Types the name into the group name dialog now showing and confirms. */
	private static void enterName(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_top_up_psw)).setText(name);
		dialog.findViewById(R.id.btn_sure).performClick();
	}

	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	@Test
	public void makeRenameReorderAndDeleteGroups() throws Exception {
		MyCarsModifyGroupActivity screen = open(MyCarsModifyGroupActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.dragSortListView);
		assertEquals("默认分组", ((TextView) screen.findViewById(R.id.groupName)).getText().toString());

		for (String name : new String[] { "长途车", "短途车", "冷链车" }) {
			screen.findViewById(R.id.imagebutton_mycar_add).performClick();
			enterName(name);
			final int n = list.getAdapter() == null ? 1 : list.getAdapter().getCount() + 1;
			waitForRows(list, n);
		}
		assertEquals(List.of("长途车", "短途车", "冷链车"), rows(list));

		// a name in use is refused with the server's message
		row(list, 1).findViewById(R.id.modify).performClick();
		enterName("长途车");
		TestBackend.idleUntil(() -> "分组名称已存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		row(list, 1).findViewById(R.id.modify).performClick();
		enterName("城配车");
		TestBackend.idleUntil(() -> rows(list).contains("城配车"));

		// long-press 冷链车 and drag it to the top
		View last = row(list, 2);
		float y = last.getTop() + last.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(list, MotionEvent.ACTION_MOVE, 5);
		touch(list, MotionEvent.ACTION_UP, 5);
		assertEquals(List.of("冷链车", "长途车", "城配车"), rows(list));

		row(list, 1).findViewById(R.id.del).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRows(list, 2);

		// a new screen shows the server's order
		MyCarsModifyGroupActivity again = open(MyCarsModifyGroupActivity.class);
		final ListView list2 = (ListView) again.findViewById(R.id.dragSortListView);
		waitForRows(list2, 2);
		assertEquals(List.of("冷链车", "城配车"), rows(list2));
	}

	@Test
	public void emptyGroupNameIsRefused() throws Exception {
		MyCarsModifyGroupActivity screen = open(MyCarsModifyGroupActivity.class);
		screen.findViewById(R.id.imagebutton_mycar_add).performClick();
		enterName("   ");
		assertEquals("请输入新的分组名称", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addATruckOwnerByNumberThenMoveHimIntoAGroup() throws Exception {
		postAsUser("/openapi2/car_group_add/", "groupname", "长途车");

		// find him by number and add him: he goes to 默认分组
		QueryActivity query = open(QueryActivity.class);
		EditText number = (EditText) query.findViewById(R.id.et_search_edit);
		number.setText("13900000002");
		shadowOf(query).setCurrentFocus(number);
		query.findViewById(R.id.search_btn).performClick();
		final View add = query.findViewById(R.id.button_add_car);
		TestBackend.idleUntil(() -> add.getVisibility() == View.VISIBLE);
		assertEquals("车主：李四", ((TextView) query.findViewById(R.id.nametv)).getText().toString());
		add.performClick();
		Intent select = shadowOf(query).getNextStartedActivity();
		pickGroup(select, "默认分组");

		// in my trucks, tap him and move him to 长途车
		MyCarsActivity cars = open(MyCarsActivity.class);
		ExpandableListView groups = (ExpandableListView) cars.findViewById(R.id.elistview_my);
		TestBackend.idleUntil(() -> groups.getExpandableListAdapter() != null
				&& groups.getExpandableListAdapter().getChildrenCount(0) == 1);
		CarInfo car = (CarInfo) groups.getExpandableListAdapter().getChild(0, 0);
		assertEquals(friend, car.userid);
		assertEquals("李四", car.drivername);
		groups.expandGroup(0);
		shadowOf(groups).performItemClick(1);
		pickGroup(shadowOf(cars).getNextStartedActivity(), "长途车");

		MyCarsActivity after = open(MyCarsActivity.class);
		ExpandableListView groups2 = (ExpandableListView) after.findViewById(R.id.elistview_my);
		TestBackend.idleUntil(() -> groups2.getExpandableListAdapter() != null
				&& groups2.getExpandableListAdapter().getGroupCount() == 2
				&& groups2.getExpandableListAdapter().getChildrenCount(1) == 1);
		assertEquals(0, groups2.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("长途车", ((MyCarsGroupBean) groups2.getExpandableListAdapter().getGroup(1)).getGroupName());
	}

	/** Chooses the group by name in MyCarsSelectGroupActivity and confirms. */
	private void pickGroup(Intent intent, final String name) throws Exception {
		MyCarsSelectGroupActivity select = open(MyCarsSelectGroupActivity.class, intent);
		final ListView list = (ListView) select.findViewById(R.id.myListview);
		TestBackend.idleUntil(() -> list.getAdapter() != null && rows(list).contains(name));
		shadowOf(list).performItemClick(rows(list).indexOf(name));
		select.findViewById(R.id.button_maninfo_submit).performClick();
		TestBackend.idleUntil(select::isFinishing);
	}
}
