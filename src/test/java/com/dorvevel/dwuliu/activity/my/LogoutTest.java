package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from the settings closes the app's screens and forgets the user. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logOutForgetsTheUser() throws Exception {
		TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		TestBackend.login(app, "13800001201", "bill", "赵老板");
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.button_setting_exit);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定退出第一物流？", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.btn_ok).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("", SharedPreferencesUtil.readUserid(app));
	}
}
