package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitFor;
import static com.dorvevel.dwuliu.Screens.waitForToast;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.balance;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.enterPayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.FundPaths;

/** Balance to deposit and back, balance to transport beans and back. */
@RunWith(RobolectricTestRunner.class)
public class MoveMoneyTest {

	@Before
	public void setUp() throws Exception {
		BackendServer server = TestBackend.start();
		String userid = TestBackend.login(RuntimeEnvironment.getApplication(), "13800000002");
		FundPaths.credit(server, userid, "100");
		FundScreens.setPayPassword("123456");
	}

	@Test
	public void balanceToDepositAndBack() throws Exception {
		final AccountToMarginActivity in = open(AccountToMarginActivity.class);
		waitFor(in, R.id.account_tv, "100.00元");
		type(in, R.id.et_top_up, "30");
		click(in, R.id.next_btn);
		enterPayPassword("123456");
		idleUntil(() -> in.isFinishing());

		MarginMoneyActivity margin = open(MarginMoneyActivity.class);
		waitFor(margin, R.id.tv_margin_money, "￥30.00");
		assertEquals("￥70.00", balance());

		final MarginToAccountActivity out = open(MarginToAccountActivity.class);
		assertEquals("保证金转入余额", text(out, R.id.title_tv));
		waitFor(out, R.id.account_tv, "30.00元");
		type(out, R.id.et_top_up, "12.5");
		click(out, R.id.next_btn);
		enterPayPassword("123456");
		idleUntil(() -> out.isFinishing());
		assertEquals("￥82.50", balance());
		waitFor(open(MarginMoneyActivity.class), R.id.tv_margin_money, "￥17.50");
	}

	@Test
	public void balanceToTransportBeansAndBack() throws Exception {
		final AccountToTransportBeanActivity buy = open(AccountToTransportBeanActivity.class);
		waitFor(buy, R.id.account_tv, "100.00元");
		type(buy, R.id.et_top_up_num, "200");
		assertEquals("20.0元", text(buy, R.id.total_money_tv));
		click(buy, R.id.next_btn);
		enterPayPassword("123456");
		idleUntil(() -> buy.isFinishing());
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		waitFor(open(TransportBeanActivity.class), R.id.tv_transport_bean, "200");
		assertEquals("￥80.00", balance());

		final TransportBeanToAccountActivity back = open(TransportBeanToAccountActivity.class);
		waitFor(back, R.id.transport_bean_num_tv, "运豆数量：200");
		type(back, R.id.et_top_up_out_num, "50");
		assertEquals("5.0元", text(back, R.id.total_money_tv));
		click(back, R.id.next_btn);
		enterPayPassword("123456");
		idleUntil(() -> back.isFinishing());
		assertEquals("转出成功", ShadowToast.getTextOfLatestToast());
		waitFor(open(TransportBeanActivity.class), R.id.tv_transport_bean, "150");
		assertEquals("￥85.00", balance());
	}

	@Test
	public void emptyTooMuchAndWrongPasswordAreRefused() throws Exception {
		AccountToMarginActivity in = open(AccountToMarginActivity.class);
		waitFor(in, R.id.account_tv, "100.00元");
		click(in, R.id.next_btn);
		assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
		type(in, R.id.et_top_up, "100.01");
		click(in, R.id.next_btn);
		assertEquals("金额精确到角", ShadowToast.getTextOfLatestToast());
		type(in, R.id.et_top_up, "100.1");
		click(in, R.id.next_btn);
		assertEquals("输入金额不能大于您的余额", ShadowToast.getTextOfLatestToast());
		type(in, R.id.et_top_up, "10");
		click(in, R.id.next_btn);
		enterPayPassword("12345");
		assertEquals("密码长度必须是六位", ShadowToast.getTextOfLatestToast());
		click(in, R.id.next_btn);
		enterPayPassword("654321");
		waitForToast("支付密码错误");
		assertFalse(in.isFinishing());
		assertEquals("￥100.00", balance());

		TransportBeanToAccountActivity back = open(TransportBeanToAccountActivity.class);
		waitFor(back, R.id.transport_bean_num_tv, "运豆数量：0");
		type(back, R.id.et_top_up_out_num, "5");
		click(back, R.id.next_btn);
		assertEquals("转出数量不能大于可转出数量", ShadowToast.getTextOfLatestToast());
	}
}
