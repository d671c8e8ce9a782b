/*
 * Stand-in for the app's own backend, which can't be had: the paths of the friends screens. Search
 * a user by mobile number, the friend list's details (GetUserInfo.getFriendList), remarks, follows,
 * letting a friend see one's position, the radar, the blacklist's details, which phone contacts are
 * registered, the friends not followed yet, the drivers of a car team imported from the phone, and
 * the groups of frequently used trucks (常用车分组) with the truck owners in them.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.param;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FriendsPaths {

	/** Friends allowed to get the user's position: {userid, friends_userid}. */
	static final String POSITION_GET = "position_get";
	/** Groups of frequently used trucks: {userid, groupname, sort}; the record's id is the group_id. */
	static final String CAR_GROUPS = "car_groups";
	/** Truck owners among the user's frequently used trucks: {userid, car_userid, group_id (0: 默认分组)}. */
	static final String MY_CARS = "my_cars";
	/** The radar finds users whose last position lies within this many metres. */
	static final double RADAR_RANGE_M = 10000;

	static void register(BackendServer server) {

		// 根据手机号搜索用户 (AddFriendsActivity): search_mobileno; the user's fields at the top level
		server.onUser("/openapi2/searchuserlist/", (p, s) -> {
			String mobile = param(p, "search_mobileno").trim();
			if (mobile.length() == 0) {
				return fail("请输入手机号");
			}
			Map<String, Object> u = s.store().first(USERS, "mobileno", mobile);
			if (u == null) {
				return fail("该用户不存在");
			}
			Map<String, Object> r = ok();
			r.putAll(person(s, u, param(p, "userid")));
			return r;
		});

		// 好友筛选 (MyApplication.getFriendList, FragmentFriends): friends_list, the chat contacts'
		// ids joined with commas; data: those that are users, with the asker's remark and whether
		// he lets them get his position (get_position)
		server.onUser("/openapi2/getfriendslist/", (p, s) -> {
			String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : users(s, param(p, "friends_list"))) {
				data.add(person(s, u, me));
			}
			return ok(data);
		});

		// 未关注的好友 (NoFocusListActivity): friends_list as above; data: those the asker does not follow
		server.onUser("/openapi2/getfriendslist_nofocus/", (p, s) -> {
			String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : users(s, param(p, "friends_list"))) {
				if (!follows(s, me, param(u, "id"))) {
					data.add(person(s, u, me));
				}
			}
			return ok(data);
		});

		// 黑名单 (BlacklistActivity): black_list, the blocked ids joined with commas
		server.onUser("/openapi2/getblacklist/", (p, s) -> {
			String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : users(s, param(p, "black_list"))) {
				data.add(person(s, u, me));
			}
			return ok(data);
		});

		// 更新好友备注 (FriendsDetailProfileActivity): friends_userid, remark; getuserinfo and the
		// friend list answer with it
		server.onUser("/openapi2/friendsremarkupdate/", (p, s) -> {
			final String me = param(p, "userid");
			final String friend = param(p, "friends_userid");
			String remark = param(p, "remark").trim();
			if (s.store().get(USERS, friend) == null) {
				return fail("用户不存在");
			}
			if (remark.length() == 0) {
				return fail("请先输入备注");
			}
			s.store().delete(UserPaths.REMARKS, m -> me.equals(param(m, "userid")) && friend.equals(param(m, "friends_userid")));
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("userid", me);
			rec.put("friends_userid", friend);
			rec.put("remark", remark);
			s.store().insert(UserPaths.REMARKS, rec);
			return ok();
		});

		// 关注 / 取消关注 (FriendsDetailProfileActivity, NoFriendsDetailProfileActivity, FriendAdapter):
		// focus_userid, action_type 1 follow / 0 unfollow; without action_type the state flips
		server.onUser("/openapi2/focusset/", (p, s) -> {
			final String me = param(p, "userid");
			final String other = param(p, "focus_userid");
			if (s.store().get(USERS, other) == null) {
				return fail("用户不存在");
			}
			if (me.equals(other)) {
				return fail("不能关注自己");
			}
			String action = param(p, "action_type");
			boolean follow = action.length() == 0 ? !follows(s, me, other) : "1".equals(action);
			s.store().delete(UserPaths.FOCUS, f -> me.equals(param(f, "userid")) && other.equals(param(f, "focus_userid")));
			if (follow) {
				Map<String, Object> rec = new LinkedHashMap<String, Object>();
				rec.put("userid", me);
				rec.put("focus_userid", other);
				s.store().insert(UserPaths.FOCUS, rec);
			}
			return done(follow ? "关注成功" : "已取消关注");
		});

		// 允许好友获取我的位置 (FriendsDetailProfileActivity): friends_userid, action_type 1 / 0
		server.onUser("/openapi2/set_friends_postsiton_get/", (p, s) -> {
			final String me = param(p, "userid");
			final String friend = param(p, "friends_userid");
			if (s.store().get(USERS, friend) == null) {
				return fail("用户不存在");
			}
			s.store().delete(POSITION_GET, m -> me.equals(param(m, "userid")) && friend.equals(param(m, "friends_userid")));
			if ("1".equals(param(p, "action_type"))) {
				Map<String, Object> rec = new LinkedHashMap<String, Object>();
				rec.put("userid", me);
				rec.put("friends_userid", friend);
				s.store().insert(POSITION_GET, rec);
			}
			return ok();
		});

		// 雷达 (RadarMainActivity): lat, lng of the asker's fix, which becomes his last position;
		// data: the other users whose last position is within RADAR_RANGE_M, nearest first, with
		// the distance in metres (leng)
		server.onUser("/openapi2/getradaruserlist/", (p, s) -> {
			final String me = param(p, "userid");
			final double lat;
			final double lng;
			try {
				lat = Double.parseDouble(param(p, "lat"));
				lng = Double.parseDouble(param(p, "lng"));
			} catch (NumberFormatException e) {
				return fail("定位失败，请稍后再试");
			}
			Map<String, Object> mine = s.user(p);
			mine.put("lat", String.valueOf(lat));
			mine.put("lng", String.valueOf(lng));
			final Map<String, Double> dist = new LinkedHashMap<String, Double>();
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : s.store().find(USERS, u -> !me.equals(param(u, "id")))) {
				try {
					double d = metres(lat, lng, Double.parseDouble(param(u, "lat")), Double.parseDouble(param(u, "lng")));
					if (d <= RADAR_RANGE_M) {
						dist.put(param(u, "id"), d);
						near.add(u);
					}
				} catch (NumberFormatException e) {
					// no position known for this user
				}
			}
			Collections.sort(near, Comparator.comparingDouble(u -> dist.get(param(u, "id"))));
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : near) {
				Map<String, Object> m = person(s, u, me);
				m.put("leng", String.valueOf(Math.round(dist.get(param(u, "id")))));
				data.add(m);
			}
			return ok(data);
		});

		// 手机联系人是否已注册 (AddTelContactsActivity): mobilenos, the numbers joined with commas;
		// data: the registered ones
		server.onUser("/openapi2/address_register_check/", (p, s) -> {
			String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (String mobile : param(p, "mobilenos").split(",")) {
				Map<String, Object> u = mobile.trim().length() == 0 ? null : s.store().first(USERS, "mobileno", mobile.trim());
				if (u != null) {
					data.add(person(s, u, me));
				}
			}
			return ok(data);
		});

		// 车队司机列表 (ImportTelContactsActivity): data: the asker's drivers
		server.onUser("/openapi2/cararmy_driver_list/", (p, s) -> {
			final String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : s.store().find(GoodsPaths.DRIVERS, d -> me.equals(param(d, "userid")))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("driver_id", param(d, "id"));
				m.put("driver_name", param(d, "driver_name"));
				m.put("driver_mobileno", param(d, "driver_mobileno"));
				data.add(m);
			}
			return ok(data);
		});

		// 从通讯录导入司机 (ImportTelContactsActivity): a JSON body whose data array holds
		// {driver_mobileno, driver_name}; the posted drivers become the team's drivers
		server.onUser("/openapi2/cararmy_driver_edit/", (p, s) -> {
			final String me = param(p, "userid");
			Object data = p.get("data");
			if (!(data instanceof List) || ((List<?>) data).isEmpty()) {
				return fail("请选择司机");
			}
			List<Map<String, Object>> drivers = new ArrayList<Map<String, Object>>();
			for (Object o : (List<?>) data) {
				@SuppressWarnings("unchecked")
				Map<String, Object> d = (Map<String, Object>) o;
				String mobile = param(d, "driver_mobileno").trim();
				if (mobile.length() == 0) {
					return fail("司机手机号不能为空");
				}
				Map<String, Object> rec = new LinkedHashMap<String, Object>();
				rec.put("userid", me);
				rec.put("driver_name", param(d, "driver_name"));
				rec.put("driver_mobileno", mobile);
				drivers.add(rec);
			}
			s.store().delete(GoodsPaths.DRIVERS, d -> me.equals(param(d, "userid")));
			for (Map<String, Object> rec : drivers) {
				s.store().insert(GoodsPaths.DRIVERS, rec);
			}
			return done("导入成功");
		});

		// ---------------------------------------------------------------- 常用车分组

		// 分组列表 (MyCarsModifyGroupActivity, MyCarsSelectGroupActivity): data: [{group_id,
		// groupname}] of the asker's own groups in their order (默认分组 is not among them)
		server.onUser("/openapi2/car_group_list/", (p, s) -> {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : groups(s, param(p, "userid"))) {
				data.add(group(g));
			}
			return ok(data);
		});

		// 常用车 (MyCarsActivity): data: 默认分组 (group_id 0) and the asker's groups, each with its
		// truck owners in car_users [{car_userid, car_username, car_mobileno}]
		server.onUser("/openapi2/car_group_cars/", (p, s) -> {
			String me = param(p, "userid");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> dflt = new LinkedHashMap<String, Object>();
			dflt.put("group_id", "0");
			dflt.put("groupname", "默认分组");
			data.add(dflt);
			for (Map<String, Object> g : groups(s, me)) {
				data.add(group(g));
			}
			for (Map<String, Object> g : data) {
				final String gid = param(g, "group_id");
				List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : s.store().find(MY_CARS, c -> me.equals(param(c, "userid")) && gid.equals(param(c, "group_id")))) {
					Map<String, Object> u = s.store().get(USERS, param(c, "car_userid"));
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("car_userid", param(c, "car_userid"));
					m.put("car_username", param(u, "name"));
					m.put("car_mobileno", param(u, "mobileno"));
					cars.add(m);
				}
				g.put("car_users", cars);
			}
			return ok(data);
		});

		// 新建分组 (MyCarsModifyGroupActivity.addGroup): groupname; the new group comes last
		server.onUser("/openapi2/car_group_add/", (p, s) -> {
			String me = param(p, "userid");
			String name = param(p, "groupname").trim();
			String refusal = nameRefusal(s, me, name, "");
			if (refusal != null) {
				return fail(refusal);
			}
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("userid", me);
			rec.put("groupname", name);
			rec.put("sort", String.valueOf(groups(s, me).size()));
			Map<String, Object> r = ok();
			r.put("group_id", param(s.store().insert(CAR_GROUPS, rec), "id"));
			return r;
		});

		// 修改分组名称 (MyCarsModifyGroupActivity.modifyGroup): group_id, groupname
		server.onUser("/openapi2/car_group_edit/", (p, s) -> {
			String me = param(p, "userid");
			Map<String, Object> g = ownGroup(s, me, param(p, "group_id"));
			if (g == null) {
				return fail("分组不存在");
			}
			String name = param(p, "groupname").trim();
			String refusal = nameRefusal(s, me, name, param(g, "id"));
			if (refusal != null) {
				return fail(refusal);
			}
			g.put("groupname", name);
			return ok();
		});

		// 删除分组 (MyCarsModifyGroupActivity.delGroup): group_id; its truck owners go to 默认分组
		server.onUser("/openapi2/car_group_delete/", (p, s) -> {
			final String me = param(p, "userid");
			final Map<String, Object> g = ownGroup(s, me, param(p, "group_id"));
			if (g == null) {
				return fail("分组不存在");
			}
			final String gid = param(g, "id");
			for (Map<String, Object> c : s.store().find(MY_CARS, c -> me.equals(param(c, "userid")) && gid.equals(param(c, "group_id")))) {
				c.put("group_id", "0");
			}
			s.store().delete(CAR_GROUPS, x -> x == g);
			List<Map<String, Object>> rest = groups(s, me);
			for (int i = 0; i < rest.size(); i++) {
				rest.get(i).put("sort", String.valueOf(i));
			}
			return ok();
		});

		// 分组排序 (MyCarsModifyGroupActivity.sortGroup): move_id, insert_id and sort_list, the JSON
		// array [{group_id, index}] of the whole new order
		server.onUser("/openapi2/car_group_sort/", (p, s) -> {
			String me = param(p, "userid");
			JSONArray order;
			try {
				order = JSON.parseArray(param(p, "sort_list"));
			} catch (RuntimeException e) {
				order = null;
			}
			List<Map<String, Object>> mine = groups(s, me);
			if (order == null || order.size() != mine.size()) {
				return fail("分组排序失败");
			}
			List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < order.size(); i++) {
				JSONObject o = order.getJSONObject(i);
				Map<String, Object> g = ownGroup(s, me, o.getString("group_id"));
				if (g == null || sorted.contains(g)) {
					return fail("分组排序失败");
				}
				sorted.add(g);
			}
			for (int i = 0; i < order.size(); i++) {
				sorted.get(i).put("sort", order.getJSONObject(i).getString("index"));
			}
			return ok();
		});

		// 车辆分组 (MyCarsSelectGroupActivity.setcartogroup): car_userid, group_id (0: 默认分组);
		// adds the truck owner to the user's trucks or moves him to the group
		server.onUser("/openapi2/car_group_set/", (p, s) -> {
			final String me = param(p, "userid");
			final String car = param(p, "car_userid");
			String gid = param(p, "group_id");
			if (car.length() == 0 || s.store().get(USERS, car) == null) {
				return fail("用户不存在");
			}
			if (car.equals(me)) {
				return fail("不能添加自己");
			}
			if (!"0".equals(gid) && ownGroup(s, me, gid) == null) {
				return fail("分组不存在");
			}
			Map<String, Object> c = null;
			for (Map<String, Object> x : s.store().find(MY_CARS, x -> me.equals(param(x, "userid")) && car.equals(param(x, "car_userid")))) {
				c = x;
			}
			if (c == null) {
				c = new LinkedHashMap<String, Object>();
				c.put("userid", me);
				c.put("car_userid", car);
				c.put("group_id", gid);
				s.store().insert(MY_CARS, c);
			} else {
				c.put("group_id", gid);
			}
			return ok();
		});

		// 删除常用车 (MyCarsActivity.delCars): car_userid
		server.onUser("/openapi2/car_group_car_delete/", (p, s) -> {
			final String me = param(p, "userid");
			final String car = param(p, "car_userid");
			if (s.store().delete(MY_CARS, c -> me.equals(param(c, "userid")) && car.equals(param(c, "car_userid"))) == 0) {
				return fail("该车辆不在常用车中");
			}
			return ok();
		});
	}

	// ---------------------------------------------------------------- helpers

	/** A user as the friends screens read him, with the asker's remark and position permission. */
	private static Map<String, Object> person(BackendServer s, Map<String, Object> u, final String me) {
		final String uid = param(u, "id");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userid", uid);
		m.put("nickname", param(u, "name"));
		m.put("face_url", param(u, "face_url"));
		m.put("mobileno", param(u, "mobileno"));
		m.put("sex", param(u, "sex"));
		m.put("myrole", param(u, "myrole"));
		m.put("platenumber", param(u, "platenumber"));
		String remark = "";
		for (Map<String, Object> r : s.store().find(UserPaths.REMARKS, r -> me.equals(param(r, "userid"))
				&& uid.equals(param(r, "friends_userid")))) {
			remark = param(r, "remark");
		}
		m.put("remark", remark);
		boolean allowed = !s.store().find(POSITION_GET, a -> me.equals(param(a, "userid"))
				&& uid.equals(param(a, "friends_userid"))).isEmpty();
		m.put("get_position", allowed ? "1" : "0");
		m.put("focus", follows(s, me, uid) ? "1" : "0");
		return m;
	}

	/** The users named in a comma-joined list of ids (blank entries and unknown ids skipped). */
	private static List<Map<String, Object>> users(BackendServer s, String ids) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : ids.split(",")) {
			Map<String, Object> u = id.trim().length() == 0 ? null : s.store().get(USERS, id.trim());
			if (u != null && !out.contains(u)) {
				out.add(u);
			}
		}
		return out;
	}

	static boolean follows(BackendServer s, final String me, final String other) {
		return !s.store().find(UserPaths.FOCUS, f -> me.equals(param(f, "userid"))
				&& other.equals(param(f, "focus_userid"))).isEmpty();
	}

	/** The user's own truck groups in their order. */
	private static List<Map<String, Object>> groups(BackendServer s, final String me) {
		List<Map<String, Object>> list = s.store().find(CAR_GROUPS, g -> me.equals(param(g, "userid")));
		Collections.sort(list, Comparator.comparingInt(g -> Integer.parseInt(param(g, "sort"))));
		return list;
	}

	private static Map<String, Object> ownGroup(BackendServer s, String me, String groupId) {
		Map<String, Object> g = s.store().get(CAR_GROUPS, groupId);
		return g != null && me.equals(param(g, "userid")) ? g : null;
	}

	private static Map<String, Object> group(Map<String, Object> g) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("group_id", param(g, "id"));
		m.put("groupname", param(g, "groupname"));
		return m;
	}

	/** Why a group name can't be used, or null: blank, 默认分组, or another of the user's groups has it. */
	private static String nameRefusal(BackendServer s, String me, String name, String exceptId) {
		if (name.length() == 0) {
			return "请输入新的分组名称";
		}
		if ("默认分组".equals(name)) {
			return "分组名称已存在";
		}
		for (Map<String, Object> g : groups(s, me)) {
			if (name.equals(param(g, "groupname")) && !exceptId.equals(param(g, "id"))) {
				return "分组名称已存在";
			}
		}
		return null;
	}

	/** Distance in metres between two points on the earth (haversine). */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
