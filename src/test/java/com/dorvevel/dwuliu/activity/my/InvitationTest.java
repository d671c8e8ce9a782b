package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Entering the account manager's (inviter's) code, from the settings and in the login flow. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

	@Test
	public void enterAnInvitationCode() throws Exception {
		BackendServer server = TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		TestBackend.login(app, "13800001101", "forwarders", "孙经理");
		TestBackend.login(app, "13800001102", "car", "周师傅");
		InvitationCodeActivity code = open(InvitationCodeActivity.class);
		assertEquals("客户经理代码", text(code, R.id.textview_feedback_title));
		assertEquals(View.GONE, code.findViewById(R.id.btn_hulue).getVisibility());
		click(code, R.id.button_setting_submit);
		assertEquals("请先输入客户经理代码", ShadowToast.getTextOfLatestToast());

		type(code, R.id.editview_feedback, "13800001101");
		click(code, R.id.button_setting_submit);
		idleUntil(code::isFinishing);
		List<Map<String, Object>> invites = server.store().find("invites", i -> true);
		assertEquals("13800001102", invites.get(0).get("mobileno"));
		assertEquals("13800001101", invites.get(0).get("fmobileno"));

		// in the login flow the code may be skipped, and the user goes on to choose an identity
		InvitationCodeActivity atLogin = open(InvitationCodeActivity.class, new Intent().putExtra("islogin", true));
		click(atLogin, R.id.btn_hulue);
		assertEquals(SelIdentifyActivity.class.getName(),
				shadowOf(atLogin).getNextStartedActivity().getComponent().getClassName());
	}
}
