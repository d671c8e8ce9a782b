package com.dorvevel.dwuliu.activity.friends;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.fragment.FragmentFriends;
import com.easemob.chat.EMContactManager;

import java.time.Duration;
import java.util.ArrayList;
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

/**
 * Search a user by number, add him as a friend, and find him in the contacts tab in pinyin order;
 * a friend's profile, opened from the contacts tab: remark, follow and unfollow, allow my location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FriendsTest {

	@Rule
	public final Screens screens = new Screens();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private String lisi;
	private String wangwu;
	private String chenqi;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		lisi = TestBackend.login(ctx, "13900000002", "car", "李四");
		wangwu = TestBackend.login(ctx, "13900000003", "car", "王五");
		chenqi = TestBackend.login(ctx, "13900000004", "driver", "陈七");
		signIn(TestBackend.login(ctx, "13800000001", "bill", "张三"));
	}

	/** Signs the chat in as me, with no friends or blocked users yet. */
	static void signIn(String me) throws Exception {
		MyApplication.getInstance().logout(null);
		MyApplication.getInstance().loginHX(me, "pwd");
		EMContactManager contacts = EMContactManager.getInstance();
		for (String name : contacts.getContactUserNames()) {
			contacts.deleteContact(name);
		}
		for (String name : contacts.getBlackListUsernames()) {
			contacts.deleteUserFromBlackList(name);
		}
	}

	/** The contacts tab, hosted as MainActivity hosts it. */
	static ListView contactsTab() throws Exception {
		FragmentActivity host = open(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentFriends()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) host.findViewById(R.id.list);
	}

	static List<String> names(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private AddFriendsActivity search(String number) {
		AddFriendsActivity screen = open(AddFriendsActivity.class);
		((AutoCompleteTextView) screen.findViewById(R.id.query)).setText(number);
		screen.findViewById(R.id.re_search).performClick();
		return screen;
	}

	@Test
	public void searchByNumberAddFriendAndSeeHimInContactsByPinyin() throws Exception {
		EMContactManager.getInstance().addContact(wangwu, "");
		EMContactManager.getInstance().addContact(chenqi, "");
		final AddFriendsActivity screen = search("13900000002");
		final Button add = (Button) screen.findViewById(R.id.indicator);
		TestBackend.idleUntil(() -> screen.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
		assertEquals("李四", ((TextView) screen.findViewById(R.id.nickName_tv)).getText().toString());
		assertEquals("添加好友", add.getText().toString());
		add.performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(lisi, request.getStringExtra("userid"));

		final AddFriendActivity send = open(AddFriendActivity.class, request);
		send.findViewById(R.id.send_btn).performClick();
		TestBackend.idleUntil(send::isFinishing);
		assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());

		final ListView list = contactsTab();
		waitForRows(list, 3);
		assertEquals(List.of("陈七", "李四", "王五"), names(list));
		TextView firstHeader = (TextView) list.getChildAt(0).findViewById(R.id.header);
		assertEquals("C", firstHeader.getText().toString());

		// searching him again shows he is a friend already
		final AddFriendsActivity again = search("13900000002");
		TestBackend.idleUntil(() -> again.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
		assertEquals("已添加", ((Button) again.findViewById(R.id.indicator)).getText().toString());
	}

	@Test
	public void emptyOrUnknownSearchIsRefused() throws Exception {
		AddFriendsActivity blank = search("   ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, blank.findViewById(R.id.ll_user).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		final AddFriendsActivity unknown = search("13712345678");
		TestBackend.idleUntil(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, unknown.findViewById(R.id.ll_user).getVisibility());
	}

	/** Makes 李四 a friend, opens the contacts tab and taps him. */
	private FriendsDetailProfileActivity openProfile() throws Exception {
		EMContactManager.getInstance().addContact(lisi, "");
		final ListView list = contactsTab();
		waitForRows(list, 1);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(lisi, open.getStringExtra(CommKey.key_userid));
		final FriendsDetailProfileActivity profile = open(FriendsDetailProfileActivity.class, open);
		// the server's answer adds the number's network
		TestBackend.idleUntil(() -> text(profile, R.id.phoneNumber).equals("手机：13900000002(中国移动)"));
		return profile;
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	private JSONObject friendOnServer() throws Exception {
		return postAsUser("/openapi2/getfriendslist/", "friends_list", lisi).getJSONArray("data").getJSONObject(0);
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
		final ListView list = contactsTab();
		TestBackend.idleUntil(() -> names(list).equals(List.of("老李")));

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
		EMContactManager.getInstance().addContact(lisi, "");
		final NoFocusListActivity screen = open(NoFocusListActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitForRows(list, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
		screen.findViewById(R.id.add_tv).performClick();
		waitForRows(list, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notify_ll).getVisibility());
		assertEquals("1", friendOnServer().getString("focus"));
	}
}
