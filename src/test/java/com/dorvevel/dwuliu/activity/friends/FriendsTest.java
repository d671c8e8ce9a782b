package com.dorvevel.dwuliu.activity.friends;

import static org.junit.Assert.assertEquals;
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
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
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
import org.robolectric.shadows.ShadowToast;

/** Search a user by number, add him as a friend, and find him in the contacts tab in pinyin order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FriendsTest {

	@Rule
	public final Screens screens = new Screens();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private String lisi;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		lisi = TestBackend.login(ctx, "13900000002", "car", "李四");
		String wangwu = TestBackend.login(ctx, "13900000003", "car", "王五");
		String chenqi = TestBackend.login(ctx, "13900000004", "driver", "陈七");
		String me = TestBackend.login(ctx, "13800000001", "bill", "张三");
		Screens.signIn(me);
		EMContactManager.getInstance().addContact(wangwu, "");
		EMContactManager.getInstance().addContact(chenqi, "");
	}

	/** The contacts tab, hosted as MainActivity hosts it. */
	static ListView contactsTab(Screens screens) throws Exception {
		FragmentActivity host = screens.open(FragmentActivity.class);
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
		AddFriendsActivity screen = screens.open(AddFriendsActivity.class);
		((AutoCompleteTextView) screen.findViewById(R.id.query)).setText(number);
		screen.findViewById(R.id.re_search).performClick();
		return screen;
	}

	@Test
	public void searchByNumberAddFriendAndSeeHimInContactsByPinyin() throws Exception {
		final AddFriendsActivity screen = search("13900000002");
		final Button add = (Button) screen.findViewById(R.id.indicator);
		TestBackend.idleUntil(() -> screen.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
		assertEquals("李四", ((TextView) screen.findViewById(R.id.nickName_tv)).getText().toString());
		assertEquals("添加好友", add.getText().toString());
		add.performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(lisi, request.getStringExtra("userid"));

		final AddFriendActivity send = screens.open(AddFriendActivity.class, request);
		send.findViewById(R.id.send_btn).performClick();
		TestBackend.idleUntil(send::isFinishing);
		assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());

		final ListView list = contactsTab(screens);
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 3);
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
}
