/*
 * Stand-in for the app's own backend, which can't be had: cargo insurance for a bill (the insure
 * paths, which the app sends to its pay host). The shipper or the truck owner of a bill that has
 * been dealt fills the insurance form (insure_put stores it and answers the premium), pays the
 * premium with transport beans from the fund account kept by FundPaths (10 beans = 1 元, after the
 * pay password), and then reads the policy. The premium is worked out here from the server's
 * rates below; no outside insurer is asked.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.param;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InsurePaths {

	/** The published goods (GoodsPaths): the record's id is the bill number. */
	static final String GOODS = GoodsPaths.GOODS;
	/**
	 * One per bill: the form as insure_put posts it (under the names insure_get answers), the
	 * insured persons, the premiums, status "0" unpaid / "1" paid, and once paid the policy number.
	 */
	static final String INSURANCE = "insurance";

	/** Cargo premium: this share of the sum insured (万分之三). */
	static final BigDecimal CARGO_RATE = new BigDecimal("0.0003");
	/** Accident premium of one insured person: this share of the person's coverage. */
	static final BigDecimal ACCIDENT_RATE = new BigDecimal("0.0002");
	/** The accident coverages the form offers (5万, 10万). */
	static final String[] COVERAGES = { "50000", "100000" };

	static void register(BackendServer server) {

		// 货源列表 (/openapi2/getgoodslist/, served by GoodsPaths): type 9 = my dealt goods not
		// insured yet (CanBugInsureGoodListFragment), type 10 = my insured goods
		// (AlreadyBugInsureGoodListFragment); "my" = as the shipper or the truck owner.
		GoodsPaths.listType("9", (s, g, me, p) -> party(g, me) && dealt(g) && !"1".equals(param(g, "is_ins")));
		GoodsPaths.listType("10", (s, g, me, p) -> party(g, me) && "1".equals(param(g, "is_ins")));

		// 投保前校验 (InsuranceClauseActivity): billno
		server.onUser("/openapi2/verifyAreaInsure/", (p, s) -> {
			Map<String, Object> g = goods(s, p);
			String refused = refusal(s, p, g);
			if (refused != null) {
				return fail(refused);
			}
			if (param(g, "begincity").trim().length() == 0 || param(g, "endcity").trim().length() == 0) {
				return fail("运单的起止地不全，暂不能投保");
			}
			return done("该运单可以投保");
		});

		// 投保信息 (InsuranceInfosActivity): billno. bill, user and insurance are JSON texts,
		// isaccident "0" when nothing is filled yet, "1" with the insured persons under data, "2"
		// when the form was sent without accident insurance.
		server.onUser("/openapi2/insure_get/", (p, s) -> {
			Map<String, Object> g = goods(s, p);
			String refused = refusal(s, p, g);
			if (refused != null) {
				return fail(refused);
			}
			Map<String, Object> ins = s.store().first(INSURANCE, "billno", param(g, "id"));
			Map<String, Object> bill = new LinkedHashMap<String, Object>();
			bill.put("billno", param(g, "id"));
			for (String k : new String[] { "transtype", "goodstype", "beginunit", "begincity", "begincounty",
					"endunit", "endcity", "endcounty" }) {
				bill.put(k, param(g, k));
			}
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			Map<String, Object> insurance = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			String isaccident = "0";
			if (ins == null) {
				Map<String, Object> me = s.user(p);
				user.put("name", param(me, "name"));
				user.put("cardno", param(me, "cardno"));
				user.put("user_mobileno", param(me, "mobileno"));
				user.put("email", param(me, "email"));
				user.put("platenumber", param(me, "platenumber"));
			} else {
				user.put("name", param(ins, "username"));
				user.put("cardno", param(ins, "cardno"));
				user.put("user_mobileno", param(ins, "phone"));
				user.put("email", param(ins, "email"));
				user.put("platenumber", param(ins, "platenumber"));
				for (String k : new String[] { "numberofpeople", "drivingyears1", "drivingyears2", "consigneename",
						"consigneeaddress", "cargovalue", "boxesofgoods", "piecesofgoods", "assemblytype",
						"isinvoiceprice", "iswithtax" }) {
					insurance.put(k, param(ins, k));
				}
				isaccident = "1".equals(param(ins, "isaccident")) ? "1" : "2";
				for (Map<String, Object> person : persons(ins)) {
					Map<String, Object> d = new LinkedHashMap<String, Object>(person);
					d.put("suminsured", param(ins, "coverage"));
					data.add(d);
				}
			}
			Map<String, Object> r = ok();
			r.put("bill", JSON.toJSONString(bill));
			r.put("user", JSON.toJSONString(user));
			r.put("insurance", JSON.toJSONString(insurance));
			r.put("isaccident", isaccident);
			r.put("data", data);
			return r;
		});

		// 提交投保信息并计算保费 (InsuranceInfosActivity.calculate): the form; a form sent again
		// before payment replaces the earlier one.
		server.onUser("/openapi2/insure_put/", (p, s) -> {
			Map<String, Object> g = goods(s, p);
			String refused = refusal(s, p, g);
			if (refused != null) {
				return fail(refused);
			}
			String missing = missing(p);
			if (missing != null) {
				return fail(missing);
			}
			BigDecimal value = amount(param(p, "premium"));
			if (value == null) {
				return fail("请输入正确的保险金额");
			}
			boolean accident = "1".equals(param(p, "isaccident"));
			String coverage = param(p, "coverage");
			if (accident && !coverage.equals(COVERAGES[0]) && !coverage.equals(COVERAGES[1])) {
				return fail("请选择意外险保额");
			}
			Map<String, Object> ins = new LinkedHashMap<String, Object>();
			ins.put("billno", param(g, "id"));
			ins.put("userid", param(s.user(p), "id"));
			for (String k : new String[] { "username", "cardno", "phone", "email", "carmobile", "carlength", "cartype",
					"loadcapacity", "platenumber", "is_navigation", "drivingyears1", "drivingyears2", "transtype",
					"goodstype", "beginunit", "begincity", "begincounty", "endunit", "endcity", "endcounty",
					"consigneename", "estimateddeparturetime", "estimatedarrivaltime", "assemblytype" }) {
				ins.put(k, param(p, k).trim());
			}
			ins.put("numberofpeople", param(p, "driverCount"));
			ins.put("consigneeaddress", param(p, "consigneeAddress").trim());
			ins.put("cargovalue", value.toPlainString());
			ins.put("boxesofgoods", param(p, "goodsContainerCount"));
			ins.put("piecesofgoods", param(p, "goodsPieceCount"));
			ins.put("isinvoiceprice", param(p, "isInvoicePrice"));
			ins.put("iswithtax", param(p, "isTaxIncluded"));
			ins.put("isaccident", accident ? "1" : "0");
			List<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
			for (int i = 1; accident && i <= 2; i++) {
				String name = param(p, "driverName" + i).trim();
				if (name.length() > 0) {
					Map<String, Object> person = new LinkedHashMap<String, Object>();
					person.put("name", name);
					person.put("idcardno", param(p, "driverIdCardNo" + i).trim());
					person.put("mobile", param(p, "driverPhone" + i).trim());
					person.put("email", param(p, "driverEmail" + i).trim());
					persons.add(person);
				}
			}
			ins.put("coverage", accident ? coverage : "0");
			ins.put("persons", persons);
			BigDecimal cargo = premium(value, CARGO_RATE);
			BigDecimal each = accident ? premium(new BigDecimal(coverage), ACCIDENT_RATE) : BigDecimal.ZERO;
			BigDecimal total = cargo.add(each.multiply(new BigDecimal(persons.size())));
			ins.put("premium", text(cargo));
			ins.put("person_premium", text(each));
			ins.put("premium_money", text(total));
			ins.put("status", "0");
			s.store().delete(INSURANCE, i -> param(i, "billno").equals(param(g, "id")));
			s.store().insert(INSURANCE, ins);

			Map<String, Object> r = ok();
			r.put("resmsg", "保费计算成功");
			r.put("premium", text(cargo));
			r.put("premium_money", text(total));
			r.put("ins_nums", String.valueOf(persons.size()));
			r.put("ins_coverage", accident ? coverage : "0");
			r.put("ins_coverage_pel", text(each));
			String str = "货物险" + text(cargo) + "元";
			if (!persons.isEmpty()) {
				str += " + 意外险" + persons.size() + "人×" + text(each) + "元";
			}
			r.put("ins_money_str", str + " = " + text(total) + "元");
			return r;
		});

		// 支付页 (InsurancePayActivity): billno. bean = the user's transport beans, money = the
		// premium to pay; resid -2 when the beans don't cover it (the app offers to buy beans).
		server.onUser("/openapi2/insurancePayHtml/", (p, s) -> {
			Map<String, Object> ins = unpaid(s, p);
			if (ins == null) {
				return fail(paidOrMissing(s, p));
			}
			Map<String, Object> a = FundPaths.account(s, p);
			BigDecimal have = new BigDecimal(param(a, "beans"));
			BigDecimal need = beansFor(ins);
			Map<String, Object> r = ok();
			if (have.compareTo(need) < 0) {
				r.put("resid", "-2");
				r.put("resmsg", "运费豆不足：本次需" + need.toPlainString() + "个，您有" + have.toPlainString() + "个");
			}
			r.put("bean", have.toPlainString());
			r.put("money", param(ins, "premium_money"));
			r.put("paypwdisnull", param(a, "paypassword").length() == 0 ? "true" : "false");
			return r;
		});

		// 确认支付 (InsurancePayActivity.affirm): billno, paypassword (MD5). Takes the beans,
		// writes the account record and issues the policy, answered as insurance_look_info does.
		server.onUser("/openapi2/insure_yes/", (p, s) -> {
			Map<String, Object> ins = unpaid(s, p);
			if (ins == null) {
				return fail(paidOrMissing(s, p));
			}
			Map<String, Object> a = FundPaths.account(s, p);
			BigDecimal need = beansFor(ins);
			Map<String, Object> refused = FundPaths.refuse(a, p, need, "beans", "运费豆不足，请先充值");
			if (refused != null) {
				return refused;
			}
			a.put("beans", new BigDecimal(param(a, "beans")).subtract(need).toPlainString());
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String policy = "BX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ String.format("%06d", Integer.parseInt(param(ins, "id")));
			ins.put("status", "1");
			ins.put("insurance_billno", policy);
			ins.put("paytime", now);
			Map<String, Object> g = s.store().get(GOODS, param(ins, "billno"));
			if (g != null) {
				g.put("is_ins", "1");
			}
			FundPaths.flow(s, a, "8", "购买保险", BigDecimal.ZERO, need.toPlainString(), "成功",
					"运单号" + param(ins, "billno") + "，保费" + param(ins, "premium_money") + "元", "").put("flow_orderno", policy);
			Map<String, Object> r = policy(ins);
			r.put("resmsg", "投保成功");
			return r;
		});

		// 保单详情 (InsuranceResultActivity): billno of an insured bill
		server.onUser("/openapi2/insurance_look_info/", (p, s) -> {
			final String billno = param(p, "billno");
			final String userid = param(s.user(p), "id");
			List<Map<String, Object>> found = s.store().find(INSURANCE, i -> billno.equals(param(i, "billno"))
					&& "1".equals(param(i, "status")));
			if (found.isEmpty()) {
				return fail("该运单还未投保");
			}
			Map<String, Object> g = s.store().get(GOODS, billno);
			if (!userid.equals(param(found.get(0), "userid")) && !party(g, userid)) {
				return fail("您无权查看该保单");
			}
			return policy(found.get(0));
		});
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> goods(BackendServer s, Map<String, Object> p) {
		String billno = param(p, "billno");
		return billno.length() == 0 ? null : s.store().get(GOODS, billno);
	}

	/** Why the user can't insure the bill, or null when they may. */
	private static String refusal(BackendServer s, Map<String, Object> p, Map<String, Object> g) {
		if (g == null) {
			return "运单不存在";
		}
		if (!party(g, param(s.user(p), "id"))) {
			return "只有货主或承运车主可以为该运单投保";
		}
		if (!dealt(g)) {
			return "运单成交后才能投保";
		}
		Map<String, Object> ins = s.store().first(INSURANCE, "billno", param(g, "id"));
		if (ins != null && "1".equals(param(ins, "status"))) {
			return "该运单已投保";
		}
		return null;
	}

	/** The shipper or the truck owner the bill was dealt to. */
	static boolean party(Map<String, Object> g, String userid) {
		return g != null && userid.length() > 0
				&& (userid.equals(param(g, "userid")) || userid.equals(param(g, "touserid")));
	}

	/** The bill has been dealt to a truck. */
	static boolean dealt(Map<String, Object> g) {
		return GoodsPaths.DEALT.equals(param(g, "billstatus")) && param(g, "touserid").length() > 0;
	}

	/** The first required field of the form that is blank (the app's own message), or null. */
	private static String missing(Map<String, Object> p) {
		String[][] required = { { "username", "请先填写车主姓名" }, { "cardno", "请先填写车主身份证号" },
				{ "phone", "请先填写车主联系电话" }, { "carmobile", "请先填写随车电话" }, { "cartype", "请先选择车辆信息" },
				{ "platenumber", "请先填写车牌号" }, { "consigneename", "请先填写收货人姓名" },
				{ "consigneeAddress", "请先填写收货地址" }, { "premium", "请输入保险金额" },
				{ "driverCount", "请先选择跟车人数" }, { "drivingyears1", "请先填写司机驾龄" } };
		for (String[] r : required) {
			if (param(p, r[0]).trim().length() == 0) {
				return r[1];
			}
		}
		if (!date(param(p, "estimateddeparturetime"))) {
			return "请先选择起运日期";
		}
		if (param(p, "goodsContainerCount").trim().length() == 0 && param(p, "goodsPieceCount").trim().length() == 0) {
			return "请先填写货物数量";
		}
		if ("1".equals(param(p, "isaccident")) && param(p, "driverName1").trim().length() == 0) {
			return "请先填写个人保险姓名";
		}
		return null;
	}

	private static boolean date(String text) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		try {
			f.parse(text.trim());
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/** The user's unpaid insurance of the posted bill, or null. */
	private static Map<String, Object> unpaid(BackendServer s, Map<String, Object> p) {
		final String billno = param(p, "billno");
		final String userid = param(s.user(p), "id");
		List<Map<String, Object>> found = s.store().find(INSURANCE, i -> billno.equals(param(i, "billno"))
				&& userid.equals(param(i, "userid")) && "0".equals(param(i, "status")));
		return found.isEmpty() ? null : found.get(0);
	}

	private static String paidOrMissing(BackendServer s, Map<String, Object> p) {
		Map<String, Object> ins = s.store().first(INSURANCE, "billno", param(p, "billno"));
		return ins != null && "1".equals(param(ins, "status")) ? "该运单已投保" : "请先填写投保信息";
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> persons(Map<String, Object> ins) {
		Object l = ins.get("persons");
		return l instanceof List ? (List<Map<String, Object>>) l : new ArrayList<Map<String, Object>>();
	}

	/** The policy as insure_yes and insurance_look_info answer it. */
	private static Map<String, Object> policy(Map<String, Object> ins) {
		Map<String, Object> r = ok();
		String policy = param(ins, "insurance_billno");
		r.put("insurance_billno", policy);
		r.put("insurance_starttime", param(ins, "estimateddeparturetime"));
		r.put("c_suminsured", param(ins, "cargovalue"));
		r.put("premium", param(ins, "premium"));
		r.put("sum_money", param(ins, "premium_money"));
		List<Map<String, Object>> pel = new ArrayList<Map<String, Object>>();
		int n = 0;
		for (Map<String, Object> person : persons(ins)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("insurance_starttime", param(ins, "estimateddeparturetime"));
			m.put("insurance_billno", policy + "-" + (++n));
			m.put("name", param(person, "name"));
			m.put("idcardno", param(person, "idcardno"));
			m.put("c_suminsured", param(ins, "coverage"));
			m.put("premium", param(ins, "person_premium"));
			pel.add(m);
		}
		r.put("pel", pel);
		return r;
	}

	/** A positive amount with at most two decimals, else null. */
	private static BigDecimal amount(String text) {
		if (!text.trim().matches("\\d+(\\.\\d{1,2})?")) {
			return null;
		}
		BigDecimal x = new BigDecimal(text.trim());
		return x.signum() > 0 ? x : null;
	}

	/** amount × rate, rounded up to the 角 (so that it is a whole number of beans). */
	private static BigDecimal premium(BigDecimal amount, BigDecimal rate) {
		return amount.multiply(rate).setScale(1, RoundingMode.UP);
	}

	/** The beans that pay the insurance's premium (10 beans = 1 元). */
	private static BigDecimal beansFor(Map<String, Object> ins) {
		return new BigDecimal(param(ins, "premium_money")).divide(FundPaths.BEAN_PRICE).setScale(0, RoundingMode.UP);
	}

	private static String text(BigDecimal x) {
		return x.setScale(2).toPlainString();
	}
}
