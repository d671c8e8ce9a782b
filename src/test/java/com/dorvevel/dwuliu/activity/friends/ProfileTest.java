package com.dorvevel.dwuliu.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.easemob.chat.EMContactManager;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A friend's profile, opened from the contacts tab: remark, follow and unfollow, allow my location. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ProfileTest {

	@Rule
	public final Screens screens = new Screens();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private String lisi;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		lisi = TestBackend.login(ctx, "13900000002", "car", "李四");
		String me = TestBackend.login(ctx, "13800000001", "bill", "张三");
		Screens.signIn(me);
		EMContactManager.getInstance().addContact(lisi, "");
	}

	/** Opens the contacts tab and taps the friend. */
	private FriendsDetailProfileActivity openProfile() throws Exception {
		final ListView list = FriendsTest.contactsTab(screens);
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(lisi, open.getStringExtra(CommKey.key_userid));
		final FriendsDetailProfileActivity profile = screens.open(FriendsDetailProfileActivity.class, open);
		// the server's answer adds the number's network
		TestBackend.idleUntil(() -> text(profile, R.id.phoneNumber).equals("手机：13900000002(中国移动)"));
		return profile;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	private JSONObject friendOnServer() throws Exception {
		return TestBackend.post("/openapi2/getfriendslist/", "userid", SharedPreferencesUtil.readUserid(ctx),
				"sessionid", SharedPreferencesUtil.readSessionid(ctx), "friends_list", lisi)
				.getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void setRemarkFollowUnfollowAndAllowLocation() throws Exception {
		final FriendsDetailProfileActivity profile = openProfile();
		assertTrue(text(profile, R.id.name).startsWith("姓名：李四"));

		profile.findViewById(R.id.remarkModify).performClick();
		((EditText) profile.findViewById(R.id.remark)).setText("老李");
		profile.findViewById(R.id.remarkModifysure).performClick();
		TestBackend.idleUntil(() -> profile.findViewById(R.id.remarkModify).getVisibility() == View.VISIBLE);
		assertEquals("老李", friendOnServer().getString("remark"));
		assertEquals("老李", MyApplication.getInstance().getContactList().get(lisi).getBeizhu());
		// the contacts tab shows the remark
		final ListView list = FriendsTest.contactsTab(screens);
		TestBackend.idleUntil(() -> FriendsTest.names(list).equals(List.of("老李")));

		final View focus = profile.findViewById(R.id.focusOn);
		assertEquals("关注", focus.getTag());
		focus.performClick();
		confirm();
		TestBackend.idleUntil(() -> "取消关注".equals(focus.getTag()));
		assertEquals("1", friendOnServer().getString("focus"));
		focus.performClick();
		assertEquals("确定取消关注", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		confirm();
		TestBackend.idleUntil(() -> "关注".equals(focus.getTag()));
		assertEquals("0", friendOnServer().getString("focus"));

		ToggleButton location = (ToggleButton) profile.findViewById(R.id.tbtn_location);
		assertFalse(location.isChecked());
		location.performClick();
		TestBackend.idleUntil(() -> "1".equals(MyApplication.getInstance().getContactList().get(lisi).getRegion()));
		assertEquals("1", friendOnServer().getString("get_position"));
	}

	@Test
	public void emptyRemarkIsRefused() throws Exception {
		FriendsDetailProfileActivity profile = openProfile();
		profile.findViewById(R.id.remarkModify).performClick();
		((EditText) profile.findViewById(R.id.remark)).setText(" ");
		profile.findViewById(R.id.remarkModifysure).performClick();
		assertEquals("请先输入备注", ShadowToast.getTextOfLatestToast());
		assertEquals("", friendOnServer().getString("remark"));
	}

	@Test
	public void friendsNotFollowedCanBeFollowed() throws Exception {
		final NoFocusListActivity screen = screens.open(NoFocusListActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
		screen.findViewById(R.id.add_tv).performClick();
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notify_ll).getVisibility());
		assertEquals("1", friendOnServer().getString("focus"));
	}
}
