/*
 * Stand-in for the app's own backend, which can't be had: goods (货源) and the orders made from
 * them. A shipper publishes goods (the record's id is the bill number the app shows and posts as
 * billno); truck owners take the order with their price; the shipper deals it to one of them,
 * optionally after filling an electronic waybill that the truck owner confirms; the truck owner
 * starts shipping, the shipper confirms receipt, pays the freight from the fund account kept by
 * FundPaths, and both sides rate each other (the ratings go to TrendsPaths' table, which lists
 * them). The pay protocol and the waybill contract are the operator's pages: the stand-in serves
 * one plain page for each under /files/.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class GoodsPaths {

	/**
	 * Published goods, as /openapi2/addgoodslist/ posts them, with the places split into unit (省),
	 * city and county, and the order's state: billstatus 待成交 / 已成交 / 已取消, delete_key "0" or
	 * "2" (cancelled by the shipper), touserid (the truck owner it was dealt to), deal_time,
	 * shipping_time, driver_id, vehicle_id, verify_time, is_ins (set by InsurePaths).
	 */
	static final String GOODS = "goods";
	/** Truck owners who took an order: {billno, userid, car_money, unit, addtime}. */
	static final String TAKERS = "goods_takers";
	/**
	 * Electronic waybills: {billno, userid (shipper), car_userid, start_detailaddr, end_detailaddr,
	 * goods_detaildesc, reach_date, shipping_charge, receiver_name, receiver_mobileno, addtime,
	 * car_confirmresult "0"/"1", confirm_time}.
	 */
	static final String WAYBILLS = "electronic_bills";
	/** A car team's drivers {userid (owner), driver_name, driver_mobileno} and vehicles {userid, vehicle_no}. */
	static final String DRIVERS = "cararmy_drivers";
	static final String VEHICLES = "cararmy_vehicles";

	static final String WAITING = "待成交";
	static final String DEALT = "已成交";
	static final String CANCELLED = "已取消";
	static final String NOT_DEALT = "未成交";

	/** The operator's pages the app opens in a web view (ApiConfig.protocolUrl, ApiConfig.baseUrl). */
	public static final String PROTOCOL_PAGE = "pay_protocol.html";
	public static final String CONTRACT_PAGE = "electronic_bill_contract.html";

	/** Which goods a getgoodslist type lists, for the asking user. */
	public interface ListType {
		boolean lists(BackendServer s, Map<String, Object> goods, String userid, Map<String, Object> params);
	}

	private static final Map<String, ListType> LIST_TYPES = new ConcurrentHashMap<String, ListType>();

	/** Lets another area's paths add a type to /openapi2/getgoodslist/ (one handler serves all types). */
	public static void listType(String type, ListType t) {
		LIST_TYPES.put(type, t);
	}

	static void register(BackendServer server) {
		server.putFile(PROTOCOL_PAGE, "text/html; charset=utf-8", page("运费支付协议",
				"货主通过平台向车主支付运费，款项从货主的资金账户余额转入车主的资金账户。",
				"支付前请核对运单号、收款车主和金额；支付需输入支付密码，支付成功后不能撤回。",
				"运费纠纷由货主与车主协商解决，平台可提供运单和支付记录。"));
		server.putFile(CONTRACT_PAGE, "text/html; charset=utf-8", page("电子运单合同",
				"托运人（货主）委托承运人（车主）按电子运单所列起运地、到达地、货物和约定到达日期承运货物。",
				"承运人确认电子运单后开始运输，应按时、完好地将货物交付收货人；托运人确认收货后支付运单所列运费。",
				"货物在运输途中灭失、短少或损坏的，由承运人按实际损失赔偿，已投保的按保险条款理赔。"));

		listType("1", (s, g, me, p) -> me.equals(param(g, "userid")));
		listType("2", (s, g, me, p) -> me.equals(param(g, "touserid")) || taker(s, param(g, "id"), me) != null);

		// 发布货源 (DeliverGoodsActivity): goodstype, begincity/endcity as "省.市.区", car need,
		// weight, volume, price, endmobile, remark, addresses, lng/lat, rand_key; type 1 new,
		// type 3 publishes the bill billno again (new content and time, same number).
		server.onUser("/openapi2/addgoodslist/", (p, s) -> {
			String goodstype = param(p, "goodstype").trim();
			if (goodstype.length() == 0) {
				return fail("请先输入货物名称");
			}
			if (goodstype.length() > 40) {
				return fail("货物名称长度不能超过40位");
			}
			String[] begin = place(param(p, "begincity"));
			if (begin == null) {
				return fail("请先选择出发地");
			}
			String[] end = place(param(p, "endcity"));
			if (end == null) {
				return fail("请先选择到达地");
			}
			String endmobile = param(p, "endmobile").trim();
			if (endmobile.length() > 0 && !endmobile.matches("1\\d{10}")) {
				return fail("输入收货电话有误");
			}
			for (String[] n : new String[][] { { "totaltone", "货物重量请输入数字" }, { "volume", "货物体积请输入数字" },
					{ "carriage", "价格请输入数字" } }) {
				String v = param(p, n[0]).trim();
				// "-1" is this server's own 面议 marker, which the re-publish form sends back
				if (v.length() > 0 && !v.matches("\\d+(\\.\\d+)?") && !("carriage".equals(n[0]) && "-1".equals(v))) {
					return fail(n[1]);
				}
			}
			Map<String, Object> g = toPublish(s, p, GOODS, "billno");
			if (g == null) {
				return fail("货源不存在");
			}
			if (!"3".equals(param(p, "type")) && param(g, "pubtime").length() > 0) {
				// the same screen sent it twice: it is published once
				return published(g);
			}
			if (DEALT.equals(param(g, "billstatus"))) {
				return fail("该货源已成交，不能重新发布");
			}
			g.putIfAbsent("touserid", "");
			g.putIfAbsent("is_ins", "0");
			g.put("goodstype", goodstype);
			for (String k : new String[] { "cartype", "carlength", "lenghtunit", "caramount", "weight", "carriageunit",
					"remark", "lng", "lat", "get_addr", "put_addr" }) {
				g.put(k, param(p, k).trim());
			}
			g.put("beginunit", begin[0]);
			g.put("begincity", begin[1]);
			g.put("begincounty", begin[2]);
			g.put("endunit", end[0]);
			g.put("endcity", end[1]);
			g.put("endcounty", end[2]);
			g.put("totaltone", number(param(p, "totaltone")));
			g.put("volume", number(param(p, "volume")));
			String carriage = param(p, "carriage").trim();
			g.put("carriage", carriage.length() > 0 ? carriage : "面议".equals(param(p, "carriageunit")) ? "-1" : "0");
			g.put("endmobile", endmobile);
			g.put("fen_userid", p.containsKey("fen_userid") ? p.get("fen_userid") : new ArrayList<Object>());
			g.put("pubtime", now());
			g.put("billstatus", WAITING);
			g.put("delete_key", "0");
			Notices.goods(s, g);
			return published(g);
		});

		// 货源列表 (MyReleaseGoodListFragment type 1: my goods; MyBookingGoodListFragment type 2:
		// goods I took or that were dealt to me; other areas add types with listType): pageindex
		// (page number), pagesize; newest first, under "data".
		server.onUser("/openapi2/getgoodslist/", (p, s) -> {
			final String me = param(p, "userid");
			final ListType type = LIST_TYPES.get(param(p, "type"));
			if (type == null) {
				return fail("不支持的货源列表");
			}
			List<Map<String, Object>> all = s.store().find(GOODS, g -> type.lists(s, g, me, p));
			Collections.reverse(all);
			int size = Math.max(1, BackendServer.number(param(p, "pagesize"), 10));
			int from = BackendServer.number(param(p, "pageindex"), 0) * size;
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = from; i < all.size() && i < from + size; i++) {
				Map<String, Object> row = bill(s, all.get(i), me);
				row.put("distance", distance(param(all.get(i), "lng"), param(all.get(i), "lat"), param(p, "lng"), param(p, "lat")));
				data.add(row);
			}
			return ok(data);
		});

		// 货源详情 (MyGoodsDetaillActivity, MyOrderGoodsDetailActivity, GoodsDetaillActivity,
		// NewMyOrderGoodsDetailActivity): billno, lng/lat of the asking user. Fields at the top
		// level; the truck owners who took it under car_persons. resid 2 when it was cancelled.
		server.onUser("/openapi2/getgoodsdetail/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			if (g == null) {
				return fail("货源不存在");
			}
			if (CANCELLED.equals(param(g, "billstatus"))) {
				Map<String, Object> r = fail("该货源已被货主取消");
				r.put("resid", "2");
				return r;
			}
			Map<String, Object> r = ok();
			r.putAll(detail(s, g, param(p, "userid"), param(p, "lng"), param(p, "lat")));
			return r;
		});

		// 取消货源 (MyGoodsDetaillActivity, GoodsDetaillActivity): billno; only the shipper, only
		// before it is dealt.
		server.onUser("/openapi2/bill_cancel/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String refused = ownerRefusal(g, param(p, "userid"));
			if (refused != null) {
				return fail(refused);
			}
			if (DEALT.equals(param(g, "billstatus"))) {
				return fail("该货源已成交，不能取消");
			}
			g.put("billstatus", CANCELLED);
			g.put("delete_key", "2");
			g.put("cancel_time", now());
			for (Map<String, Object> x : s.store().find(TAKERS, x -> param(g, "id").equals(param(x, "billno")))) {
				Notices.order(param(x, "userid"), "bill_cancel", "货主取消了货源：" + Notices.goodsText(g), param(g, "id"));
			}
			return done("货源已取消");
		});

		// 接单 (MyOrderGoodsDetailActivity, NewMyOrderGoodsDetailActivity, NearGoodsListActivity):
		// billno, car_money (the truck owner's price), unit. Answers the shipper's mobileno.
		server.onUser("/openapi2/singlebill_dis_user_mobile/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String me = param(p, "userid");
			if (g == null || CANCELLED.equals(param(g, "billstatus"))) {
				return fail("该货源已取消");
			}
			if (me.equals(param(g, "userid"))) {
				return fail("不能接自己发布的货源");
			}
			if (DEALT.equals(param(g, "billstatus"))) {
				return fail("该货源已成交");
			}
			String money = param(p, "car_money").trim();
			if (money.length() > 0 && !money.matches("\\d+(\\.\\d{1,2})?")) {
				return fail("输入的金额不合法");
			}
			Map<String, Object> t = taker(s, param(g, "id"), me);
			if (t == null) {
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("billno", param(g, "id"));
				v.put("userid", me);
				t = s.store().insert(TAKERS, v);
			}
			t.put("car_money", money);
			t.put("unit", param(p, "unit"));
			t.put("addtime", now());
			Notices.order(param(g, "userid"), "bill_single", who(user(s, me)) + "接了您的货源" + (money.length() > 0 ? "，报价" + money + "元" : "")
					+ "：" + Notices.goodsText(g), param(g, "id"));
			Map<String, Object> r = done("接单成功，请联系货主");
			r.put("mobileno", param(user(s, param(g, "userid")), "mobileno"));
			return r;
		});

		// 成交 (MyGoodsDetaillActivity, ElectronicWaybill): billno, car_userid, one of the truck
		// owners who took it.
		server.onUser("/openapi2/dealtocar/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String refused = ownerRefusal(g, param(p, "userid"));
			if (refused != null) {
				return fail(refused);
			}
			if (CANCELLED.equals(param(g, "billstatus"))) {
				return fail("该货源已取消");
			}
			if (DEALT.equals(param(g, "billstatus"))) {
				return fail("该货源已成交");
			}
			String car = param(p, "car_userid");
			if (taker(s, param(g, "id"), car) == null) {
				return fail("该车主没有接单");
			}
			g.put("touserid", car);
			g.put("deal_time", now());
			g.put("billstatus", DEALT);
			Notices.order(car, "bill_commit", who(user(s, param(g, "userid"))) + "与您成交了货源：" + Notices.goodsText(g), param(g, "id"));
			return done("已成交");
		});

		// 开始运输 (MyOrderGoodsDetailActivity; NewMyOrderGoodsDetailActivity with driver_id,
		// vehicle_id of the car team and lng/lat): only the truck owner it was dealt to.
		server.onUser("/openapi2/startshiping/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String me = param(p, "userid");
			if (g == null || !me.equals(param(g, "touserid"))) {
				return fail("只有成交的车主才能开始运输");
			}
			if (param(g, "shipping_time").length() > 0) {
				return fail("已经开始运输");
			}
			Map<String, Object> w = waybill(s, param(g, "id"), me);
			if (w != null && !"1".equals(param(w, "car_confirmresult"))) {
				return fail("请先确认电子运单");
			}
			String driver = param(p, "driver_id");
			String vehicle = param(p, "vehicle_id");
			if (driver.length() > 0 && !team(s, DRIVERS, driver, me)) {
				return fail("司机不在您的车队中");
			}
			if (vehicle.length() > 0 && !team(s, VEHICLES, vehicle, me)) {
				return fail("车辆不在您的车队中");
			}
			g.put("driver_id", driver);
			g.put("vehicle_id", vehicle);
			g.put("shipping_lng", param(p, "lng"));
			g.put("shipping_lat", param(p, "lat"));
			g.put("shipping_time", now());
			return done("已开始运输");
		});

		// 确认收货 (OrderDynamicStatusActivity, GoodsDetaillActivity): billno; only the shipper,
		// after shipping. AlertDialog_new posts display_protocol=0 without a billno: the shipper
		// no longer wants the pay protocol shown.
		server.onUser("/openapi2/verify_bill/", (p, s) -> {
			if (p.containsKey("display_protocol") && param(p, "billno").length() == 0) {
				s.user(p).put("display_protocol", "0".equals(param(p, "display_protocol")) ? "0" : "1");
				return done("设置成功");
			}
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String refused = ownerRefusal(g, param(p, "userid"));
			if (refused != null) {
				return fail(refused);
			}
			if (param(g, "shipping_time").length() == 0) {
				return fail("车主还未开始运输，不能确认收货");
			}
			if (param(g, "verify_time").length() > 0) {
				return fail("您已确认收货");
			}
			g.put("verify_time", now());
			return done("确认收货成功");
		});

		// 评价 (EvaluationActivity, GoodsDetaillActivity roles "bill": the shipper rates the truck
		// owner; NewMyOrderGoodsDetailActivity roles "car": the truck owner rates the shipper):
		// billno, roles, content, star, assessment (1 好评, 0 差评). After receipt, once each.
		server.onUser("/openapi2/bill_assessment/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String me = param(p, "userid");
			String roles = param(p, "roles");
			if (g == null) {
				return fail("货源不存在");
			}
			String to;
			if ("bill".equals(roles) && me.equals(param(g, "userid"))) {
				to = param(g, "touserid");
			} else if ("car".equals(roles) && me.equals(param(g, "touserid"))) {
				to = param(g, "userid");
			} else {
				return fail("您不能评价该运单");
			}
			if (param(g, "verify_time").length() == 0) {
				return fail("货主确认收货后才能评价");
			}
			if (rating(s, param(g, "id"), me) != null) {
				return fail("您已评价过该运单");
			}
			String assessment = param(p, "assessment");
			if (!"0".equals(assessment) && !"1".equals(assessment)) {
				return fail("请先选择是差评还是好评");
			}
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("billno", param(g, "id"));
			a.put("roles", roles);
			a.put("userid", me);
			a.put("to_userid", to);
			a.put("content", param(p, "content").trim());
			a.put("star", param(p, "star"));
			a.put("assessment", assessment);
			a.put("addtime", now());
			s.store().insert(TrendsPaths.ASSESSMENTS, a);
			return done("评价成功");
		});

		// 运单动态 (OrderDynamicStatusActivity): billno. The times at the top level; data is the
		// timeline, one "time text" line per step, as a JSON array text.
		server.onUser("/openapi2/bill_dynamic/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String me = param(p, "userid");
			if (g == null || !party(s, g, me)) {
				return fail("货源不存在");
			}
			String id = param(g, "id");
			Map<String, Object> car = user(s, param(g, "touserid"));
			Map<String, Object> w = waybill(s, id, param(g, "touserid"));
			List<String> steps = new ArrayList<String>();
			steps.add(minutes(param(g, "pubtime")) + " 货主发布货源");
			for (Map<String, Object> t : s.store().find(TAKERS, t -> id.equals(param(t, "billno")))) {
				steps.add(minutes(param(t, "addtime")) + " " + who(user(s, param(t, "userid"))) + "接单");
			}
			if (param(g, "deal_time").length() > 0) {
				steps.add(minutes(param(g, "deal_time")) + " 货主与" + who(car) + "成交");
			}
			if (w != null && "1".equals(param(w, "car_confirmresult"))) {
				steps.add(minutes(param(w, "confirm_time")) + " 车主确认电子运单");
			}
			if (param(g, "shipping_time").length() > 0) {
				steps.add(minutes(param(g, "shipping_time")) + " 车主开始运输");
			}
			if (param(g, "verify_time").length() > 0) {
				steps.add(minutes(param(g, "verify_time")) + " 货主确认收货");
			}
			Map<String, Object> paid = payment(s, g);
			if (paid != null) {
				steps.add(minutes(param(paid, "finish_time")) + " 货主支付运费" + param(paid, "amounts").replace("-", "") + "元");
			}
			for (Map<String, Object> a : s.store().find(TrendsPaths.ASSESSMENTS, a -> id.equals(param(a, "billno")))) {
				steps.add(minutes(param(a, "addtime")) + ("bill".equals(param(a, "roles")) ? " 货主评价车主" : " 车主评价货主"));
			}
			Map<String, Object> r = ok();
			r.put("billstatus", param(g, "billstatus"));
			r.put("pubtime", param(g, "pubtime"));
			r.put("startarea", place(g, "begin"));
			r.put("curtime", param(g, "deal_time"));
			r.put("end_time", w == null ? "" : param(w, "reach_date"));
			r.put("shipping_time", param(g, "shipping_time"));
			r.put("verify_time", param(g, "verify_time"));
			r.put("endarea", place(g, "end"));
			r.put("is_assessment", rating(s, id, me) == null ? "0" : "1");
			r.put("data", JSON.toJSONString(steps));
			return r;
		});

		// ---------------------------------------------------------------- electronic waybill

		// 电子运单的填写内容 (PerfectGoodsInfo): billno, car_userid, electronic_bill_id ("" for a
		// new one). A new one starts from the goods and the truck owner's price.
		server.onUser("/openapi2/get_electronicbill_info/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String refused = waybillRefusal(s, g, param(p, "userid"), param(p, "car_userid"));
			if (refused != null) {
				return fail(refused);
			}
			Map<String, Object> w = s.store().get(WAYBILLS, param(p, "electronic_bill_id"));
			if (w == null) {
				w = waybill(s, param(g, "id"), param(p, "car_userid"));
			}
			Map<String, Object> r = ok();
			r.put("electronic_bill_id", w == null ? "" : param(w, "id"));
			r.put("start_date", w == null ? today() : param(w, "addtime").substring(0, 10));
			r.put("start_addr", place(g, "begin"));
			r.put("end_addr", place(g, "end"));
			if (w != null) {
				for (String k : WAYBILL_FIELDS) {
					r.put(k, param(w, k));
				}
			} else {
				r.put("start_detailaddr", param(g, "get_addr"));
				r.put("end_detailaddr", param(g, "put_addr"));
				r.put("goods_detaildesc", goodsText(g));
				r.put("reach_date", "");
				r.put("shipping_charge", param(taker(s, param(g, "id"), param(p, "car_userid")), "car_money"));
				r.put("receiver_name", "");
				r.put("receiver_mobileno", param(g, "endmobile"));
			}
			return r;
		});

		// 填写电子运单 (PerfectGoodsInfo): billno, car_userid, electronic_bill_id, the addresses,
		// goods description, reach_date, shipping_charge, receiver. Answers electronic_bill_id;
		// the truck owner has to confirm it (again).
		server.onUser("/openapi2/electronic_bill_edit/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String me = param(p, "userid");
			String car = param(p, "car_userid");
			String refused = waybillRefusal(s, g, me, car);
			if (refused != null) {
				return fail(refused);
			}
			if (param(p, "receiver_name").trim().length() == 0) {
				return fail("请填写收货人姓名");
			}
			String mobile = param(p, "receiver_mobileno").trim();
			if (mobile.length() == 0) {
				return fail("请填写收货人电话");
			}
			if (!mobile.matches("1\\d{10}")) {
				return fail("收货人电话有误");
			}
			String reach = param(p, "reach_date").trim();
			if (reach.length() == 0) {
				return fail("请选择协商的到达日期");
			}
			if (!date(reach)) {
				return fail("到达日期有误");
			}
			if (reach.compareTo(today()) < 0) {
				return fail("到达日期不能早于今天");
			}
			String charge = param(p, "shipping_charge").trim();
			if (charge.length() == 0) {
				return fail("请填写实际运费");
			}
			if (!charge.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(charge).signum() <= 0) {
				return fail("实际运费有误");
			}
			Map<String, Object> w = s.store().get(WAYBILLS, param(p, "electronic_bill_id"));
			if (w == null || !param(g, "id").equals(param(w, "billno")) || !car.equals(param(w, "car_userid"))) {
				w = waybill(s, param(g, "id"), car);
			}
			if (w == null) {
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("billno", param(g, "id"));
				v.put("userid", me);
				v.put("car_userid", car);
				v.put("addtime", now());
				w = s.store().insert(WAYBILLS, v);
			}
			for (String k : WAYBILL_FIELDS) {
				w.put(k, param(p, k).trim());
			}
			w.put("car_confirmresult", "0");
			w.put("confirm_time", "");
			Map<String, Object> r = done("电子运单已保存");
			r.put("electronic_bill_id", param(w, "id"));
			return r;
		});

		// 电子运单 (ElectronicWaybill): electronic_bill_id; the shipper or the truck owner.
		server.onUser("/openapi2/get_electronicbill_detail/", (p, s) -> {
			Map<String, Object> w = s.store().get(WAYBILLS, param(p, "electronic_bill_id"));
			String me = param(p, "userid");
			if (w == null || !me.equals(param(w, "userid")) && !me.equals(param(w, "car_userid"))) {
				return fail("电子运单不存在");
			}
			Map<String, Object> g = s.store().get(GOODS, param(w, "billno"));
			Map<String, Object> shipper = user(s, param(w, "userid"));
			Map<String, Object> car = user(s, param(w, "car_userid"));
			Map<String, Object> r = ok();
			r.put("electronic_bill_id", param(w, "id"));
			r.put("billno", param(w, "billno"));
			r.put("bill_username", param(shipper, "name"));
			r.put("bill_mobileno", param(shipper, "mobileno"));
			r.put("car_username", param(car, "name"));
			r.put("car_mobileno", param(car, "mobileno"));
			r.put("platenumber", param(car, "platenumber"));
			r.put("start_addr", place(g, "begin"));
			r.put("end_addr", place(g, "end"));
			r.put("goodstype", param(g, "goodstype"));
			r.put("goods_amount", amountText(g));
			r.put("start_date", param(w, "addtime").substring(0, 10));
			for (String k : WAYBILL_FIELDS) {
				r.put(k, param(w, k));
			}
			r.put("car_confirmresult", param(w, "car_confirmresult"));
			return r;
		});

		// 车主确认电子运单 (ElectronicWaybill): electronic_bill_id; only its truck owner.
		server.onUser("/openapi2/electronic_bill_carconfirm/", (p, s) -> {
			Map<String, Object> w = s.store().get(WAYBILLS, param(p, "electronic_bill_id"));
			if (w == null || !param(p, "userid").equals(param(w, "car_userid"))) {
				return fail("只有承运车主可以确认电子运单");
			}
			if ("1".equals(param(w, "car_confirmresult"))) {
				return fail("您已确认该电子运单");
			}
			w.put("car_confirmresult", "1");
			w.put("confirm_time", now());
			return done("电子运单已确认");
		});

		// ---------------------------------------------------------------- freight

		// 支付运费前取收款车主 (GoodsDetaillActivity): billno, car_userid. display_protocol "1"
		// until the shipper ticks the protocol box once; shipping_charge from the waybill, else
		// the truck owner's price.
		server.onUser("/openapi2/pay_getbillusers_accountmsg/", (p, s) -> {
			Map<String, Object> g = s.store().get(GOODS, param(p, "billno"));
			String refused = ownerRefusal(g, param(p, "userid"));
			if (refused != null) {
				return fail(refused);
			}
			String car = param(p, "car_userid");
			if (!DEALT.equals(param(g, "billstatus")) || !car.equals(param(g, "touserid"))) {
				return fail("该车主还未与您成交");
			}
			if (payment(s, g) != null) {
				return fail("该运单的运费已支付");
			}
			Map<String, Object> u = user(s, car);
			Map<String, Object> r = done("支付运费前请阅读并同意运费支付协议");
			r.put("car_userid", car);
			r.put("car_username", param(u, "name"));
			r.put("caruser_mobileno", param(u, "mobileno"));
			r.put("shipping_charge", charge(s, g));
			r.put("display_protocol", "0".equals(param(s.user(p), "display_protocol")) ? "0" : "1");
			return r;
		});

		// 车队的司机和车辆 (NewMyOrderGoodsDetailActivity, to choose who drives): driver and vehicle
		// arrays of the asking truck owner's team.
		server.onUser("/openapi2/cararmy_driver_vehicle_list/", (p, s) -> {
			final String me = param(p, "userid");
			List<Map<String, Object>> drivers = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : s.store().find(DRIVERS, d -> me.equals(param(d, "userid")))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("driver_id", param(d, "id"));
				m.put("driver_name", param(d, "driver_name"));
				m.put("driver_mobileno", param(d, "driver_mobileno"));
				drivers.add(m);
			}
			List<Map<String, Object>> vehicles = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : s.store().find(VEHICLES, v -> me.equals(param(v, "userid")))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("vehicle_id", param(v, "id"));
				m.put("vehicle_no", param(v, "vehicle_no"));
				vehicles.add(m);
			}
			Map<String, Object> r = ok();
			r.put("driver", drivers);
			r.put("vehicle", vehicles);
			return r;
		});
	}

	static final String[] WAYBILL_FIELDS = { "start_detailaddr", "end_detailaddr", "goods_detaildesc", "reach_date",
			"shipping_charge", "receiver_name", "receiver_mobileno" };

	// ---------------------------------------------------------------- replies

	/** A goods record as the lists show it, for the asking user. */
	static Map<String, Object> bill(BackendServer s, Map<String, Object> g, String me) {
		String id = param(g, "id");
		Map<String, Object> owner = user(s, param(g, "userid"));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("billno", id);
		r.put("userid", param(g, "userid"));
		r.put("name", param(owner, "name"));
		r.put("myrole", param(owner, "myrole"));
		r.put("face_url", param(owner, "face_url"));
		for (String k : new String[] { "goodstype", "cartype", "carlength", "lenghtunit", "caramount", "beginunit",
				"begincity", "begincounty", "endunit", "endcity", "endcounty", "totaltone", "weight", "volume",
				"carriage", "carriageunit", "endmobile", "remark", "get_addr", "put_addr", "pubtime", "billstatus",
				"delete_key", "touserid", "shipping_time", "verify_time", "is_ins" }) {
			r.put(k, param(g, k));
		}
		r.put("carcount", String.valueOf(s.store().find(TAKERS, t -> id.equals(param(t, "billno"))).size()));
		r.put("singlebill_type", taker(s, id, me) != null ? "1" : "0");
		// the road distance between the places is not known here
		r.put("transport_course", "");
		r.put("praise_times", String.valueOf(TrendsPaths.praiseTimes(s, TrendsPaths.BILL_PRAISES, "billno", id)));
		r.put("comment_times", String.valueOf(TrendsPaths.commentTimes(s, TrendsPaths.BILL_COMMENTS, "billno", id)));
		r.put("praise_type", TrendsPaths.praiseType(s, TrendsPaths.BILL_PRAISES, "billno", id, me));
		return r;
	}

	/** The detail: the list fields, the truck owners who took it, and where the asking user stands. */
	static Map<String, Object> detail(BackendServer s, Map<String, Object> g, String me, String lng, String lat) {
		final String id = param(g, "id");
		String owner = param(g, "userid");
		String to = param(g, "touserid");
		boolean dealt = DEALT.equals(param(g, "billstatus"));
		Map<String, Object> mine = taker(s, id, me);
		Map<String, Object> r = bill(s, g, me);
		// the shipper's number goes to the shipper and the truck owners who took it
		r.put("mobileno", me.equals(owner) || mine != null ? param(user(s, owner), "mobileno") : "");
		r.put("singlebill_type", mine != null ? "1" : "0");
		r.put("star_level", starLevel(s, owner));
		r.put("distance", distance(param(g, "lng"), param(g, "lat"), lng, lat));
		List<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : s.store().find(TAKERS, t -> id.equals(param(t, "billno")))) {
			Map<String, Object> u = user(s, param(t, "userid"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("userid", param(t, "userid"));
			m.put("name", param(u, "name"));
			m.put("mobileno", param(u, "mobileno"));
			m.put("face_url", param(u, "face_url"));
			m.put("car_money", param(t, "car_money"));
			m.put("addtime", param(t, "addtime"));
			m.put("confirm_status", !dealt && !CANCELLED.equals(param(g, "billstatus")) ? WAITING
					: param(t, "userid").equals(to) ? DEALT : NOT_DEALT);
			Map<String, Object> w = waybill(s, id, param(t, "userid"));
			m.put("electronic_bill_id", w == null ? "" : param(w, "id"));
			persons.add(m);
		}
		r.put("car_persons", persons);
		// the waybill the asking user sees: the shipper's with the truck owner it was dealt to,
		// a truck owner's own
		Map<String, Object> w = me.equals(owner) ? (dealt ? waybill(s, id, to) : null) : waybill(s, id, me);
		r.put("electronic_bill_id", w == null ? "" : param(w, "id"));
		r.put("car_electronicbill_confirmresult", w == null ? "" : param(w, "car_confirmresult"));
		r.put("shipping_charge", w == null ? "" : param(w, "shipping_charge"));
		r.put("carbtn_status", me.equals(owner) || mine == null ? "" : carStatus(s, g, me));
		Map<String, Object> driver = s.store().get(DRIVERS, param(g, "driver_id"));
		Map<String, Object> vehicle = s.store().get(VEHICLES, param(g, "vehicle_id"));
		r.put("driver_name", param(driver, "driver_name"));
		r.put("driver_mobileno", param(driver, "driver_mobileno"));
		r.put("vehicle_no", param(vehicle, "vehicle_no"));
		Map<String, Object> a = rating(s, id, me);
		r.put("assessment_result", param(a, "assessment"));
		r.put("assessment_content", param(a, "content"));
		r.put("assessment_car_to_bill", to.length() > 0 && rating(s, id, to) != null ? "1" : "0");
		r.put("assessment_bill_to_car", rating(s, id, owner) != null ? "1" : "0");
		r.put("is_pay", payment(s, g) != null ? "1" : "0");
		// no TMS (the logistics partner's system that hands out join codes) is joined to this stand-in
		r.put("tms_billno", "");
		r.put("tms_joincode_state", "");
		return r;
	}

	/** Where a truck owner who took the bill stands, as NewMyOrderGoodsDetailActivity shows it. */
	private static String carStatus(BackendServer s, Map<String, Object> g, String me) {
		if (!DEALT.equals(param(g, "billstatus"))) {
			return "等货主成交";
		}
		if (!me.equals(param(g, "touserid"))) {
			return "他人成交";
		}
		if (param(g, "shipping_time").length() == 0) {
			return "开始运输";
		}
		if (param(g, "verify_time").length() == 0) {
			return "等货主收货";
		}
		return rating(s, param(g, "id"), me) == null ? "评价" : "已评价";
	}

	// ---------------------------------------------------------------- helpers

	/** A field as text: "" when absent or when there is no record (m null). */
	static String param(Map<String, Object> m, String key) {
		return m == null ? "" : BackendServer.param(m, key);
	}

	private static Map<String, Object> published(Map<String, Object> g) {
		Map<String, Object> r = done("发布成功");
		r.put("billno", param(g, "id"));
		return r;
	}

	static Map<String, Object> user(BackendServer s, String userid) {
		return userid.length() == 0 ? null : s.store().get(USERS, userid);
	}

	static String who(Map<String, Object> u) {
		String name = param(u, "name");
		return name.length() > 0 ? name : param(u, "mobileno");
	}

	/**
	 * The record a publish path (addgoodslist, addcarslist) fills: with type 3 the user's own record
	 * whose id the request posts under idKey (null when he has none); else the one published before
	 * with the posted rand_key, or a new one (with no pubtime yet).
	 */
	static Map<String, Object> toPublish(BackendServer s, Map<String, Object> p, String table, String idKey) {
		final String me = param(p, "userid");
		if ("3".equals(param(p, "type"))) {
			Map<String, Object> x = s.store().get(table, param(p, idKey));
			return x != null && me.equals(param(x, "userid")) ? x : null;
		}
		final String randKey = param(p, "rand_key");
		List<Map<String, Object>> same = s.store().find(table,
				x -> randKey.length() > 0 && randKey.equals(param(x, "rand_key")) && me.equals(param(x, "userid")));
		if (!same.isEmpty()) {
			return same.get(0);
		}
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("userid", me);
		v.put("rand_key", randKey);
		return s.store().insert(table, v);
	}

	/** The truck owner's take of the bill, or null. */
	static Map<String, Object> taker(BackendServer s, final String billno, final String userid) {
		List<Map<String, Object>> found = s.store().find(TAKERS,
				t -> billno.equals(param(t, "billno")) && userid.equals(param(t, "userid")));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The waybill of the bill for that truck owner, or null. */
	static Map<String, Object> waybill(BackendServer s, final String billno, final String carUserid) {
		List<Map<String, Object>> found = s.store().find(WAYBILLS,
				w -> billno.equals(param(w, "billno")) && carUserid.equals(param(w, "car_userid")));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The rating the user left on the bill, or null. */
	private static Map<String, Object> rating(BackendServer s, final String billno, final String userid) {
		List<Map<String, Object>> found = s.store().find(TrendsPaths.ASSESSMENTS,
				a -> billno.equals(param(a, "billno")) && userid.equals(param(a, "userid")));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The freight payment of the bill in the shipper's fund records (FundPaths' pay_bill_payment), or null. */
	static Map<String, Object> payment(BackendServer s, Map<String, Object> g) {
		final String shipper = param(g, "userid");
		final String remark = "运单号" + param(g, "id");
		List<Map<String, Object>> found = s.store().find(FundPaths.FLOWS, f -> shipper.equals(param(f, "userid"))
				&& "15".equals(param(f, "flow_type")) && remark.equals(param(f, "remark")));
		return found.isEmpty() ? null : found.get(0);
	}

	/** What the shipper pays: the waybill's freight, else the truck owner's price. */
	private static String charge(BackendServer s, Map<String, Object> g) {
		Map<String, Object> w = waybill(s, param(g, "id"), param(g, "touserid"));
		if (w != null && param(w, "shipping_charge").length() > 0) {
			return param(w, "shipping_charge");
		}
		return param(taker(s, param(g, "id"), param(g, "touserid")), "car_money");
	}

	/** The shipper, a truck owner who took it, or the one it was dealt to. */
	private static boolean party(BackendServer s, Map<String, Object> g, String userid) {
		return userid.equals(param(g, "userid")) || userid.equals(param(g, "touserid"))
				|| taker(s, param(g, "id"), userid) != null;
	}

	/** Why the user may not act as the bill's shipper, or null. */
	private static String ownerRefusal(Map<String, Object> g, String userid) {
		if (g == null) {
			return "货源不存在";
		}
		if (!userid.equals(param(g, "userid"))) {
			return "只有货主可以操作该货源";
		}
		return null;
	}

	/** Why the shipper may not make a waybill for this truck owner, or null. */
	private static String waybillRefusal(BackendServer s, Map<String, Object> g, String userid, String car) {
		String refused = ownerRefusal(g, userid);
		if (refused != null) {
			return refused;
		}
		if (CANCELLED.equals(param(g, "billstatus"))) {
			return "该货源已取消";
		}
		if (taker(s, param(g, "id"), car) == null) {
			return "该车主没有接单";
		}
		if (DEALT.equals(param(g, "billstatus")) && !car.equals(param(g, "touserid"))) {
			return "该货源已与其他车主成交";
		}
		return null;
	}

	/** Whether the driver or vehicle record belongs to the truck owner's team. */
	private static boolean team(BackendServer s, String table, String id, String owner) {
		Map<String, Object> m = s.store().get(table, id);
		return m != null && owner.equals(param(m, "userid"));
	}

	/** The average star of the ratings the user received ("0" with none). */
	static String starLevel(BackendServer s, final String userid) {
		BigDecimal sum = BigDecimal.ZERO;
		int n = 0;
		for (Map<String, Object> a : s.store().find(TrendsPaths.ASSESSMENTS, a -> userid.equals(param(a, "to_userid")))) {
			String star = param(a, "star");
			if (star.matches("\\d+(\\.\\d+)?") && new BigDecimal(star).signum() > 0) {
				sum = sum.add(new BigDecimal(star));
				n++;
			}
		}
		return n == 0 ? "0" : sum.divide(new BigDecimal(n), 1, RoundingMode.HALF_UP).toPlainString();
	}

	/** Straight-line distance in metres between the two points, "" when one is unknown. */
	static String distance(String lng1, String lat1, String lng2, String lat2) {
		double[] v = new double[4];
		String[] t = { lng1, lat1, lng2, lat2 };
		for (int i = 0; i < 4; i++) {
			if (!t[i].matches("-?\\d+(\\.\\d+)?")) {
				return "";
			}
			v[i] = Double.parseDouble(t[i]);
		}
		if (v[0] == 0 && v[1] == 0 || v[2] == 0 && v[3] == 0) {
			return "";
		}
		return String.valueOf(Math.round(FriendsPaths.metres(v[1], v[0], v[3], v[2])));
	}

	/** "省.市.区" (or "省.市") as {unit, city, county}; null when blank. */
	static String[] place(String text) {
		String[] parts = text.trim().split("\\.");
		if (text.trim().length() == 0 || parts[0].trim().length() == 0) {
			return null;
		}
		String[] r = { "", "", "" };
		for (int i = 0; i < parts.length && i < 3; i++) {
			r[i] = parts[i].trim();
		}
		return r;
	}

	/** The goods' begin or end place as one text, e.g. 江苏省南京市鼓楼区. */
	static String place(Map<String, Object> g, String which) {
		return param(g, which + "unit") + param(g, which + "city") + param(g, which + "county");
	}

	static String goodsText(Map<String, Object> g) {
		String amount = amountText(g);
		return param(g, "goodstype") + (amount.length() > 0 ? " " + amount : "");
	}

	/** Weight and volume, e.g. "12吨 30立方"; "" when neither was given. */
	private static String amountText(Map<String, Object> g) {
		List<String> parts = new ArrayList<String>();
		if (nonZero(param(g, "totaltone"))) {
			parts.add(param(g, "totaltone") + param(g, "weight"));
		}
		if (nonZero(param(g, "volume"))) {
			parts.add(param(g, "volume") + "立方");
		}
		return String.join(" ", parts);
	}

	private static boolean nonZero(String v) {
		return v.matches("\\d+(\\.\\d+)?") && new BigDecimal(v).signum() != 0;
	}

	/** A posted number as stored ("0" when blank). */
	static String number(String v) {
		return v.trim().length() == 0 ? "0" : v.trim();
	}

	private static boolean date(String text) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return text.matches("\\d{4}-\\d{2}-\\d{2}") && f.parse(text) != null;
		} catch (ParseException e) {
			return false;
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" cut to minutes for the timeline. */
	private static String minutes(String time) {
		return time.length() >= 16 ? time.substring(0, 16) : time;
	}

	private static byte[] page(String title, String... paragraphs) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
				.append("</title></head><body><h3>").append(title).append("</h3>");
		for (String para : paragraphs) {
			sb.append("<p>").append(para).append("</p>");
		}
		return sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}
}
