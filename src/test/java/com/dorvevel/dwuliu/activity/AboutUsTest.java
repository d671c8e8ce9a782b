package com.dorvevel.dwuliu.activity;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** About shows the app's version; "版本更新" offers the server's newer release (UpdateTest downloads it). */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Test
	public void aboutShowsTheVersionAndOffersTheNewPackage() throws Exception {
		TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication(), "13800001301", "car", "张师傅");
		AboutUsActivity about = open(AboutUsActivity.class);
		assertEquals("V1.0", text(about, R.id.tv_aboutversion));

		about.findViewById(R.id.rl_aboutus_update).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("已有新版本:1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
