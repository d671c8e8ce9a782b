package com.dorvevel.dwuliu.activity.friends;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.easemob.chat.EMContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The blacklist lists the users I blocked; 移出 takes one off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class BlacklistTest {

	@Rule
	public final Screens screens = new Screens();

	@Test
	public void blacklistListsBlockedUsers() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestBackend.start();
		String wangwu = TestBackend.login(ctx, "13900000003", "car", "王五");
		TestBackend.login(ctx, "13900000004", "car", "赵六");
		String me = TestBackend.login(ctx, "13800000001", "bill", "张三");
		FriendsTest.signIn(me);
		EMContactManager.getInstance().addContact(wangwu, "");
		EMContactManager.getInstance().addUserToBlackList(wangwu, false);

		BlacklistActivity screen = open(BlacklistActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitForRows(list, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王五", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

		list.getChildAt(0).findViewById(R.id.btn_remove).performClick();
		waitForRows(list, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
		assertTrue(EMContactManager.getInstance().getBlackListUsernames().isEmpty());
	}
}
