/*
 * Stand-in for the app's own backend, which can't be had: finding goods and what a truck owner
 * subscribes to (货源关注). The subscriptions are lines of goods (startunit -> endunit), lines of
 * trucks, city areas (unit, city) and fixed places on the map (a point and a range in km); each
 * list row counts the goods (GoodsPaths' table "goods") or trucks (TruckPaths' table "cars") that
 * the subscription matches now. The four goods switches (附近/长途/区域/固定, open_type 1-4, and the
 * long-distance trucks switch, open_type 5) are kept per user. The people a user follows are
 * FriendsPaths' focusset (UserPaths' table "focus"); this class lists them. The goods lists that
 * these screens open are more types of GoodsPaths' /openapi2/getgoodslist/ (added here with
 * GoodsPaths.listType): 3 on a line, 4 around a point, 5 in an area, 6 of a followed user,
 * 7 near me, 8 searched by begin and end place.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.GoodsPaths.param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FindingPaths {

	/** Goods lines: {userid, startunit, endunit, addtime}, places as "省.市.区", "省.市" or "省". */
	static final String GOODS_LINES = "custmo_goods_lines";
	/** Truck lines: {userid, startunit, endunit, addtime}. */
	static final String CAR_LINES = "custmo_car_lines";
	/** City areas: {userid, unit (省), city ("" for the whole province), addtime}. */
	static final String CITIES = "custmo_cities";
	/** Fixed places: {userid, lat, lng (bd09ll), areaname, range (km), addtime}. */
	static final String POSITIONS = "custmo_positions";
	/** Goods switches: {userid, near_switch, longdistance_switch, areaname_switch, position_switch, vehicle_longdistance_switch (open_type 5, the name goodscar/set/LongCarsActivity and FocusCarsActivity read)}. */
	static final String SWITCHES = "custmo_switches";

	/** open_type 1..5 -> the switch it sets. */
	static final String[] SWITCH_NAMES = { "near_switch", "longdistance_switch", "areaname_switch", "position_switch",
			"vehicle_longdistance_switch" };

	static final int PAGE = 10;
	/** How far (metres) goods may be from the asking user to be listed as near (type 7). */
	static final long NEAR_RADIUS = 100000;

	static void register(BackendServer server) {

		// ------------------------------------------------------------ goods lists (GoodsPaths' path)

		// 3 线路货源 (LongGoodsActivity -> NearGoodsListActivity): startunit, endunit
		GoodsPaths.listType("3", (s, g, me, p) -> live(g) && in(g, "begin", param(p, "startunit"))
				&& in(g, "end", param(p, "endunit")));
		// 4 固定位置周边货源 (FixedGoodsListActivity): lat, lng, range (km)
		GoodsPaths.listType("4", (s, g, me, p) -> live(g) && within(g, param(p, "lng"), param(p, "lat"),
				km(param(p, "range"))));
		// 5 区域货源 (AreaGoodsActivity): area_name "省.市" (or "省."): goods loaded in that area
		GoodsPaths.listType("5", (s, g, me, p) -> live(g) && param(p, "area_name").replace(".", "").length() > 0
				&& in(g, "begin", param(p, "area_name")));
		// 6 关注的人的货源 (SpecialFocusActivity): focus_userid
		GoodsPaths.listType("6", (s, g, me, p) -> live(g) && param(p, "focus_userid").length() > 0
				&& param(p, "focus_userid").equals(param(g, "userid")));
		// 7 附近货源 (NearGoodsListActivity from the main screens): lat, lng of the asking user;
		// not his own goods
		GoodsPaths.listType("7", (s, g, me, p) -> live(g) && !me.equals(param(g, "userid"))
				&& within(g, param(p, "lng"), param(p, "lat"), NEAR_RADIUS));
		// 8 查询货源 (MoreActivity -> NearGoodsListActivity, SearchGoodsListActivity):
		// search_begincity, search_endcity; a blank one matches any place
		GoodsPaths.listType("8", (s, g, me, p) -> live(g) && in(g, "begin", param(p, "search_begincity"))
				&& in(g, "end", param(p, "search_endcity")));

		// ------------------------------------------------------------ switches

		// 货源关注开关 (FocusGoodsActivity, FocusNearGoodsActivity): the user's switches, "0" off
		// and "1" on; all off until set
		server.onUser("/openapi2/get_focus_list/", (p, s) -> {
			Map<String, Object> sw = switches(s, param(p, "userid"));
			Map<String, Object> r = ok();
			for (String k : SWITCH_NAMES) {
				r.put(k, param(sw, k));
			}
			return r;
		});

		// 开关设置 (FocusGoodsActivity, FocusNearGoodsActivity): open_type 1-5, action_type 1 on / 0 off
		server.onUser("/openapi2/bill_custmo_open_set/", (p, s) -> {
			String type = param(p, "open_type");
			String action = param(p, "action_type");
			if (!type.matches("[1-5]")) {
				return fail("开关类型有误");
			}
			if (!action.matches("[01]")) {
				return fail("开关状态有误");
			}
			switches(s, param(p, "userid")).put(SWITCH_NAMES[Integer.parseInt(type) - 1], action);
			return done("1".equals(action) ? "已开启" : "已关闭");
		});

		// ------------------------------------------------------------ lines of goods and of trucks

		for (final boolean cars : new boolean[] { false, true }) {
			final String table = cars ? CAR_LINES : GOODS_LINES;
			final String prefix = cars ? "/openapi2/car_custmo_line_" : "/openapi2/bill_custmo_line_";

			// 订阅线路 (LongGoodsActivity, LongCarsActivity): startunit, endunit
			server.onUser(prefix + "add/", (p, s) -> {
				final String me = param(p, "userid");
				final String from = param(p, "startunit").trim();
				final String to = param(p, "endunit").trim();
				if (from.length() == 0) {
					return fail("请选择出发地");
				}
				if (to.length() == 0) {
					return fail("请选择目的地");
				}
				if (!s.store().find(table, x -> me.equals(param(x, "userid")) && from.equals(param(x, "startunit"))
						&& to.equals(param(x, "endunit"))).isEmpty()) {
					return fail("您已订阅该线路");
				}
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("userid", me);
				v.put("startunit", from);
				v.put("endunit", to);
				v.put("addtime", now());
				s.store().insert(table, v);
				return done("订阅成功");
			});

			// 我订阅的线路: index (rows already shown); newest first under "data", each with the
			// number of goods (or trucks) on the line as total_records
			server.onUser(prefix + "list/", (p, s) -> {
				final String me = param(p, "userid");
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> x : page(s.store().find(table, y -> me.equals(param(y, "userid"))), p)) {
					final String from = param(x, "startunit");
					final String to = param(x, "endunit");
					Map<String, Object> row = row(x, "startunit", "endunit");
					int n = cars ? s.store().find(TruckPaths.CARS, c -> carLive(c) && in(c, "begin", from) && in(c, "end", to)).size()
							: s.store().find(GoodsPaths.GOODS, g -> live(g) && in(g, "begin", from) && in(g, "end", to)).size();
					row.put("total_records", String.valueOf(n));
					data.add(row);
				}
				return ok(data);
			});

			// 删除线路: custmo_line_id; only the user's own
			server.onUser(prefix + "delete/", (p, s) -> removeOwn(s, table, param(p, "custmo_line_id"), param(p, "userid"), "线路"));
		}

		// ------------------------------------------------------------ city areas

		// 订阅区域 (AreaGoodsActivity): unit (省), city ("" for the whole province)
		server.onUser("/openapi2/bill_custmo_city_add/", (p, s) -> {
			final String me = param(p, "userid");
			final String unit = param(p, "unit").trim();
			final String city = param(p, "city").trim();
			if (unit.length() == 0) {
				return fail("请选择地区");
			}
			if (!s.store().find(CITIES, x -> me.equals(param(x, "userid")) && unit.equals(param(x, "unit"))
					&& city.equals(param(x, "city"))).isEmpty()) {
				return fail("您已订阅该地区");
			}
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("userid", me);
			v.put("unit", unit);
			v.put("city", city);
			v.put("addtime", now());
			s.store().insert(CITIES, v);
			return done("订阅成功");
		});

		// 我订阅的区域: index; newest first, total_records = goods loaded in the area
		server.onUser("/openapi2/bill_custmo_city_list/", (p, s) -> {
			final String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : page(s.store().find(CITIES, y -> me.equals(param(y, "userid"))), p)) {
				final String area = param(x, "unit") + "." + param(x, "city");
				Map<String, Object> row = row(x, "unit", "city");
				row.put("total_records", String.valueOf(s.store().find(GoodsPaths.GOODS, g -> live(g) && in(g, "begin", area)).size()));
				data.add(row);
			}
			return ok(data);
		});

		server.onUser("/openapi2/bill_custmo_city_delete/",
				(p, s) -> removeOwn(s, CITIES, param(p, "custmo_city_id"), param(p, "userid"), "地区"));

		// ------------------------------------------------------------ fixed places

		// 订阅固定位置 (AddFixedGoodsActivity): lat, lng of the place picked on the map, areaname
		// (its address), range in km
		server.onUser("/openapi2/bill_custmo_position_add/", (p, s) -> {
			String areaname = param(p, "areaname").trim();
			if (areaname.length() == 0) {
				return fail("请填写固定位置");
			}
			if (!point(param(p, "lng"), param(p, "lat"))) {
				return fail("请在地图上选择位置");
			}
			if (!param(p, "range").matches("\\d+(\\.\\d+)?") || km(param(p, "range")) <= 0) {
				return fail("范围有误");
			}
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("userid", param(p, "userid"));
			v.put("lat", param(p, "lat"));
			v.put("lng", param(p, "lng"));
			v.put("areaname", areaname);
			v.put("range", param(p, "range"));
			v.put("addtime", now());
			s.store().insert(POSITIONS, v);
			return done("添加成功");
		});

		// 我的固定位置: index; newest first, total_records = goods within the range
		server.onUser("/openapi2/bill_custmo_position_list/", (p, s) -> {
			final String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : page(s.store().find(POSITIONS, y -> me.equals(param(y, "userid"))), p)) {
				final String lng = param(x, "lng");
				final String lat = param(x, "lat");
				final long range = km(param(x, "range"));
				Map<String, Object> row = row(x, "areaname", "range", "lat", "lng");
				row.put("total_records", String.valueOf(s.store().find(GoodsPaths.GOODS, g -> live(g) && within(g, lng, lat, range)).size()));
				data.add(row);
			}
			return ok(data);
		});

		server.onUser("/openapi2/bill_custmo_position_delete/",
				(p, s) -> removeOwn(s, POSITIONS, param(p, "custmo_position_id"), param(p, "userid"), "固定位置"));

		// ------------------------------------------------------------ people followed

		// 特别关注 (SpecialFocusActivity): index; the users I follow, last followed first, with my
		// remark on each
		server.onUser("/openapi2/bill_custmo_biller_list/", (p, s) -> {
			final String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : page(s.store().find(UserPaths.FOCUS, y -> me.equals(param(y, "userid"))), p)) {
				final String who = param(f, "focus_userid");
				Map<String, Object> u = s.store().get(USERS, who);
				List<Map<String, Object>> remarks = s.store().find(UserPaths.REMARKS,
						m -> me.equals(param(m, "userid")) && who.equals(param(m, "friends_userid")));
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("userid", who);
				row.put("nickname", param(u, "name"));
				row.put("remark", remarks.isEmpty() ? "" : param(remarks.get(remarks.size() - 1), "remark"));
				row.put("mobileno", param(u, "mobileno"));
				row.put("face_url", param(u, "face_url"));
				row.put("myrole", param(u, "myrole"));
				data.add(row);
			}
			return ok(data);
		});
	}

	// ---------------------------------------------------------------- helpers

	/** The user's switches record (made, all off, on first use). */
	private static Map<String, Object> switches(BackendServer s, String userid) {
		Map<String, Object> sw = s.store().first(SWITCHES, "userid", userid);
		if (sw == null) {
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("userid", userid);
			for (String k : SWITCH_NAMES) {
				v.put(k, "0");
			}
			sw = s.store().insert(SWITCHES, v);
		}
		return sw;
	}

	/** Removes the user's own record of the table. */
	private static Map<String, Object> removeOwn(BackendServer s, String table, final String id, final String me, String what) {
		Map<String, Object> x = s.store().get(table, id);
		if (x == null || !me.equals(param(x, "userid"))) {
			return fail(what + "不存在");
		}
		s.store().delete(table, y -> id.equals(param(y, "id")));
		return done("删除成功");
	}

	/** Newest first, PAGE rows from the posted index (rows already shown). */
	private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, Object> p) {
		Collections.reverse(all);
		return BackendServer.page(all, param(p, "index"), PAGE);
	}

	/** A reply row: the record's id, addtime and the named fields. */
	private static Map<String, Object> row(Map<String, Object> x, String... fields) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("id", param(x, "id"));
		for (String k : fields) {
			r.put(k, param(x, k));
		}
		r.put("addtime", param(x, "addtime"));
		return r;
	}

	/** Goods not cancelled by the shipper. */
	private static boolean live(Map<String, Object> g) {
		return "0".equals(param(g, "delete_key"));
	}

	/** A truck not cancelled by its owner. */
	private static boolean carLive(Map<String, Object> c) {
		return !"2".equals(param(c, "delete_key"));
	}

	/**
	 * Whether the record's begin or end place (which = "begin"/"end": unit, city, county) lies in
	 * the asked place "省.市.区" / "省.市" / "省"; a blank place matches anywhere, and 全市 (the
	 * whole-city row of SearchCityActivity) any county of the city.
	 */
	static boolean in(Map<String, Object> x, String which, String asked) {
		String[] a = asked.trim().split("\\.");
		String[] have = { param(x, which + "unit"), param(x, which + "city"), param(x, which + "county") };
		for (int i = 0; i < a.length && i < 3; i++) {
			if (a[i].trim().length() > 0 && !"全市".equals(a[i].trim()) && !a[i].trim().equals(have[i])) {
				return false;
			}
		}
		return true;
	}

	/** Whether the record's point lies within metres of lng/lat. */
	static boolean within(Map<String, Object> x, String lng, String lat, long metres) {
		long d = metres(param(x, "lng"), param(x, "lat"), lng, lat);
		return d >= 0 && d <= metres;
	}

	/** A range in km as metres (0 when not a number). */
	static long km(String range) {
		return range.trim().matches("\\d+(\\.\\d+)?") ? Math.round(Double.parseDouble(range.trim()) * 1000) : 0;
	}

	private static boolean point(String lng, String lat) {
		return lng.matches("-?\\d+(\\.\\d+)?") && lat.matches("-?\\d+(\\.\\d+)?")
				&& !(Double.parseDouble(lng) == 0 && Double.parseDouble(lat) == 0);
	}

	/** Straight-line distance in metres between the two points, -1 when one is unknown. */
	private static long metres(String lng1, String lat1, String lng2, String lat2) {
		if (!point(lng1, lat1) || !point(lng2, lat2)) {
			return -1;
		}
		return Math.round(FriendsPaths.metres(Double.parseDouble(lat1), Double.parseDouble(lng1),
				Double.parseDouble(lat2), Double.parseDouble(lng2)));
	}
}
