package com.dorvevel.dwuliu.activity.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A truck owner 王车主 and a shipper 李货主; the trucks and goods the tests start from. */
public final class TruckFixture {

	private static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>();

	public static final String OWNER_MOBILE = "13900139001";
	public static final String FROM = "河南.郑州.金水区";
	public static final String TO = "江苏.南京.鼓楼区";

	public final Context context = RuntimeEnvironment.getApplication();
	public final String owner;
	public final String ownerSession;
	/** The user logged in to the app: the shipper, or the owner for ownerLoggedIn(). */
	public final String me;

	private TruckFixture(boolean asOwner) throws Exception {
		TestBackend.start();
		owner = TestBackend.login(context, OWNER_MOBILE, "car", "王车主");
		ownerSession = SharedPreferencesUtil.readSessionid(context);
		me = asOwner ? owner : TestBackend.login(context, "13800138001", "bill", "李货主");
	}

	/** The shipper is logged in to the app. */
	public static TruckFixture shipperLoggedIn() throws Exception {
		return new TruckFixture(false);
	}

	/** The truck owner is logged in to the app. */
	public static TruckFixture ownerLoggedIn() throws Exception {
		return new TruckFixture(true);
	}

	/** A truck the owner published where the app stands (lat/lng moved by the given degrees); its vehicleno. */
	public String truck(double latOffset) throws Exception {
		// the app's own fix (the location stand-in's) arrives once the main looper runs
		ScreenLockLocation here = ScreenLockLocation.getInstance();
		TestBackend.idleUntil(() -> here.getLat() != 0 && here.getLng() != 0);
		return TestBackend.post("/openapi2/addcarslist/", "userid", owner, "sessionid", ownerSession, "type", "1",
				"begincity", FROM, "endcity", TO, "cartype", "平板", "carlength", "9.6", "lengthunit", "米", "car_num", "1",
				"weight", "20", "weight_unit", "吨", "volume_unit", "立方", "runtime", "2030-05-01 08:00:00",
				"lat", String.valueOf(here.getLat() + latOffset), "lng", String.valueOf(here.getLng())).getString("vehicleno");
	}

	/** Something the owner does on a truck (car_comment_add, car_praise_set ...). */
	public void asOwner(String path, String... keyValues) throws Exception {
		String[] kv = new String[keyValues.length + 4];
		kv[0] = "userid";
		kv[1] = owner;
		kv[2] = "sessionid";
		kv[3] = ownerSession;
		System.arraycopy(keyValues, 0, kv, 4, keyValues.length);
		TestBackend.post(path, kv);
	}

	/** Goods the logged-in shipper published, waiting for a truck. */
	public String goods() throws Exception {
		return TestBackend.post("/openapi2/addgoodslist/", "userid", me, "sessionid", SharedPreferencesUtil.readSessionid(context),
				"type", "1", "goodstype", "钢材", "begincity", FROM, "endcity", TO, "totaltone", "20", "weight", "吨")
				.getString("billno");
	}

	/** The screen built, started and resumed as the app would; closed by close(). */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		OPEN.add(c);
		return c.get();
	}

	/**
	 * Destroys the screens the test opened: they leave the event bus (a singleton that outlives
	 * the test), so a later test's replies reach only its own screens.
	 */
	public static void close() {
		for (ActivityController<?> c : OPEN) {
			c.pause().stop().destroy();
		}
		OPEN.clear();
	}

	/** The fragment shown in an activity of its own, resumed. */
	public static <T extends Fragment> T show(T fragment) {
		FragmentActivity host = open(FragmentActivity.class, new Intent());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** The shown dialog that holds the view, or null. */
	public static Dialog dialogWith(int viewId) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(viewId) != null) {
				return d;
			}
		}
		return null;
	}

	/** Row i of the list, as its adapter draws it. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
