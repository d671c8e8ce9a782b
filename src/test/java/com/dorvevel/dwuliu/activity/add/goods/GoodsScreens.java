package com.dorvevel.dwuliu.activity.add.goods;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the goods tests share: users, goods put on the server through its paths, and screen helpers. */
final class GoodsScreens {

	static final String SHIPPER = "13800000201";
	static final String TRUCK = "13900000202";

	private GoodsScreens() {
	}

	/** This test's application (a new one for each test). */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs the mobile in (it becomes the app's user) with a role and name; returns its userid. */
	static String as(String mobile, String role, String name) throws Exception {
		return TestBackend.login(app(), mobile, role, name);
	}

	/** Posts to the stand-in as the logged-in user. */
	static JSONObject post(String path, String... keyValues) throws Exception {
		String[] all = new String[keyValues.length + 4];
		System.arraycopy(keyValues, 0, all, 0, keyValues.length);
		all[keyValues.length] = "userid";
		all[keyValues.length + 1] = SharedPreferencesUtil.readUserid(app());
		all[keyValues.length + 2] = "sessionid";
		all[keyValues.length + 3] = SharedPreferencesUtil.readSessionid(app());
		return TestBackend.post(path, all);
	}

	/** The shipper publishes 钢材 12吨 from 南京 to 上海 at 3000元/车; returns the bill number. */
	static String publish() throws Exception {
		return post("/openapi2/addgoodslist/", "type", "1", "goodstype", "钢材", "begincity", "江苏省.南京市.鼓楼区",
				"endcity", "上海市.上海市.浦东新区", "totaltone", "12", "weight", "吨", "carriage", "3000",
				"carriageunit", "元/车", "endmobile", "13700000203").getString("billno");
	}

	static <T extends Activity> T open(Class<T> screen, String billno) {
		Intent intent = new Intent(app(), screen).putExtra("billno", billno);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void waitFor(final Activity a, final int id, final String value) throws InterruptedException {
		try {
			idleUntil(() -> value.equals(text(a, id)));
		} catch (AssertionError e) {
			throw new AssertionError("expected " + value + " but the screen shows " + text(a, id)
					+ " (toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
		}
	}

	/** The dialog shown so far that holds the view id (loading dialogs come and go around the others). */
	static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** Answers the latest notify dialog with its OK button. */
	static void confirm(String title) {
		Dialog dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.btn_ok) != null && d.findViewById(R.id.title) != null) {
				dialog = d;
			}
		}
		org.junit.Assert.assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
	}
}
