package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitFor;
import static com.dorvevel.dwuliu.Screens.waitForToast;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.balance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.widget.spinner.DropDownSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** Top-up goes through the payment SDK stand-in, which answers unpaid: the balance stays. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		TestBackend.login(app, "13800000006");
	}

	@Test
	public void topUpEndsUnpaidAndTheBalanceStays() throws Exception {
		TopUpActivity topUp = open(TopUpActivity.class);
		waitFor(topUp, R.id.remark_tv, "注:充值金额至少1.0元,至多50000.0元");
		type(topUp, R.id.et_transport_beans_top_up, "100");
		click(topUp, R.id.next_btn);
		waitForToast("支付未完成");
		assertFalse(topUp.isFinishing());
		assertEquals("￥0.00", balance());
	}

	@Test
	public void topUpAmountsAreCheckedFirst() throws Exception {
		TopUpActivity topUp = open(TopUpActivity.class);
		waitFor(topUp, R.id.remark_tv, "注:充值金额至少1.0元,至多50000.0元");
		click(topUp, R.id.next_btn);
		assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
		type(topUp, R.id.et_transport_beans_top_up, "0.5");
		click(topUp, R.id.next_btn);
		assertEquals("充值金额不能小于1.0元", ShadowToast.getTextOfLatestToast());
		type(topUp, R.id.et_transport_beans_top_up, "50001");
		click(topUp, R.id.next_btn);
		assertEquals("充值金额不能大于50000.0元", ShadowToast.getTextOfLatestToast());
		type(topUp, R.id.et_transport_beans_top_up, "10.05");
		click(topUp, R.id.next_btn);
		assertEquals("金额精确到角", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quickTopUpWithACardAlsoEndsUnpaid() throws Exception {
		FillBankCardInfo fill = open(FillBankCardInfo.class, new Intent().putExtra("money", "200"));
		// 返回键先问是否放弃，取消后仍留在本页
		fill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(fill.isFinishing());
		assertEquals("是否要放弃本次交易？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		final DropDownSpinner bank = (DropDownSpinner) fill.findViewById(R.id.edittext_fillbank_select);
		idleUntil(() -> bank.getAdapter() != null && bank.getAdapter().getCount() > 0);
		FundScreens.choose(bank, 3);
		assertEquals("中国建设银行", bank.getText().toString());
		type(fill, R.id.edittext_fillbank_name, "李四");
		type(fill, R.id.edittext_fillbank_number, "6217000010001234567");
		type(fill, R.id.edittext_fillbank_idcard, "11010519491231002X");
		click(fill, R.id.button_fillbank_submit);
		assertEquals("请填写银行预留手机号", ShadowToast.getTextOfLatestToast());
		type(fill, R.id.edittext_fillbank_phone, "1380000000");
		click(fill, R.id.button_fillbank_submit);
		assertEquals("手机号不合法，请重新填写", ShadowToast.getTextOfLatestToast());
		type(fill, R.id.edittext_fillbank_phone, "13800000006");
		click(fill, R.id.button_fillbank_submit);
		waitForToast("支付未完成");
		assertEquals("￥0.00", balance());
	}

	@Test
	public void quickTopUpBySmsCodeEndsUnpaid() throws Exception {
		// the order and card as FillBankCardInfo posts them (agreementpay_control 1)
		JSONObject order = TestBackend.postAsUser("/openapi2/pay_rechargeorder/", "recharge_amounts", "200", "payname", "银联",
				"agreementpay_control", "1", "shortBankName", "CCB", "cardHolder", "李四",
				"cardNo", "6217000010001234567", "identityCode", "11010519491231002X", "mobileId", "13800000016");
		GetVerifyCodeActivity verify = open(GetVerifyCodeActivity.class, new Intent().putExtra("money", "200")
				.putExtra("trade_no", order.getString("tradeno"))
				.putExtra("pay_get_agreementbankaccount_id", order.getString("pay_get_agreementbankaccount_id")));
		assertEquals("200", text(verify, R.id.textview_getcode_balance));
		click(verify, R.id.button_getcode_submit);
		assertEquals("请先输入短信验证码", ShadowToast.getTextOfLatestToast());
		click(verify, R.id.button_getcode_getcode);
		waitForToast("验证码已发送至银行预留手机号");
		assertFalse(verify.findViewById(R.id.button_getcode_getcode).isEnabled());

		type(verify, R.id.editview_getcode_code, server.lastCode("13800000016"));
		click(verify, R.id.button_getcode_submit);
		idleUntil(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		assertEquals("网络忙，30分钟内到账", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("￥0.00", balance());
	}
}
