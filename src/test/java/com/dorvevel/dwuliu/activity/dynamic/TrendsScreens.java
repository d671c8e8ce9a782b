package com.dorvevel.dwuliu.activity.dynamic;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the trends, comments and praise tests do on screen, as a user would. */
public final class TrendsScreens {

	private TrendsScreens() {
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

	public static void waitForToast(final String toast) throws InterruptedException {
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static ListView list(Activity a, int pullListId) {
		return ((PullToRefreshListView) a.findViewById(pullListId)).getRefreshableView();
	}

	/** Waits until the list has this many rows. */
	public static void waitForRows(final ListView list, final int rows) throws InterruptedException {
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	/** The row as the list draws it. */
	public static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	/** The texts a user sees in the view: every visible TextView, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
