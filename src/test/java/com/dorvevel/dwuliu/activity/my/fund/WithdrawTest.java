package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitFor;
import static com.dorvevel.dwuliu.Screens.waitForToast;
import static com.dorvevel.dwuliu.Screens.waitLoaded;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.balance;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.enterPayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.widget.spinner.DropDownSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.FundPaths;

/** Bind a bank card, then withdraw to it. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

	@Before
	public void setUp() throws Exception {
		BackendServer server = TestBackend.start();
		String userid = TestBackend.login(RuntimeEnvironment.getApplication(), "13800000005");
		FundPaths.credit(server, userid, "100");
		FundScreens.setPayPassword("123456");
	}

	@Test
	public void bindACardAndWithdrawToIt() throws Exception {
		bindCard();
		assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());

		final WithDrawalActivity withdraw = open(WithDrawalActivity.class);
		waitFor(withdraw, R.id.card_id_et, "6222020200001234567");
		assertEquals("张三", text(withdraw, R.id.card_name_et));
		assertEquals("中国银行", text(withdraw, R.id.bank_name_sp));
		final EditText amount = (EditText) withdraw.findViewById(R.id.withdrawal_et);
		idleUntil(() -> "当前余额100.00元".equals(String.valueOf(amount.getHint())));
		type(withdraw, R.id.withdrawal_et, "40");
		click(withdraw, R.id.next_btn);
		enterPayPassword("123456");
		idleUntil(() -> withdraw.isFinishing());
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("￥60.00", balance());

		// 对公账户：填了开户行支行全称就能提现
		final WithDrawalActivity toCompany = open(WithDrawalActivity.class);
		waitFor(toCompany, R.id.card_id_et, "6222020200001234567");
		FundScreens.choose((DropDownSpinner) toCompany.findViewById(R.id.bank_attr_sp), 1);
		type(toCompany, R.id.open_bank_address_et, "中国银行郑州金水支行");
		type(toCompany, R.id.withdrawal_et, "10");
		click(toCompany, R.id.next_btn);
		enterPayPassword("123456");
		idleUntil(() -> toCompany.isFinishing());
		assertEquals("￥50.00", balance());
	}

	@Test
	public void withoutACardOrWithTooMuchTheWithdrawalIsRefused() throws Exception {
		final WithDrawalActivity noCard = open(WithDrawalActivity.class);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
		assertEquals("您还没有绑定银行卡，是否绑定？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(FundBindBankCard.class.getName(), shadowOf(noCard).getNextStartedActivity().getComponent().getClassName());

		bindCard();
		final FundBindBankCard bound = open(FundBindBankCard.class);
		waitFor(bound, R.id.edittext_bindbank_bankcard_number, "6222020200001234567");
		assertFalse(bound.findViewById(R.id.edittext_bindbank_name).isEnabled());
		click(bound, R.id.button_bindbank_submit);
		assertEquals("您已绑定账号，不可修改", ShadowToast.getTextOfLatestToast());

		final WithDrawalActivity withdraw = open(WithDrawalActivity.class);
		waitFor(withdraw, R.id.card_id_et, "6222020200001234567");
		final EditText amount = (EditText) withdraw.findViewById(R.id.withdrawal_et);
		idleUntil(() -> String.valueOf(amount.getHint()).startsWith("当前余额"));
		click(withdraw, R.id.next_btn);
		assertEquals("请填写提现金额", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.withdrawal_et, "100.5");
		click(withdraw, R.id.next_btn);
		assertEquals("提现金额不能大于您的余额", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.withdrawal_et, "10");
		click(withdraw, R.id.next_btn);
		enterPayPassword("000000");
		waitForToast("支付密码错误");
		assertFalse(withdraw.isFinishing());
	}

	/** Binds 张三's card at 中国银行 through the bind screen, choosing the bank from its list. */
	private static void bindCard() throws Exception {
		final FundBindBankCard bind = open(FundBindBankCard.class);
		waitLoaded();
		type(bind, R.id.edittext_bindbank_name, "张三");
		type(bind, R.id.edittext_bindbank_bankcard_number, "6222020200001234567");
		DropDownSpinner bank = (DropDownSpinner) bind.findViewById(R.id.edittext_bindbank_geteid);
		FundScreens.choose(bank, 2);
		assertEquals("中国银行", bank.getText().toString());
		click(bind, R.id.button_bindbank_submit);
		idleUntil(() -> bind.isFinishing());
	}
}
