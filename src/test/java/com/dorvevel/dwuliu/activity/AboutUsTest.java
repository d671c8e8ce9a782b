package com.dorvevel.dwuliu.activity;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.MeScreens.open;
import static com.dorvevel.dwuliu.activity.my.MeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** About shows the app's version; "版本更新" offers the server's newer release and downloads it. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Test
	public void aboutShowsTheVersionAndUpdateDownloadsTheNewPackage() throws Exception {
		TestBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		TestBackend.login(app, "13800001301", "car", "张师傅");
		AboutUsActivity about = open(AboutUsActivity.class, new Intent());
		assertEquals("V1.0", text(about, R.id.tv_aboutversion));

		about.findViewById(R.id.rl_aboutus_update).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已有新版本:1.1", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(true, new File(install.getData().getPath()).length() > 0);
	}
}
