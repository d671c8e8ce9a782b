package com.dorvevel.dwuliu;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: what the tests do on screen, as a user would. As a test's @Rule it closes the screens
 * the test opened after it, so no screen of one test still answers the event bus in the next.
 */
public class Screens extends ExternalResource {

	/** The screens opened while a rule is on; null while none is. */
	private static List<ActivityController<?>> opened;

	/** The screen built, started and resumed as the app would. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		if (opened != null) {
			opened.add(c);
		}
		return c.get();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits until the view shows the text (the reply has arrived). */
	public static void waitFor(final Activity a, final int id, final String text) throws InterruptedException {
		idleUntil(() -> text.equals(text(a, id)));
	}

	public static void waitForToast(final String toast) throws InterruptedException {
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the loading dialog is gone: the screen's replies have arrived. */
	public static void waitLoaded() throws InterruptedException {
		idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	public static ListView list(Activity a, int pullListId) {
		return ((PullToRefreshListView) a.findViewById(pullListId)).getRefreshableView();
	}

	/** Waits until the list has this many rows. */
	public static void waitForRows(final ListView list, final int rows) throws InterruptedException {
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	/** Row i of the list, as its adapter draws it. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The shown dialog that holds the view, or null. */
	public static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	@Override
	protected void before() {
		opened = new ArrayList<ActivityController<?>>();
	}

	@Override
	protected void after() {
		Collections.reverse(opened);
		for (ActivityController<?> c : opened) {
			try {
				if (!c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
			} catch (RuntimeException e) {
				// already closed by the screen itself
			}
		}
		opened = null;
	}
}
