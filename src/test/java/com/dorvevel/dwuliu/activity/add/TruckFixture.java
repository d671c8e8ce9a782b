package com.dorvevel.dwuliu.activity.add;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

/** A truck owner 王车主 and a shipper 李货主; the trucks and goods the tests start from. */
public final class TruckFixture {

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
		return TestBackend.postAsUser("/openapi2/addgoodslist/", "type", "1", "goodstype", "钢材", "begincity", FROM,
				"endcity", TO, "totaltone", "20", "weight", "吨").getString("billno");
	}

	/** The fragment shown in an activity of its own, resumed. */
	public static <T extends Fragment> T show(T fragment) {
		FragmentActivity host = Screens.open(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}
}
