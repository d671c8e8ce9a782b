package com.dorvevel.dwuliu.activity.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A shipper 李货主 who publishes goods, and the truck owner 王车主 logged in to the app who looks for them. */
public final class FindingFixture {

	private static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>();

	public final Context context = RuntimeEnvironment.getApplication();
	public final String shipper;
	public final String shipperSession;
	public final String me;
	/** Where the app stands (the location stand-in's fix). */
	public final double lat, lng;

	public FindingFixture() throws Exception {
		TestBackend.start();
		shipper = TestBackend.login(context, "13800138001", "bill", "李货主");
		shipperSession = SharedPreferencesUtil.readSessionid(context);
		me = TestBackend.login(context, "13900139001", "car", "王车主");
		ScreenLockLocation here = ScreenLockLocation.getInstance();
		TestBackend.idleUntil(() -> here.getLat() != 0 && here.getLng() != 0);
		lat = here.getLat();
		lng = here.getLng();
	}

	/** Goods the shipper published from one place to another, latOffset degrees north of the app; its billno. */
	public String goods(String goodstype, String from, String to, double latOffset) throws Exception {
		return TestBackend.post("/openapi2/addgoodslist/", "userid", shipper, "sessionid", shipperSession, "type", "1",
				"goodstype", goodstype, "begincity", from, "endcity", to, "totaltone", "20", "weight", "吨",
				"lat", String.valueOf(lat + latOffset), "lng", String.valueOf(lng)).getString("billno");
	}

	/** Something the logged-in user does through the server (focusset ...). */
	public void asMe(String path, String... keyValues) throws Exception {
		String[] kv = new String[keyValues.length + 4];
		kv[0] = "userid";
		kv[1] = me;
		kv[2] = "sessionid";
		kv[3] = SharedPreferencesUtil.readSessionid(context);
		System.arraycopy(keyValues, 0, kv, 4, keyValues.length);
		TestBackend.post(path, kv);
	}

	/** The screen built, started and resumed as the app would; closed by close(). */
	public static <T extends Activity> T open(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		OPEN.add(c);
		return c.get();
	}

	/** Destroys the screens the test opened, so they leave the event bus (a singleton that outlives the test). */
	public static void close() {
		for (ActivityController<?> c : OPEN) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		OPEN.clear();
	}

	public static Bundle extras(Object... keyValues) {
		Bundle b = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] instanceof Integer) {
				b.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
			} else {
				b.putString((String) keyValues[i], (String) keyValues[i + 1]);
			}
		}
		return b;
	}

	public static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Row i of the list, as its adapter draws it. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Idles until the app's loading dialog is gone (the replies it waited for have arrived). */
	public static void idleUntilLoaded() throws InterruptedException {
		TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Long-presses row i (the delete / unfollow dialog opens) and confirms the dialog. */
	public static void longPressAndConfirm(ListView list, int i, int okId) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(okId).performClick();
	}
}
