package com.dorvevel.dwuliu.activity.friends;

import android.app.Activity;
import android.content.Intent;

import com.dorvevel.dwuliu.MyApplication;
import com.easemob.chat.EMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test rule: opens screens as a user would and closes them after the test (so no screen of one test
 * still answers the event bus in the next); signs the chat in as a user with no contacts left over
 * from earlier tests.
 */
public class Screens extends ExternalResource {
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	public <T extends Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	public <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Signs the chat in as me, with no friends or blocked users yet. */
	public static void signIn(String me) throws Exception {
		MyApplication.getInstance().logout(null);
		MyApplication.getInstance().loginHX(me, "pwd");
		EMContactManager contacts = EMContactManager.getInstance();
		for (String name : contacts.getContactUserNames()) {
			contacts.deleteContact(name);
		}
		for (String name : contacts.getBlackListUsernames()) {
			contacts.deleteUserFromBlackList(name);
		}
	}

	@Override
	protected void after() {
		Collections.reverse(opened);
		for (ActivityController<? extends Activity> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the screen itself
			}
		}
		opened.clear();
	}
}
