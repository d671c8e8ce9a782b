package com.dorvevel.dwuliu.activity.add.goods;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.SHIPPER;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.TRUCK;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.app;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.as;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.confirm;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.post;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.publish;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.add.PayTheFreightActivity;
import com.dorvevel.dwuliu.activity.my.fund.PayTheFreightMoneyActivity;
import com.dorvevel.dwuliu.dialog.password.GridPasswordView;
import com.dorvevel.dwuliu.util.InputValidator;
import com.dorvevel.message.activity.AlertDialog_PayTheFreightSure;
import com.dorvevel.message.activity.AlertDialog_new;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.FundPaths;

/**
 * The shipper's side of a shipped order (GoodsDetaillActivity): confirm receipt, pay the freight
 * from the account balance after the pay protocol, and rate the truck owner.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsFreightTest {

	private BackendServer server;
	private String billno;
	private String shipper;
	private String truck;
	private ActivityController<GoodsDetaillActivity> detailScreen;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		shipper = as(SHIPPER, "bill", "张货主");
		billno = publish();
		truck = as(TRUCK, "car", "王师傅");
		post("/openapi2/singlebill_dis_user_mobile/", "billno", billno, "car_money", "2800", "unit", "");
		as(SHIPPER, "bill", "张货主");
		post("/openapi2/dealtocar/", "billno", billno, "car_userid", truck);
		as(TRUCK, "car", "王师傅");
		post("/openapi2/startshiping/", "billno", billno);
		as(SHIPPER, "bill", "张货主");
		post("/openapi2/pay_setpaypassword/", "paypassword", InputValidator.encrypt("123456"));
	}

	/** The truck owner's row once its action button reads the label. */
	private View row(final String action) throws Exception {
		if (detailScreen == null) {
			detailScreen = Robolectric.buildActivity(GoodsDetaillActivity.class,
					new Intent(app(), GoodsDetaillActivity.class).putExtra("billno", billno)).setup();
		} else {
			detailScreen.pause().resume();
		}
		final ListView persons = (ListView) detailScreen.get().findViewById(R.id.listview_mypublishcars);
		idleUntil(() -> persons.getAdapter() != null && persons.getAdapter().getCount() == 1 && action.equals(
				text(persons.getAdapter().getView(0, null, persons), R.id.button_carperson_action)));
		return persons.getAdapter().getView(0, null, persons);
	}

	@Test
	public void confirmReceiptPayTheFreightAndRate() throws Exception {
		FundPaths.credit(server, shipper, "5000");
		row("确认收货").findViewById(R.id.button_carperson_action).performClick();
		confirm("请检查清点货物，保证货物无丢失或损坏!");
		row("支付运费").findViewById(R.id.button_carperson_action).performClick();

		// the pay protocol first; ticked, it is not shown again
		GoodsDetaillActivity detail = detailScreen.get();
		idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent protocol = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(AlertDialog_new.class.getName(), protocol.getComponent().getClassName());
		ActivityController<AlertDialog_new> protocolScreen = Robolectric.buildActivity(AlertDialog_new.class, protocol).setup();
		AlertDialog_new agree = protocolScreen.get();
		assertEquals("支付运费前请阅读并同意运费支付协议", text(agree, R.id.alert_message));
		((CheckBox) agree.findViewById(R.id.checkBox)).setChecked(true);
		agree.findViewById(R.id.btn_ok).performClick();
		protocolScreen.destroy();
		shadowOf(detail).receiveResult(protocol, Activity.RESULT_OK, shadowOf(agree).getResultIntent());

		// the freight screen, its confirmation and the pay password
		PayTheFreightActivity freight = Robolectric.buildActivity(PayTheFreightActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("王师傅", text(freight, R.id.goodsname_query));
		assertEquals("13900000202", text(freight, R.id.textview_delivergoods_starting));
		assertEquals("2800", text(freight, R.id.edittext_delivergoods_ending));
		freight.findViewById(R.id.button_delivergoods_publish).performClick();
		AlertDialog_PayTheFreightSure sure = Robolectric.buildActivity(AlertDialog_PayTheFreightSure.class,
				shadowOf(freight).getNextStartedActivity()).setup().get();
		sure.findViewById(R.id.btn_ok).performClick();
		final PayTheFreightMoneyActivity pay = Robolectric.buildActivity(PayTheFreightMoneyActivity.class,
				shadowOf(sure).getNextStartedActivity()).setup().get();
		((GridPasswordView) pay.findViewById(R.id.password)).setText("123456");
		idleUntil(() -> pay.isFinishing());
		assertEquals("2200.00", post("/openapi2/pay_get_accountbalance/").getString("account_balance"));
		assertEquals("该运单的运费已支付", postRefusal("/openapi2/pay_getbillusers_accountmsg/", "billno", billno,
				"car_userid", truck));

		// paid; now the rating
		row("已付运费");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.evaluation_view).getVisibility());
		((RadioButton) detail.findViewById(R.id.good_evaliation)).setChecked(true);
		((EditText) detail.findViewById(R.id.edit_evaluation)).setText("准时送达");
		detail.findViewById(R.id.sure).performClick();
		idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		idleUntil(() -> !detail.findViewById(R.id.edit_evaluation).isEnabled());
		assertEquals(View.GONE, detail.findViewById(R.id.sure).getVisibility());
	}

	@Test
	public void theProtocolOnceTickedIsSkippedAndOnlyTheDealtTruckOwnerIsPaid() throws Exception {
		post("/openapi2/verify_bill/", "billno", billno);
		post("/openapi2/verify_bill/", "display_protocol", "0");
		row("支付运费").findViewById(R.id.button_carperson_action).performClick();
		GoodsDetaillActivity detail = detailScreen.get();
		idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(PayTheFreightActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("该车主还未与您成交", postRefusal("/openapi2/pay_getbillusers_accountmsg/", "billno", billno,
				"car_userid", shipper));
	}

	private static String postRefusal(String path, String... keyValues) throws Exception {
		try {
			post(path, keyValues);
		} catch (AssertionError refused) {
			String m = refused.getMessage();
			return com.alibaba.fastjson.JSON.parseObject(m.substring(m.indexOf('{'))).getString("resmsg");
		}
		throw new AssertionError(path + " was not refused");
	}
}
