package com.dorvevel.dwuliu.activity.add.goods;

import static com.dorvevel.dwuliu.TestBackend.postAsUser;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the goods tests share: users, goods put on the server through its paths, and answering dialogs. */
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

	/** The shipper publishes 钢材 12吨 from 南京 to 上海 at 3000元/车; returns the bill number. */
	static String publish() throws Exception {
		return postAsUser("/openapi2/addgoodslist/", "type", "1", "goodstype", "钢材", "begincity", "江苏省.南京市.鼓楼区",
				"endcity", "上海市.上海市.浦东新区", "totaltone", "12", "weight", "吨", "carriage", "3000",
				"carriageunit", "元/车", "endmobile", "13700000203").getString("billno");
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
