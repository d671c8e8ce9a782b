/*
 * Stand-in for the app's own backend, which can't be had: the fund account (the pay paths, which
 * the app sends to its pay host). Per user it keeps the account balance, the deposit (earnest
 * money), transport beans (10 beans = 1 元), the bound bank card, the pay password (the MD5 the
 * app posts) and the account records, and moves amounts between them as each path says. Top-up
 * orders are only recorded: the money would come through the payment SDK and the bank, which are
 * not here, so an order stays unpaid and the balance stays.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.param;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FundPaths {

	/** One per user: {userid, balance, earnest, beans, paypassword, error_times, checked, bank fields}. */
	static final String ACCOUNTS = "fund_accounts";
	/** Account records: {userid, flow_type, flow_name, flow_orderno, amounts, beans, finish_time, current_state, remark, from_user}. */
	static final String FLOWS = "fund_flows";
	/** Top-up orders: {userid, tradeno, amounts, payname, statusid, statusname}. */
	static final String RECHARGES = "fund_recharges";
	/** Cards given for a quick top-up: {userid, tradeno, shortBankName, cardHolder, cardNo, identityCode, mobileId}. */
	static final String AGREEMENTS = "fund_agreements";

	/** Top-up limits the server sets (pay_getmaxmin_amounts). */
	static final String MIN_RECHARGE = "1";
	static final String MAX_RECHARGE = "50000";
	/** Price of one transport bean in 元. */
	static final BigDecimal BEAN_PRICE = new BigDecimal("0.1");
	/** Banks for a quick top-up: short name and name. */
	static final String[][] BANKS = { { "ICBC", "中国工商银行" }, { "ABC", "中国农业银行" }, { "BOC", "中国银行" },
			{ "CCB", "中国建设银行" }, { "CMB", "招商银行" } };
	static final int PAGE = 10;

	static void register(BackendServer server) {

		// 资金账户总览 (FundAccountActivity): read from "data"
		server.onUser("/openapi2/pay_get_useraccountmsg/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("account_balance", money(a, "balance"));
			d.put("earnest_money", money(a, "earnest"));
			d.put("total_beans", param(a, "beans"));
			d.put("paypassword_isnull", param(a, "paypassword").length() == 0 ? "1" : "0");
			return ok(d);
		});

		// 账户余额 (AccountMoneyActivity, AccountToMarginActivity, TransferAccountsAffirmActivity, WithDrawalActivity ...)
		server.onUser("/openapi2/pay_get_accountbalance/", (p, s) -> {
			Map<String, Object> r = ok();
			r.put("account_balance", money(account(s, p), "balance"));
			return r;
		});

		// 保证金 (MarginMoneyActivity, MarginToAccountActivity)
		server.onUser("/openapi2/pay_get_earnestmoney/", (p, s) -> {
			Map<String, Object> r = ok();
			r.put("earnest_money", money(account(s, p), "earnest"));
			return r;
		});

		// 运费豆 (TransportBeanActivity, TransportBeanToAccountActivity)
		server.onUser("/openapi2/pay_get_usertotalbeans/", (p, s) -> {
			Map<String, Object> r = ok();
			r.put("total_beans", param(account(s, p), "beans"));
			return r;
		});

		// ---------------------------------------------------------------- pay password

		// 设置支付密码 (SetPayPasswordActivity): paypassword. Changing a set password needs a
		// successful pay_checkpaypassword first (CheckOldPasswordActivity).
		server.onUser("/openapi2/pay_setpaypassword/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			String psw = param(p, "paypassword");
			if (psw.length() == 0) {
				return fail("请输入支付密码");
			}
			if (param(a, "paypassword").length() > 0 && !"1".equals(param(a, "checked"))) {
				return fail("请先验证原支付密码");
			}
			a.put("paypassword", psw);
			a.put("checked", "0");
			a.put("error_times", "0");
			return done("支付密码设置成功");
		});

		// 校验支付密码 (CheckOldPasswordActivity, AuthenticateActivity): paypassword. error_times
		// is "0" when it matches, else the number of wrong tries in a row.
		server.onUser("/openapi2/pay_checkpaypassword/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			if (param(a, "paypassword").length() == 0) {
				return fail("您还未设置支付密码");
			}
			Map<String, Object> r = ok();
			if (passwordMatches(a, p)) {
				a.put("checked", "1");
				r.put("resmsg", "验证成功");
			} else {
				r.put("resmsg", "支付密码错误");
			}
			r.put("error_times", param(a, "error_times"));
			return r;
		});

		// 重置支付密码 (PasswordManageActivity): the password is cleared, to be set again.
		server.onUser("/openapi2/pay_forgetpaypassword/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			a.put("paypassword", "");
			a.put("checked", "0");
			a.put("error_times", "0");
			return done("支付密码已重置，请重新设置支付密码");
		});

		// ---------------------------------------------------------------- bank card

		// 银行卡信息 (FundBindBankCard, WithDrawalActivity)
		server.onUser("/openapi2/pay_getbankaccount/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			Map<String, Object> r = ok();
			r.put("user_name", param(a, "bank_user_name"));
			r.put("bankaccount", param(a, "bankaccount"));
			r.put("recv_gate_id", param(a, "recv_gate_id"));
			r.put("recv_gate_name", param(a, "recv_gate_name"));
			r.put("is_bind", param(a, "bankaccount").length() > 0 ? "1" : "0");
			r.put("tip_str", "提现金额将转入您绑定的银行卡");
			return r;
		});

		// 绑定银行卡 (FundBindBankCard): user_name, recv_gate_id, recv_gate_name, recv_account
		server.onUser("/openapi2/pay_bindbankaccount/", (p, s) -> {
			String name = param(p, "user_name").trim();
			String account = param(p, "recv_account").replace(" ", "");
			String gate = param(p, "recv_gate_name").trim();
			if (name.length() == 0) {
				return fail("请填写姓名");
			}
			if (!account.matches("\\d{12,19}")) {
				return fail("银行卡卡号不正确");
			}
			if (gate.length() == 0) {
				return fail("请选择发卡行");
			}
			Map<String, Object> a = account(s, p);
			a.put("bank_user_name", name);
			a.put("bankaccount", account);
			a.put("recv_gate_id", param(p, "recv_gate_id"));
			a.put("recv_gate_name", gate);
			return done("银行卡绑定成功");
		});

		// ---------------------------------------------------------------- records

		// 账户记录 (AccountRecordActivity): index = how many rows the app has; newest first, a page at a time
		server.onUser("/openapi2/pay_useraccount_flow/", (p, s) -> {
			final String userid = param(s.user(p), "id");
			List<Map<String, Object>> all = s.store().find(FLOWS, f -> userid.equals(param(f, "userid")));
			Collections.reverse(all);
			int index = BackendServer.number(param(p, "index"), 0);
			List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
			for (int i = index; i < all.size() && i < index + PAGE; i++) {
				page.add(flowReply(all.get(i)));
			}
			return ok(page);
		});

		// 账户记录详情 (AccountRecordDetailActivity): flow_id, flow_orderno, flow_type
		server.onUser("/openapi2/pay_get_useraccount_flowdetail/", (p, s) -> {
			final String userid = param(s.user(p), "id");
			final String id = param(p, "flow_id");
			final String orderno = param(p, "flow_orderno");
			List<Map<String, Object>> found = s.store().find(FLOWS, f -> userid.equals(param(f, "userid"))
					&& (id.equals(param(f, "id")) || id.length() == 0 && orderno.equals(param(f, "flow_orderno"))));
			if (found.isEmpty()) {
				return fail("记录不存在");
			}
			Map<String, Object> r = ok();
			r.putAll(flowReply(found.get(0)));
			return r;
		});

		// ---------------------------------------------------------------- moving money

		// 余额转入保证金 (AccountToMarginActivity): recharge_amounts, paypassword
		server.onUser("/openapi2/pay_fromaccountbalance_toearnestmoney/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			BigDecimal x = amount(param(p, "recharge_amounts"));
			Map<String, Object> refused = refuse(a, p, x, "balance", "余额不足");
			if (refused != null) {
				return refused;
			}
			add(a, "balance", x.negate());
			add(a, "earnest", x);
			flow(s, a, "4", "余额转入保证金", x.negate(), "", "成功", "", "");
			return done("转入保证金成功");
		});

		// 保证金转入余额 (MarginToAccountActivity): recharge_amounts, paypassword
		server.onUser("/openapi2/pay_fromearnestmoney_toaccountbalance/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			BigDecimal x = amount(param(p, "recharge_amounts"));
			Map<String, Object> refused = refuse(a, p, x, "earnest", "保证金余额不足");
			if (refused != null) {
				return refused;
			}
			add(a, "earnest", x.negate());
			add(a, "balance", x);
			flow(s, a, "3", "保证金转入余额", x, "", "成功", "", "");
			return done("转入余额成功");
		});

		// 购买运费豆 (AccountToTransportBeanActivity): amounts = number of beans, paypassword
		server.onUser("/openapi2/pay_fromaccountbalance_tobeans/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			BigDecimal beans = beans(param(p, "amounts"));
			if (beans == null) {
				return fail("输入的数量不合法");
			}
			BigDecimal cost = beans.multiply(BEAN_PRICE);
			Map<String, Object> refused = refuse(a, p, cost, "balance", "余额不足");
			if (refused != null) {
				return refused;
			}
			add(a, "balance", cost.negate());
			a.put("beans", new BigDecimal(param(a, "beans")).add(beans).toPlainString());
			flow(s, a, "5", "购买运费豆", cost.negate(), beans.toPlainString(), "成功", "", "");
			return done("购买成功");
		});

		// 运费豆转出到余额 (TransportBeanToAccountActivity): amounts = number of beans, paypassword
		server.onUser("/openapi2/pay_frombeans_toaccountbalance/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			BigDecimal beans = beans(param(p, "amounts"));
			if (beans == null) {
				return fail("输入的数量不合法");
			}
			if (!passwordMatches(a, p)) {
				return fail("支付密码错误");
			}
			BigDecimal have = new BigDecimal(param(a, "beans"));
			if (beans.compareTo(have) > 0) {
				return fail("运费豆不足");
			}
			BigDecimal value = beans.multiply(BEAN_PRICE);
			a.put("beans", have.subtract(beans).toPlainString());
			add(a, "balance", value);
			flow(s, a, "6", "运费豆转出", value, beans.toPlainString(), "成功", "", "");
			return done("转出成功");
		});

		// 转账对象 (TransferAccountsActivity): to_mobileno
		server.onUser("/openapi2/pay_get_transferusermsg/", (p, s) -> {
			Map<String, Object> me = s.user(p);
			Map<String, Object> to = s.store().first(USERS, "mobileno", param(p, "to_mobileno").trim());
			if (to == null) {
				return fail("该手机号未注册");
			}
			if (param(to, "id").equals(param(me, "id"))) {
				return fail("不能给自己转账");
			}
			Map<String, Object> r = ok();
			r.put("to_userid", param(to, "id"));
			r.put("to_username", param(to, "name"));
			r.put("to_mobileno", param(to, "mobileno"));
			r.put("to_faceurl", param(to, "face_url"));
			return r;
		});

		// 转账 (TransferAccountsAffirmActivity): to_userid, transfer_amount, transfer_desc, paypassword
		server.onUser("/openapi2/pay_transfer_account/", (p, s) -> {
			Map<String, Object> me = s.user(p);
			Map<String, Object> to = s.store().get(USERS, param(p, "to_userid"));
			if (to == null) {
				return fail("收款用户不存在");
			}
			if (to == me) {
				return fail("不能给自己转账");
			}
			Map<String, Object> a = account(s, p);
			BigDecimal x = amount(param(p, "transfer_amount"));
			Map<String, Object> refused = refuse(a, p, x, "balance", "余额不足");
			if (refused != null) {
				return refused;
			}
			Map<String, Object> b = account(s, param(to, "id"));
			String desc = param(p, "transfer_desc");
			add(a, "balance", x.negate());
			add(b, "balance", x);
			flow(s, a, "14", "转账转出", x.negate(), "", "成功", desc, who(me));
			flow(s, b, "14", "转账收入", x, "", "成功", desc, who(me));
			return done("转账成功");
		});

		// 提现到绑定的银行卡 (WithDrawalActivity): amounts, bankcard_number, card_username, recv_gate_id, paypassword
		server.onUser("/openapi2/pay_withdraw_cash/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			String card = param(a, "bankaccount");
			if (card.length() == 0) {
				return fail("您还没有绑定银行卡");
			}
			if (!card.equals(param(p, "bankcard_number").replace(" ", ""))) {
				return fail("请提现到您绑定的银行卡");
			}
			BigDecimal x = amount(param(p, "amounts"));
			Map<String, Object> refused = refuse(a, p, x, "balance", "提现金额不能大于您的余额");
			if (refused != null) {
				return refused;
			}
			add(a, "balance", x.negate());
			flow(s, a, "2", "提现", x.negate(), "", "处理中", "提现到" + param(a, "recv_gate_name") + "（尾号"
					+ card.substring(card.length() - 4) + "）", "");
			return done("提现申请已提交");
		});

		// 支付运费 (PayTheFreightMoneyActivity): billno, car_userid, amount, paypassword. resid -2
		// when the balance is short (the app then offers a top-up).
		server.onUser("/openapi2/pay_bill_payment/", (p, s) -> {
			Map<String, Object> me = s.user(p);
			Map<String, Object> to = s.store().get(USERS, param(p, "car_userid"));
			if (to == null || to == me) {
				return fail("收款用户不存在");
			}
			Map<String, Object> a = account(s, p);
			final String bill = "运单号" + param(p, "billno");
			final String payer = param(a, "userid");
			if (!s.store().find(FLOWS, f -> payer.equals(param(f, "userid")) && "15".equals(param(f, "flow_type"))
					&& bill.equals(param(f, "remark"))).isEmpty()) {
				return fail("该运单的运费已支付");
			}
			BigDecimal x = amount(param(p, "amount"));
			Map<String, Object> refused = refuse(a, p, x, "balance", "账户余额不足，请先充值");
			if (refused != null) {
				if ("账户余额不足，请先充值".equals(refused.get("resmsg"))) {
					refused.put("resid", "-2");
				}
				return refused;
			}
			add(a, "balance", x.negate());
			add(account(s, param(to, "id")), "balance", x);
			flow(s, a, "15", "支付运费", x.negate(), "", "成功", bill, who(me));
			flow(s, account(s, param(to, "id")), "15", "运费收入", x, "", "成功", bill, who(me));
			return done("支付成功");
		});

		// ---------------------------------------------------------------- top-up

		// 充值限额 (TopUpActivity)
		server.onUser("/openapi2/pay_getmaxmin_amounts/", (p, s) -> {
			Map<String, Object> r = ok();
			r.put("min_rechargeamounts", MIN_RECHARGE);
			r.put("max_rechargeamounts", MAX_RECHARGE);
			return r;
		});

		// 快捷充值的银行 (FillBankCardInfo)
		server.onUser("/openapi2/pay_getrechargebanklist_app/", (p, s) -> {
			List<Map<String, Object>> banks = new ArrayList<Map<String, Object>>();
			for (String[] b : BANKS) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("shortBankName", b[0]);
				m.put("bankName", b[1]);
				banks.add(m);
			}
			return ok(banks);
		});

		// 充值下单 (TopUpActivity; FillBankCardInfo with agreementpay_control=1 and the card):
		// recharge_amounts, payname. The order waits for the payment; the balance does not change.
		server.onUser("/openapi2/pay_rechargeorder/", (p, s) -> {
			Map<String, Object> a = account(s, p);
			BigDecimal x = amount(param(p, "recharge_amounts"));
			if (x == null) {
				return fail("充值金额不合法");
			}
			if (x.compareTo(new BigDecimal(MIN_RECHARGE)) < 0 || x.compareTo(new BigDecimal(MAX_RECHARGE)) > 0) {
				return fail("充值金额至少" + MIN_RECHARGE + "元，至多" + MAX_RECHARGE + "元");
			}
			boolean agreement = "1".equals(param(p, "agreementpay_control"));
			if (agreement && (param(p, "cardNo").length() == 0 || param(p, "cardHolder").length() == 0
					|| param(p, "identityCode").length() == 0 || param(p, "mobileId").length() == 0)) {
				return fail("请填写完整的银行卡信息");
			}
			String tradeno = orderno(s, "R");
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("userid", param(a, "userid"));
			o.put("tradeno", tradeno);
			o.put("amounts", x.setScale(2).toPlainString());
			o.put("payname", param(p, "payname"));
			o.put("statusid", "1");
			o.put("statusname", "待支付");
			s.store().insert(RECHARGES, o);
			Map<String, Object> r = ok();
			r.put("tradeno", tradeno);
			r.put("trade_no", tradeno);
			if (agreement) {
				Map<String, Object> g = new LinkedHashMap<String, Object>();
				g.put("userid", param(a, "userid"));
				g.put("tradeno", tradeno);
				for (String k : new String[] { "shortBankName", "cardHolder", "cardNo", "identityCode", "mobileId" }) {
					g.put(k, param(p, k));
				}
				r.put("pay_get_agreementbankaccount_id", param(s.store().insert(AGREEMENTS, g), "id"));
			}
			return r;
		});

		// 快捷充值短信验证码 (GetVerifyCodeActivity): trade_no, pay_get_agreementbankaccount_id;
		// the code goes to the card's reserved mobile.
		server.onUser("/openapi2/pay_rechargeorder_agreementpay_getsmsverify/", (p, s) -> {
			Map<String, Object> g = agreement(s, p);
			if (g == null) {
				return fail("订单不存在");
			}
			String mobile = param(g, "mobileId");
			String code = s.issueCode(mobile);
			System.out.println("Pay SMS code for " + mobile + ": " + code);
			return done("验证码已发送至银行预留手机号");
		});

		// 快捷充值确认 (GetVerifyCodeActivity): trade_no, verify_code, pay_get_agreementbankaccount_id.
		// The order goes to the bank, which is not here: it stays unpaid.
		server.onUser("/openapi2/pay_rechargeorder_agreementpay_confirm/", (p, s) -> {
			Map<String, Object> g = agreement(s, p);
			if (g == null) {
				return fail("订单不存在");
			}
			if (!s.useCode(param(g, "mobileId"), param(p, "verify_code"))) {
				return fail("验证码错误");
			}
			Map<String, Object> o = s.store().first(RECHARGES, "tradeno", param(g, "tradeno"));
			o.put("statusid", "2");
			o.put("statusname", "银行处理中");
			Map<String, Object> r = ok();
			r.put("resmsg", "已提交银行");
			r.put("order_id", param(o, "tradeno"));
			return r;
		});

		// 充值结果 (TopUpActivity, FillBankCardInfo, GetVerifyCodeActivity): order_id = tradeno; read from "data"
		server.onUser("/openapi2/pay_rechargeorder_notifystate/", (p, s) -> {
			final String userid = param(s.user(p), "id");
			final String tradeno = param(p, "order_id");
			List<Map<String, Object>> found = s.store().find(RECHARGES,
					o -> userid.equals(param(o, "userid")) && tradeno.equals(param(o, "tradeno")));
			if (found.isEmpty()) {
				return fail("订单不存在");
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("statusid", param(found.get(0), "statusid"));
			d.put("statusname", param(found.get(0), "statusname"));
			return ok(d);
		});
	}

	/**
	 * Test seeding only: puts amount 元 straight into the user's account balance (a plain store
	 * write, no record), since the stand-in has no paid top-up.
	 */
	public static void credit(BackendServer server, String userid, String amount) {
		synchronized (server) {
			add(account(server, userid), "balance", new BigDecimal(amount));
		}
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> account(BackendServer s, Map<String, Object> p) {
		return account(s, param(s.user(p), "id"));
	}

	/** The user's fund account, opened empty on first use. */
	private static Map<String, Object> account(BackendServer s, String userid) {
		Map<String, Object> a = s.store().first(ACCOUNTS, "userid", userid);
		if (a == null) {
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("userid", userid);
			v.put("balance", "0");
			v.put("earnest", "0");
			v.put("beans", "0");
			v.put("paypassword", "");
			v.put("error_times", "0");
			v.put("checked", "0");
			a = s.store().insert(ACCOUNTS, v);
		}
		return a;
	}

	private static String money(Map<String, Object> a, String field) {
		return new BigDecimal(param(a, field)).setScale(2).toPlainString();
	}

	private static void add(Map<String, Object> a, String field, BigDecimal x) {
		a.put(field, new BigDecimal(param(a, field)).add(x).toPlainString());
	}

	/** A positive amount with at most two decimals, else null. */
	private static BigDecimal amount(String text) {
		if (!text.trim().matches("\\d+(\\.\\d{1,2})?")) {
			return null;
		}
		BigDecimal x = new BigDecimal(text.trim());
		return x.signum() > 0 ? x : null;
	}

	/** A whole number of beans, at least 1, else null. */
	private static BigDecimal beans(String text) {
		if (!text.trim().matches("\\d+")) {
			return null;
		}
		BigDecimal x = new BigDecimal(text.trim());
		return x.signum() > 0 ? x : null;
	}

	/** The refusal for moving x out of the field, or null when it may go. */
	static Map<String, Object> refuse(Map<String, Object> a, Map<String, Object> p, BigDecimal x,
			String field, String shortMsg) {
		if (x == null) {
			return fail("输入的金额不合法");
		}
		if (param(a, "paypassword").length() == 0) {
			return fail("您还未设置支付密码");
		}
		if (!passwordMatches(a, p)) {
			return fail("支付密码错误");
		}
		if (x.compareTo(new BigDecimal(param(a, field))) > 0) {
			return fail(shortMsg);
		}
		return null;
	}

	/** Compares the posted pay password; counts wrong tries in a row in error_times. */
	private static boolean passwordMatches(Map<String, Object> a, Map<String, Object> p) {
		String psw = param(a, "paypassword");
		if (psw.length() > 0 && psw.equals(param(p, "paypassword"))) {
			a.put("error_times", "0");
			return true;
		}
		a.put("error_times", String.valueOf(BackendServer.number(param(a, "error_times"), 0) + 1));
		return false;
	}

	/** Writes an account record of the account's user; returns it. */
	static Map<String, Object> flow(BackendServer s, Map<String, Object> a, String type, String name, BigDecimal amounts,
			String beans, String state, String remark, String fromUser) {
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("userid", param(a, "userid"));
		f.put("flow_type", type);
		f.put("flow_name", name);
		f.put("flow_orderno", orderno(s, "F"));
		f.put("amounts", amounts.setScale(2).toPlainString());
		f.put("beans", beans);
		f.put("finish_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		f.put("current_state", state);
		f.put("remark", remark);
		f.put("from_user", fromUser);
		return s.store().insert(FLOWS, f);
	}

	private static Map<String, Object> flowReply(Map<String, Object> f) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(f);
		r.remove("userid");
		r.put("flow_id", r.remove("id"));
		return r;
	}

	private static Map<String, Object> agreement(BackendServer s, Map<String, Object> p) {
		Map<String, Object> g = s.store().get(AGREEMENTS, param(p, "pay_get_agreementbankaccount_id"));
		if (g == null || !param(g, "userid").equals(param(s.user(p), "id"))
				|| !param(g, "tradeno").equals(param(p, "trade_no"))) {
			return null;
		}
		return g;
	}

	/** Who a record names as the other side: name and mobile. */
	private static String who(Map<String, Object> user) {
		String name = param(user, "name");
		return name.length() == 0 ? param(user, "mobileno") : name + "（" + param(user, "mobileno") + "）";
	}

	private static String orderno(BackendServer s, String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.randomText(6).toUpperCase();
	}
}
