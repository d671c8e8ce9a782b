package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitFor;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.enterPayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import server.FundPaths;

/** The fund overview, the balance, and the account records with a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class AccountRecordTest {

	private BackendServer server;
	private String userid;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		userid = TestBackend.login(RuntimeEnvironment.getApplication(), "13800000003");
	}

	@Test
	public void overviewAsksForAPayPasswordFirstThenShowsTheAmounts() throws Exception {
		FundAccountActivity first = open(FundAccountActivity.class);
		waitFor(first, R.id.account_money_tv, "0.00元　");
		assertEquals("首次进入需要设置平台内\n使用的支付密码", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		FundScreens.setPayPassword("123456");
		FundPaths.credit(server, userid, "88.8");
		FundAccountActivity overview = open(FundAccountActivity.class);
		waitFor(overview, R.id.account_money_tv, "88.80元　");
		assertEquals("0.00元　", text(overview, R.id.margin_money_tv));
		assertEquals("0豆币(0.0元)　", text(overview, R.id.transport_beans_tv));
		AccountMoneyActivity money = open(AccountMoneyActivity.class);
		waitFor(money, R.id.tv_account_money, "￥88.80");
		click(money, R.id.withdrawal_btn);
		assertEquals(WithDrawalActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordsListTheMovesAndOpenTheirDetail() throws Exception {
		FundPaths.credit(server, userid, "100");
		FundScreens.setPayPassword("123456");
		final AccountToMarginActivity in = open(AccountToMarginActivity.class);
		waitFor(in, R.id.account_tv, "100.00元");
		type(in, R.id.et_top_up, "40");
		click(in, R.id.next_btn);
		enterPayPassword("123456");
		idleUntil(() -> in.isFinishing());

		AccountRecordActivity records = open(AccountRecordActivity.class);
		final ListView list = list(records, R.id.listview_record);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = row(list, 0);
		assertEquals("余额转入保证金", text(row, R.id.account_type_tv));
		assertEquals("-40.00元", text(row, R.id.account_type_value_tv));
		assertEquals("成功", text(row, R.id.account_type_state_tv));
		assertTrue(text(row, R.id.account_time).matches("\\d{4}年\\d{2}月"));

		row.findViewById(R.id.item_ll).performClick();
		Intent next = shadowOf(records).getNextStartedActivity();
		assertEquals(AccountRecordDetailActivity.class.getName(), next.getComponent().getClassName());
		AccountRecordDetailActivity detail = open(AccountRecordDetailActivity.class, next);
		assertEquals("余额转入保证金详情", text(detail, R.id.account_detail_title_tv));
		waitFor(detail, R.id.account_detail_type_value_tv, "余额转入保证金");
		assertEquals("转入金额", text(detail, R.id.account_detail_money_tv));
		assertEquals("-40.00元", text(detail, R.id.account_detail_money_value_tv));
		assertEquals("成功", text(detail, R.id.account_detail_current_state_value_tv));
		assertTrue(text(detail, R.id.account_detail_time_value_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
