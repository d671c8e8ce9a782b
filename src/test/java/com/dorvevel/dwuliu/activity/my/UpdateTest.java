package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

/** The update screen offers the server's newer release and downloads its package for the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void updateDownloadsTheNewPackageAndHandsItToTheInstaller() throws Exception {
		BackendServer server = TestBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		TestBackend.login(app, "13800000701", "car", "张师傅");
		UpdateActivity update = open(UpdateActivity.class);
		idleUntil(() -> update.findViewById(R.id.Button_update_updatenow).getVisibility() == View.VISIBLE);
		assertEquals("当前版本：V1.0", text(update, R.id.textView_update));
		assertEquals("立即更新(V1.1)", text(update, R.id.Button_update_updatenow));

		click(update, R.id.Button_update_updatenow);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("已有新版本：V1.1", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream served = new URL(server.fileUrl("dwuliu-1.1.apk")).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
	}
}
