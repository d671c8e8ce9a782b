package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForToast;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.balance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.add.PayTheFreightActivity;
import com.dorvevel.dwuliu.dialog.password.GridPasswordView;
import com.dorvevel.message.activity.AlertDialog_PayTheFreightSure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import server.FundPaths;

/** A shipper pays a bill's freight to the truck owner with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PayTheFreightTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private String carUserId;
	private String me;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		carUserId = TestBackend.login(app, "13900000007");
		me = TestBackend.login(app, "13800000008");
		FundScreens.setPayPassword("123456");
	}

	/** From the freight screen through the confirm dialog to the pay password screen. */
	private PayTheFreightMoneyActivity payScreen(String money) {
		PayTheFreightActivity freight = open(PayTheFreightActivity.class, new Intent()
				.putExtra("payeeName", "王师傅").putExtra("payeeAcount", "13900000007")
				.putExtra("car_userid", carUserId).putExtra("shipping_charge", money).putExtra("billno", "8"));
		click(freight, R.id.button_delivergoods_publish);
		AlertDialog_PayTheFreightSure sure = open(AlertDialog_PayTheFreightSure.class,
				shadowOf(freight).getNextStartedActivity());
		assertEquals("王师傅", text(sure, R.id.goodsname_query));
		assertEquals(money + "元", text(sure, R.id.edittext_delivergoods_ending));
		click(sure, R.id.btn_ok);
		return open(PayTheFreightMoneyActivity.class, shadowOf(sure).getNextStartedActivity());
	}

	@Test
	public void payTheFreightWithThePayPassword() throws Exception {
		FundPaths.credit(server, me, "500");
		final PayTheFreightMoneyActivity pay = payScreen("320");
		PayTheFreightActivity freight = PayTheFreightActivity.instance;
		((GridPasswordView) pay.findViewById(R.id.password)).setText("123456");
		idleUntil(() -> pay.isFinishing());
		assertTrue(freight.isFinishing());
		assertEquals("￥180.00", balance());

		TestBackend.login(app, "13900000007");
		assertEquals("￥320.00", balance());
	}

	@Test
	public void wrongPasswordAndShortBalanceAreRefused() throws Exception {
		FundPaths.credit(server, me, "100");
		final PayTheFreightMoneyActivity pay = payScreen("320");
		GridPasswordView password = (GridPasswordView) pay.findViewById(R.id.password);
		password.setText("000000");
		waitForToast("支付密码错误");
		assertEquals("", password.getPassWord());
		assertFalse(pay.isFinishing());

		password.setText("123456");
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
		assertEquals("账户余额不足，请先充值",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(TopUpActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals("￥100.00", balance());
	}
}
