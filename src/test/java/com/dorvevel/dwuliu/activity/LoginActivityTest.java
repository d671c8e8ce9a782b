package com.dorvevel.dwuliu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.my.SelIdentifyActivity;
import com.dorvevel.dwuliu.utils.BaseLoginUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	/** Types the mobile and asks for a code; returns the code the server sent. */
	private String requestCode(String mobile) throws Exception {
		type(R.id.editview_login_phonenumber, mobile);
		final Button getCode = (Button) login.findViewById(R.id.button_login_getcode);
		getCode.performClick();
		TestBackend.idleUntil(() -> getCode.getText().toString().endsWith("秒"));
		return server.lastCode(mobile);
	}

	private Intent submit(String code) throws Exception {
		type(R.id.editview_login_authcode, code);
		ShadowToast.reset();
		login.findViewById(R.id.button_login_submit).performClick();
		TestBackend.idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void goodNumberAndServerCode_reachMain() throws Exception {
		// a user who chose name and identity before, now logged out
		TestBackend.login(ctx, "13900139000", "car", "李四");
		SharedPreferencesUtil.delUserID(ctx);

		Intent next = submit(requestCode("13900139000"));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(BaseLoginUtil.checkLogin(ctx));
		assertEquals("13900139000", SharedPreferencesUtil.readPhoneNum(ctx));
		// the chat account signs in a moment later on the work thread
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestBackend.idleUntil(() -> DemoHXSDKHelper.getInstance().isLogined());
		assertEquals(SharedPreferencesUtil.readUserid(ctx), MyApplication.getInstance().getUserName());
	}

	@Test
	public void newNumber_choosesIdentityFirst() throws Exception {
		Intent next = submit(requestCode("13700137000"));
		assertEquals(SelIdentifyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(BaseLoginUtil.checkLogin(ctx));
	}

	@Test
	public void emptyNumberOrWrongCode_refused() throws Exception {
		login.findViewById(R.id.button_login_submit).performClick();
		assertEquals("请先输入您的手机号", ShadowToast.getTextOfLatestToast());

		String code = requestCode("13600136000");
		assertNull(submit(code.equals("000000") ? "111111" : "000000"));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!BaseLoginUtil.checkLogin(ctx));
	}
}
