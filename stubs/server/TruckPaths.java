/*
 * Stand-in for the app's own backend, which can't be had: trucks (车源). A truck owner publishes
 * a truck that is free to load (the record's id is the number the app shows and posts as
 * vehicleno), with where it goes, when it leaves and what truck it is; the lists show my trucks,
 * the trucks I booked, trucks near me, on a line or of a followed user; a shipper books a truck
 * for the goods he published (GoodsPaths' table); the owner cancels it. The comments and praise
 * on trucks are TrendsPaths' (car_comment_*, car_praise_*); their counts are shown here. The car
 * team's drivers and vehicles are kept in GoodsPaths' tables (GoodsPaths serves
 * cararmy_driver_vehicle_list, FriendsPaths cararmy_driver_list and cararmy_driver_edit): this
 * class sets the team's vehicles.
 */
package server;

import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.GoodsPaths.param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TruckPaths {

	/**
	 * Published trucks, as /openapi2/addcarslist/ posts them, with the places split into unit
	 * (省), city and county: {userid, rand_key, cartype, carlength, lengthunit, car_num, weight,
	 * weight_unit, volume, volume_unit, remark, runtime, lng, lat, pubtime, delete_key "0" or "2"
	 * (cancelled by the owner), cancel_time}.
	 */
	static final String CARS = "cars";
	/** Bookings of a truck: {vehicleno, userid (who booked), billno (the booker's goods), addtime}. */
	static final String RESERVES = "cars_reserves";

	static final int PAGE = 10;
	/** How far (metres) a truck may be from the asking user to be listed as near (type 5). */
	static final long NEAR_RADIUS = 100000;

	static void register(BackendServer server) {

		// 发布车源 (PublishCarsActivity): begincity/endcity as "省.市.区", cartype, carlength,
		// lengthunit, car_num, weight, weight_unit, volume, volume_unit, remark, runtime, lng/lat,
		// rand_key; type 1 new, type 3 publishes the truck vehicleno again (new content and time,
		// same number).
		server.onUser("/openapi2/addcarslist/", (p, s) -> {
			String[] begin = GoodsPaths.place(param(p, "begincity"));
			if (begin == null) {
				return fail("请先选择出发地");
			}
			String[] end = GoodsPaths.place(param(p, "endcity"));
			if (end == null) {
				return fail("请先选择到达地");
			}
			if (param(p, "cartype").trim().length() == 0 || param(p, "carlength").trim().length() == 0) {
				return fail("请先选择车辆信息");
			}
			String runtime = param(p, "runtime").trim();
			if (runtime.length() == 0 || runtime.equals(":00")) {
				return fail("您输入发车时间");
			}
			for (String[] n : new String[][] { { "weight", "载重请输入数字" }, { "volume", "体积请输入数字" } }) {
				String v = param(p, n[0]).trim();
				if (v.length() > 0 && !v.matches("\\d+(\\.\\d+)?")) {
					return fail(n[1]);
				}
			}
			Map<String, Object> c = GoodsPaths.toPublish(s, p, CARS, "vehicleno");
			if (c == null) {
				return fail("车源不存在");
			}
			if (!"3".equals(param(p, "type")) && param(c, "pubtime").length() > 0) {
				// the same screen sent it twice: it is published once
				return published(c);
			}
			for (String k : new String[] { "cartype", "carlength", "lengthunit", "car_num", "weight_unit", "volume_unit",
					"remark", "lng", "lat" }) {
				c.put(k, param(p, k).trim());
			}
			c.put("beginunit", begin[0]);
			c.put("begincity", begin[1]);
			c.put("begincounty", begin[2]);
			c.put("endunit", end[0]);
			c.put("endcity", end[1]);
			c.put("endcounty", end[2]);
			c.put("weight", GoodsPaths.number(param(p, "weight")));
			c.put("volume", GoodsPaths.number(param(p, "volume")));
			c.put("runtime", runtime);
			c.put("pubtime", now());
			c.put("delete_key", "0");
			c.put("cancel_time", "");
			Notices.truck(s, c);
			return published(c);
		});

		// 车源列表: type 1 my trucks (MyReleaseCarListFragment), 2 trucks I booked
		// (MyBookingCarListFragment), 3 trucks on a line startunit -> endunit (LongCarsActivity),
		// 4 trucks of focus_userid (SpecialFocusActivity), 5 trucks near lat/lng, nearest first
		// (NearCarsListActivity); index (rows already shown), pagesize. Newest first, under "data".
		// Cancelled trucks are listed only in 1 and 2 (delete_key "2").
		server.onUser("/openapi2/getcarslist/", (p, s) -> {
			final String me = param(p, "userid");
			final String type = param(p, "type");
			final String lng = param(p, "lng");
			final String lat = param(p, "lat");
			List<Map<String, Object>> all;
			if ("1".equals(type)) {
				all = s.store().find(CARS, c -> me.equals(param(c, "userid")));
			} else if ("2".equals(type)) {
				all = s.store().find(CARS, c -> reserve(s, param(c, "id"), me) != null);
			} else if ("3".equals(type)) {
				final String from = param(p, "startunit");
				final String to = param(p, "endunit");
				all = s.store().find(CARS, c -> live(c) && FindingPaths.in(c, "begin", from) && FindingPaths.in(c, "end", to));
			} else if ("4".equals(type)) {
				final String who = param(p, "focus_userid");
				all = s.store().find(CARS, c -> live(c) && who.length() > 0 && who.equals(param(c, "userid")));
			} else if ("5".equals(type)) {
				all = s.store().find(CARS, c -> live(c) && !me.equals(param(c, "userid")) && near(c, lng, lat));
			} else {
				return fail("不支持的车源列表");
			}
			Collections.reverse(all);
			if ("5".equals(type)) {
				Collections.sort(all, Comparator.comparingLong(c -> Long.parseLong(distance(c, lng, lat))));
			}
			int size = Math.max(1, BackendServer.number(param(p, "pagesize"), PAGE));
			int from = BackendServer.number(param(p, "index"), 0);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = from; i < all.size() && i < from + size; i++) {
				data.add(car(s, all.get(i), me, lng, lat));
			}
			return ok(data);
		});

		// 车源详情 (MyCarsDetaillActivity, MyOrdeCarsDetailActivity, ForwadMyOrdeCarsDetailActivity):
		// vehicleno, index (bookers already shown). Fields at the top level, the bookers under
		// reserve_persons; the owner's mobileno to the owner and the bookers. resid 2 when cancelled.
		server.onUser("/openapi2/getcarsdetail/", (p, s) -> {
			Map<String, Object> c = s.store().get(CARS, param(p, "vehicleno"));
			if (c == null) {
				return fail("车源不存在");
			}
			if (!live(c)) {
				Map<String, Object> r = fail("该车源已被车主取消");
				r.put("resid", "2");
				return r;
			}
			final String id = param(c, "id");
			String me = param(p, "userid");
			String owner = param(c, "userid");
			Map<String, Object> r = ok();
			r.putAll(car(s, c, me, param(p, "lng"), param(p, "lat")));
			r.put("mobileno", me.equals(owner) || reserve(s, id, me) != null ? param(GoodsPaths.user(s, owner), "mobileno") : "");
			List<Map<String, Object>> all = s.store().find(RESERVES, x -> id.equals(param(x, "vehicleno")));
			int from = BackendServer.number(param(p, "index"), 0);
			List<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
			for (int i = from; i < all.size() && i < from + PAGE; i++) {
				Map<String, Object> x = all.get(i);
				Map<String, Object> u = GoodsPaths.user(s, param(x, "userid"));
				Map<String, Object> g = s.store().get(GoodsPaths.GOODS, param(x, "billno"));
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("userid", param(x, "userid"));
				m.put("nickname", param(u, "name"));
				m.put("mobileno", param(u, "mobileno"));
				m.put("face_url", param(u, "face_url"));
				m.put("myrole", param(u, "myrole"));
				m.put("billno", param(x, "billno"));
				m.put("goodstype", param(g, "goodstype"));
				m.put("addtime", param(x, "addtime"));
				persons.add(m);
			}
			r.put("reserve_persons", persons);
			return r;
		});

		// 取消车源 (MyCarsDetaillActivity): vehicleno; only the owner.
		server.onUser("/openapi2/vehicle_cancel/", (p, s) -> {
			Map<String, Object> c = s.store().get(CARS, param(p, "vehicleno"));
			if (c == null) {
				return fail("车源不存在");
			}
			if (!param(p, "userid").equals(param(c, "userid"))) {
				return fail("只有车主可以取消该车源");
			}
			if (!live(c)) {
				return fail("该车源已取消");
			}
			c.put("delete_key", "2");
			c.put("cancel_time", now());
			for (Map<String, Object> x : s.store().find(RESERVES, x -> param(c, "id").equals(param(x, "vehicleno")))) {
				Notices.order(param(x, "userid"), "car_cancel", "车主取消了车源：" + Notices.truckText(c), param(c, "id"));
			}
			return done("车源已取消");
		});

		// 预定车源 (NearCarsListActivity, ForwadMyOrdeCarsDetailActivity): vehicleno. A shipper books
		// the truck for his goods still waiting for a truck (the newest of GoodsPaths' goods);
		// answers the truck owner's mobileno.
		server.onUser("/openapi2/reserve_vehicle_bill/", (p, s) -> {
			final String me = param(p, "userid");
			Map<String, Object> c = s.store().get(CARS, param(p, "vehicleno"));
			if (c == null || !live(c)) {
				return fail("该车源已取消");
			}
			if (me.equals(param(c, "userid"))) {
				return fail("不能预定自己发布的车源");
			}
			if (reserve(s, param(c, "id"), me) != null) {
				return fail("您已预定该车源");
			}
			List<Map<String, Object>> goods = s.store().find(GoodsPaths.GOODS,
					g -> me.equals(param(g, "userid")) && GoodsPaths.WAITING.equals(param(g, "billstatus")));
			if (goods.isEmpty()) {
				return fail("请先发布货源，再预定车源");
			}
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("vehicleno", param(c, "id"));
			v.put("userid", me);
			v.put("billno", param(goods.get(goods.size() - 1), "id"));
			v.put("addtime", now());
			s.store().insert(RESERVES, v);
			Notices.order(param(c, "userid"), "car_reserve", GoodsPaths.who(GoodsPaths.user(s, me)) + "预定了您的车源：" + Notices.truckText(c),
					param(c, "id"));
			Map<String, Object> r = done("预定成功，请联系车主");
			r.put("mobileno", param(GoodsPaths.user(s, param(c, "userid")), "mobileno"));
			return r;
		});

		// ------------------------------------------------------------ car team

		// 车队的车辆 (AddCarTeamVehicleFragment): data = [{vehicle_no}], e.g. 苏A12345; as
		// FriendsPaths' cararmy_driver_edit does for drivers, the posted vehicles become the team's
		// vehicles (a plate posted twice is kept once).
		server.onUser("/openapi2/cararmy_vehicle_edit/", (p, s) -> {
			final String me = param(p, "userid");
			List<Map<String, Object>> list = rows(p);
			if (list.isEmpty()) {
				return fail("请输入车牌号");
			}
			List<String> plates = new ArrayList<String>();
			for (Map<String, Object> v : list) {
				String no = plate(param(v, "vehicle_no"));
				if (!no.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) {
					return fail("车牌号格式有误：" + param(v, "vehicle_no"));
				}
				if (!plates.contains(no)) {
					plates.add(no);
				}
			}
			s.store().delete(GoodsPaths.VEHICLES, x -> me.equals(param(x, "userid")));
			for (String no : plates) {
				Map<String, Object> rec = new LinkedHashMap<String, Object>();
				rec.put("userid", me);
				rec.put("vehicle_no", no);
				s.store().insert(GoodsPaths.VEHICLES, rec);
			}
			return done("保存成功");
		});
	}

	// ---------------------------------------------------------------- replies

	/** A truck as the lists show it, for the asking user (lng/lat: where he is, for distance). */
	static Map<String, Object> car(BackendServer s, Map<String, Object> c, String me, String lng, String lat) {
		final String id = param(c, "id");
		Map<String, Object> owner = GoodsPaths.user(s, param(c, "userid"));
		int reserves = s.store().find(RESERVES, x -> id.equals(param(x, "vehicleno"))).size();
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("vehicleno", id);
		r.put("userid", param(c, "userid"));
		r.put("name", param(owner, "name"));
		r.put("myrole", param(owner, "myrole"));
		r.put("face_url", param(owner, "face_url"));
		for (String k : new String[] { "beginunit", "begincity", "begincounty", "endunit", "endcity", "endcounty",
				"cartype", "carlength", "lengthunit", "car_num", "weight", "weight_unit", "volume", "volume_unit",
				"remark", "runtime", "pubtime", "delete_key", "cancel_time" }) {
			r.put(k, param(c, k));
		}
		r.put("billstatus", !live(c) ? "已取消" : reserves > 0 ? "已预订" : "待预订");
		r.put("reserve_times", String.valueOf(reserves));
		r.put("reserve_type", reserve(s, id, me) != null ? "1" : "0");
		r.put("distance", distance(c, lng, lat));
		// the road distance between the places is not known here
		r.put("transport_course", "");
		r.put("praise_times", String.valueOf(TrendsPaths.praiseTimes(s, TrendsPaths.CAR_PRAISES, "vehicleno", id)));
		r.put("comment_times", String.valueOf(TrendsPaths.commentTimes(s, TrendsPaths.CAR_COMMENTS, "vehicleno", id)));
		r.put("praise_type", TrendsPaths.praiseType(s, TrendsPaths.CAR_PRAISES, "vehicleno", id, me));
		return r;
	}

	private static Map<String, Object> published(Map<String, Object> c) {
		Map<String, Object> r = done("发布成功");
		r.put("vehicleno", param(c, "id"));
		return r;
	}

	// ---------------------------------------------------------------- helpers

	private static boolean live(Map<String, Object> c) {
		return !"2".equals(param(c, "delete_key"));
	}

	/** The user's booking of the truck, or null. */
	static Map<String, Object> reserve(BackendServer s, final String vehicleno, final String userid) {
		List<Map<String, Object>> found = s.store().find(RESERVES,
				x -> vehicleno.equals(param(x, "vehicleno")) && userid.equals(param(x, "userid")));
		return found.isEmpty() ? null : found.get(0);
	}

	private static boolean near(Map<String, Object> c, String lng, String lat) {
		String d = distance(c, lng, lat);
		return d.length() > 0 && Long.parseLong(d) <= NEAR_RADIUS;
	}

	/** Straight-line distance in metres from the truck to lng/lat, "" when one is unknown. */
	private static String distance(Map<String, Object> c, String lng, String lat) {
		return GoodsPaths.distance(param(c, "lng"), param(c, "lat"), lng, lat);
	}

	/** The posted "data" array's entries (what ApiClient.postJson sends). */
	private static List<Map<String, Object>> rows(Map<String, Object> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Object data = p.get("data");
		if (data instanceof List) {
			for (Object o : (List<?>) data) {
				if (o instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) o;
					list.add(m);
				}
			}
		}
		return list;
	}

	/** A plate as kept: no spaces, letters upper case. */
	private static String plate(String no) {
		return no.replace(" ", "").trim().toUpperCase();
	}
}
