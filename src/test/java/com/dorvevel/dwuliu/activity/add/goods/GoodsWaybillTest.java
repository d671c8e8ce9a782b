package com.dorvevel.dwuliu.activity.add.goods;

import static com.dorvevel.dwuliu.Screens.dialogWith;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitFor;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.SHIPPER;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.TRUCK;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.as;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.confirm;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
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

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.FundPaths;

/**
 * The shipper's goods a truck owner took (GoodsDetaillActivity). The electronic waybill: the shipper
 * fills it for the truck owner (PerfectGoodsInfo) and confirms it to deal (ElectronicWaybill); the
 * truck owner confirms it before starting to ship (NewMyOrderGoodsDetailActivity). Once shipped: confirm
 * receipt, pay the freight from the account balance after the pay protocol, and rate the truck owner.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsWaybillTest {

	private static final int ACTION = R.id.button_carperson_action;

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
		postAsUser("/openapi2/singlebill_dis_user_mobile/", "billno", billno, "car_money", "2800", "unit", "");
		as(SHIPPER, "bill", "张货主");
	}

	/** The shipper's detail (opened, or shown again); the truck owner's row once its view shows the text. */
	private View truckRow(final int id, final String shown) throws Exception {
		if (detailScreen == null) {
			detailScreen = Robolectric.buildActivity(GoodsDetaillActivity.class, new Intent().putExtra("billno", billno)).setup();
		} else {
			detailScreen.pause().resume();
		}
		final ListView persons = (ListView) detailScreen.get().findViewById(R.id.listview_mypublishcars);
		idleUntil(() -> persons.getAdapter() != null && persons.getAdapter().getCount() == 1
				&& shown.equals(text(row(persons, 0), id)));
		return row(persons, 0);
	}

	/** PerfectGoodsInfo as the row's 成交 opens it, with the form loaded. */
	private PerfectGoodsInfo fillForm() throws Exception {
		View row = truckRow(R.id.textview_carperson_status, "待成交");
		assertEquals("王师傅", text(row, R.id.textview_carperson_name));
		assertEquals("报价2800元", text(row, R.id.textview_carperson_money));
		Button deal = (Button) row.findViewById(ACTION);
		assertEquals("成交", deal.getText().toString());
		deal.performClick();
		Intent asked = shadowOf(detailScreen.get()).getNextStartedActivity();
		PerfectGoodsInfo form = open(PerfectGoodsInfo.class, asked);
		waitFor(form, R.id.textview_perfect_03, "江苏省南京市鼓楼区");
		return form;
	}

	@Test
	public void fillAndConfirmTheWaybillThenTheTruckOwnerConfirmsAndShips() throws Exception {
		final PerfectGoodsInfo form = fillForm();
		assertEquals("上海市上海市浦东新区", text(form, R.id.textview_perfect_05));
		assertEquals("钢材 12吨", text(form, R.id.textview_perfect_06));
		assertEquals("2800", text(form, R.id.textview_perfect_08));
		assertEquals("13700000203", text(form, R.id.textview_perfect_10));
		((EditText) form.findViewById(R.id.textview_perfect_09)).setText("李收货");
		((EditText) form.findViewById(R.id.textview_perfect_04)).setText("浦东新区张江路1号");
		form.findViewById(R.id.textview_perfect_07).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String reach = String.format("%tF", tomorrow);
		waitFor(form, R.id.textview_perfect_07, reach);
		form.findViewById(R.id.button_perfect_next).performClick();
		idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

		// the shipper checks the waybill and confirms: the goods are dealt to the truck owner
		final ElectronicWaybill waybill = open(ElectronicWaybill.class, shadowOf(form).getNextStartedActivity());
		waitFor(waybill, R.id.textview_waybill_01, billno);
		assertEquals("王师傅", text(waybill, R.id.textview_waybill_04));
		assertEquals("浦东新区张江路1号", text(waybill, R.id.textview_waybill_10));
		assertEquals(reach, text(waybill, R.id.textview_waybill_15));
		assertEquals("2800", text(waybill, R.id.textview_waybill_16));
		assertEquals("李收货", text(waybill, R.id.textview_waybill_17));
		assertEquals(View.VISIBLE, waybill.findViewById(R.id.linearlayout_waybill_notice).getVisibility());
		waybill.findViewById(R.id.button_waybill_affirm).performClick();
		idleUntil(() -> waybill.isFinishing());
		assertEquals("已成交", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		View row = truckRow(R.id.textview_carperson_status, "已成交");
		assertEquals("等待运输", text(row, ACTION));
		assertEquals(View.VISIBLE, detailScreen.get().findViewById(R.id.button_detail_waybill).getVisibility());

		// the truck owner has to confirm the waybill before he starts shipping
		as(TRUCK, "car", "王师傅");
		final NewMyOrderGoodsDetailActivity order = open(NewMyOrderGoodsDetailActivity.class,
				new Intent().putExtra("billno", billno).putExtra("type", "showContact"));
		waitFor(order, R.id.carbtn_status, "开始运输");
		assertEquals("扣税后实际支付运费 ¥2800", text(order, R.id.shipping_charge_view));
		order.findViewById(R.id.toReport_btn).performClick();
		Intent toConfirm = shadowOf(order).getNextStartedActivity();
		final ElectronicWaybill carSide = open(ElectronicWaybill.class, toConfirm);
		waitFor(carSide, R.id.textview_waybill_17, "李收货");
		assertEquals(View.VISIBLE, carSide.findViewById(R.id.button_waybill_agreement).getVisibility());
		carSide.findViewById(R.id.button_waybill_affirm).performClick();
		idleUntil(() -> carSide.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(carSide).getResultCode());
		shadowOf(order).receiveResult(toConfirm, Activity.RESULT_OK, null);
		confirm("您确定开始运输吗？");
		waitFor(order, R.id.carbtn_status, "等货主收货");
	}

	@Test
	public void theWaybillNeedsTheReceiverAndTheTruckOwnerMayNotShipBeforeConfirming() throws Exception {
		PerfectGoodsInfo form = fillForm();
		form.findViewById(R.id.button_perfect_next).performClick();
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.textview_perfect_09)).setText("李收货");
		form.findViewById(R.id.button_perfect_next).performClick();
		assertEquals("请选择协商的到达日期", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(form).peekNextStartedActivity() != null);

		// a waybill dealt but not confirmed by the truck owner stops the start of shipping
		((android.widget.TextView) form.findViewById(R.id.textview_perfect_07)).setText("2099-01-01");
		form.findViewById(R.id.button_perfect_next).performClick();
		idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		postAsUser("/openapi2/dealtocar/", "billno", billno, "car_userid",
				shadowOf(form).getNextStartedActivity().getStringExtra("car_userid"));
		as(TRUCK, "car", "王师傅");
		NewMyOrderGoodsDetailActivity order = open(NewMyOrderGoodsDetailActivity.class, new Intent().putExtra("billno", billno));
		waitFor(order, R.id.start_transport_btn, "开始运输");
		order.findViewById(R.id.start_transport_btn).performClick();
		confirm("您确定开始运输吗？");
		idleUntil(() -> "请先确认电子运单".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTruckOwnerTakesOtherGoodsAtTheShippersPriceAndMayCallHim() throws Exception {
		String other = publish();
		as(TRUCK, "car", "王师傅");
		final NewMyOrderGoodsDetailActivity order = open(NewMyOrderGoodsDetailActivity.class, new Intent().putExtra("billno", other));
		waitFor(order, R.id.goods_detail_tv, "货物详情：钢材 12吨");
		assertEquals("接单", text(order, R.id.start_transport_btn));
		order.findViewById(R.id.start_transport_btn).performClick();
		dialogWith(R.id.textview_accept_carriage).findViewById(R.id.btn_ok).performClick();
		waitFor(order, R.id.carbtn_status, "等货主成交");
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.btn_ok) != null) {
				d.findViewById(R.id.btn_ok).performClick(); // 拨打电话
			}
		}
		assertEquals("tel:" + SHIPPER, shadowOf(order).getNextStartedActivity().getData().toString());
		assertEquals("3000", postAsUser("/openapi2/getgoodsdetail/", "billno", other).getJSONArray("car_persons")
				.getJSONObject(0).getString("car_money"));
	}

	@Test
	public void confirmReceiptPayTheFreightAndRate() throws Exception {
		// dealt to the truck owner, who starts shipping; the shipper has a pay password and money
		postAsUser("/openapi2/dealtocar/", "billno", billno, "car_userid", truck);
		as(TRUCK, "car", "王师傅");
		postAsUser("/openapi2/startshiping/", "billno", billno);
		as(SHIPPER, "bill", "张货主");
		postAsUser("/openapi2/pay_setpaypassword/", "paypassword", InputValidator.encrypt("123456"));
		FundPaths.credit(server, shipper, "5000");
		truckRow(ACTION, "确认收货").findViewById(ACTION).performClick();
		confirm("请检查清点货物，保证货物无丢失或损坏!");
		truckRow(ACTION, "支付运费").findViewById(ACTION).performClick();

		// the pay protocol first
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
		assertEquals(PayTheFreightActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// ticked, it is not shown again: 支付运费 opens the freight screen at once
		shadowOf(detail).clearNextStartedActivities();
		truckRow(ACTION, "支付运费").findViewById(ACTION).performClick();
		idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);

		// the freight screen, its confirmation and the pay password
		PayTheFreightActivity freight = open(PayTheFreightActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("王师傅", text(freight, R.id.goodsname_query));
		assertEquals("13900000202", text(freight, R.id.textview_delivergoods_starting));
		assertEquals("2800", text(freight, R.id.edittext_delivergoods_ending));
		freight.findViewById(R.id.button_delivergoods_publish).performClick();
		AlertDialog_PayTheFreightSure sure = open(AlertDialog_PayTheFreightSure.class, shadowOf(freight).getNextStartedActivity());
		sure.findViewById(R.id.btn_ok).performClick();
		final PayTheFreightMoneyActivity pay = open(PayTheFreightMoneyActivity.class, shadowOf(sure).getNextStartedActivity());
		((GridPasswordView) pay.findViewById(R.id.password)).setText("123456");
		idleUntil(() -> pay.isFinishing());
		assertEquals("2200.00", postAsUser("/openapi2/pay_get_accountbalance/").getString("account_balance"));

		// paid; now the rating
		truckRow(ACTION, "已付运费");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.evaluation_view).getVisibility());
		((RadioButton) detail.findViewById(R.id.good_evaliation)).setChecked(true);
		((EditText) detail.findViewById(R.id.edit_evaluation)).setText("准时送达");
		detail.findViewById(R.id.sure).performClick();
		idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		idleUntil(() -> !detail.findViewById(R.id.edit_evaluation).isEnabled());
		assertEquals(View.GONE, detail.findViewById(R.id.sure).getVisibility());
	}
}
