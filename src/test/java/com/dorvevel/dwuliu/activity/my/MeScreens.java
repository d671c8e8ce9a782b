package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the "me" tests do on screen, as a user would. */
public final class MeScreens {

	private MeScreens() {
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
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

	public static void waitForToast(final String toast) throws InterruptedException {
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static ListView list(Activity a, int pullListId) {
		return ((PullToRefreshListView) a.findViewById(pullListId)).getRefreshableView();
	}

	/** Waits until the list has this many rows, then gives row i as the list draws it. */
	public static View row(final ListView list, int rows, int i) throws InterruptedException {
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list.getAdapter().getView(i, null, list);
	}
}
