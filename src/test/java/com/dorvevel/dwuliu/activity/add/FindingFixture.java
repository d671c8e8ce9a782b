package com.dorvevel.dwuliu.activity.add;

import android.content.Context;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A shipper 李货主 who publishes goods, and the truck owner 王车主 logged in to the app who looks for them. */
public final class FindingFixture {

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

	/** Long-presses row i (the delete / unfollow dialog opens) and confirms the dialog. */
	public static void longPressAndConfirm(ListView list, int i) {
		list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, i), i, i);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}
}
