package com.dorvevel.dwuliu.activity.my;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.message.activity.ChatScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message notification settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingMessageActivityTest {

	private static boolean on(SettingMessageActivity screen, int id) {
		return ((ToggleButton) screen.findViewById(id)).isChecked();
	}

	@Test
	public void settingsAreThereWhenTheScreenOpensAgain() throws Exception {
		TestBackend.start();
		ChatScreens.signIn("13800001221", "张老板");
		SettingMessageActivity screen = Screens.open(SettingMessageActivity.class);
		assertTrue(on(screen, R.id.receive_new_message));
		assertFalse(on(screen, R.id.loudspeaker_setting));

		screen.findViewById(R.id.receive_new_message).performClick();
		screen.findViewById(R.id.vibration_setting).performClick();
		screen.findViewById(R.id.loudspeaker_setting).performClick();

		SettingMessageActivity again = Screens.open(SettingMessageActivity.class);
		assertFalse(on(again, R.id.receive_new_message));
		assertFalse(on(again, R.id.vibration_setting));
		assertTrue(on(again, R.id.voice_setting));
		assertTrue(on(again, R.id.loudspeaker_setting));
	}
}
