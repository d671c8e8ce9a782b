package com.dorvevel.dwuliu.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SelIdentifyActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private String userid;
	private SelIdentifyActivity screen;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		userid = TestBackend.login(ctx, "13500135000"); // a new user: no name, no identity yet
		screen = Robolectric.buildActivity(SelIdentifyActivity.class, new Intent(ctx, SelIdentifyActivity.class)
				.putExtra("name", "").putExtra("myrole", "")).setup().get();
	}

	@Test
	public void chosenIdentity_isSaved() throws Exception {
		((EditText) screen.findViewById(R.id.et_nick)).setText("王五");
		screen.findViewById(R.id.rl_siji).performClick();
		screen.findViewById(R.id.btn_identify_save).performClick();
		TestBackend.idleUntil(() -> screen.isFinishing());

		assertEquals(TipsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("司机", SharedPreferencesUtil.getMyUserIdentity(ctx));
		assertEquals("王五", SharedPreferencesUtil.getMyUserName(ctx));
		assertEquals("driver", server.store().get(BackendServer.USERS, userid).get("myrole"));
		assertEquals("王五", server.store().get(BackendServer.USERS, userid).get("name"));
	}

	@Test
	public void emptyNameOrNoIdentity_refused() {
		screen.findViewById(R.id.btn_identify_save).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_nick)).setText("王五");
		screen.findViewById(R.id.btn_identify_save).performClick();
		assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPreferencesUtil.getMyUserIdentity(ctx));
	}
}
