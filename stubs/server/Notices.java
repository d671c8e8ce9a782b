/*
 * Stand-in for the app's own backend, which can't be had: the notices (系统消息) it pushes through
 * the chat cloud. When a path's own event happens, the server sends a pass-through (CMD) message
 * through the chat stand-in (com.easemob, in the same process) to each user it concerns; the app's
 * CmdMessageUtil turns it into a row of the messages tab and reads content_voice aloud, and
 * ConversationAdapter opens the screen its msgtype names. Each notice comes from one of three
 * sources (notice_id): goods subscriptions, truck subscriptions and orders. car_binding and
 * add_public_focus are not sent: their causes (a fleet system binding a driver, a public account
 * asking to be followed) lie outside this app.
 */
package server;

import static server.BackendServer.USERS;
import static server.GoodsPaths.param;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Notices {

	static final String GOODS_SOURCE = "admin_bill";
	static final String CARS_SOURCE = "admin_car";
	static final String ORDERS_SOURCE = "admin_order";

	/**
	 * New (or published again) goods: to the truck owners chosen on ReleaseCommonlyUsedCarActivity
	 * (fen_userid: [{pel: [userid], team: [chat group id]}]), then to each other user it matches, once.
	 */
	static void goods(BackendServer s, Map<String, Object> g) {
		String owner = param(g, "userid");
		String what = goodsText(g);
		Set<String> chosen = new LinkedHashSet<String>();
		for (Object entry : list(g.get("fen_userid"))) {
			if (entry instanceof Map) {
				for (Object to : list(((Map<?, ?>) entry).get("pel"))) {
					chosen.add(String.valueOf(to));
				}
				for (Object team : list(((Map<?, ?>) entry).get("team"))) {
					try {
						chosen.addAll(EMGroupManager.getInstance().getGroupFromServer(String.valueOf(team)).getMembers());
					} catch (EaseMobException e) {
						// a group that no longer exists has nobody to tell
					}
				}
			}
		}
		Set<String> told = new LinkedHashSet<String>();
		told.add(owner);
		for (String to : chosen) {
			if (told.add(to)) {
				order(to, "bill_friends", GoodsPaths.who(GoodsPaths.user(s, owner)) + "给您发来货源：" + what, param(g, "id"));
			}
		}
		for (Map<String, Object> u : s.store().find(USERS, u -> true)) {
			String me = param(u, "id");
			if (told.contains(me)) {
				continue;
			}
			Map<String, Object> sw = FindingPaths.switches(s, me);
			String[] fields = FriendsPaths.follows(s, me, owner) ? new String[] { "msgtype", "bill_custmo_focus", "focus_uesrid", owner }
					: matching(s, me, g, sw);
			if (fields != null) {
				told.add(me);
				send(me, GOODS_SOURCE, "货源提醒", "新货源：" + what, fields);
			}
		}
	}

	/** The goods subscription of the user (switched on) that the goods match, as notice fields; null when none. */
	private static String[] matching(BackendServer s, final String me, Map<String, Object> g, Map<String, Object> sw) {
		if (on(sw, "longdistance_switch")) {
			for (Map<String, Object> x : s.store().find(FindingPaths.GOODS_LINES, x -> me.equals(param(x, "userid")))) {
				if (FindingPaths.in(g, "begin", param(x, "startunit")) && FindingPaths.in(g, "end", param(x, "endunit"))) {
					return new String[] { "msgtype", "bill_custmo_line", "startcity", param(x, "startunit"), "endcity", param(x, "endunit") };
				}
			}
		}
		if (on(sw, "areaname_switch")) {
			for (Map<String, Object> x : s.store().find(FindingPaths.CITIES, x -> me.equals(param(x, "userid")))) {
				String area = param(x, "unit") + "." + param(x, "city");
				if (FindingPaths.in(g, "begin", area)) {
					return new String[] { "msgtype", "bill_custmo_city", "city", area };
				}
			}
		}
		if (on(sw, "position_switch")) {
			for (Map<String, Object> x : s.store().find(FindingPaths.POSITIONS, x -> me.equals(param(x, "userid")))) {
				if (FindingPaths.within(g, param(x, "lng"), param(x, "lat"), FindingPaths.km(param(x, "range")))) {
					return new String[] { "msgtype", "bill_custmo_position", "lng", param(x, "lng"), "lat", param(x, "lat"),
							"range", param(x, "range") };
				}
			}
		}
		Map<String, Object> u = s.store().get(USERS, me);
		if (on(sw, "near_switch") && FindingPaths.within(g, param(u, "lng"), param(u, "lat"), FindingPaths.NEAR_RADIUS)) {
			return new String[] { "msgtype", "bill_custmo_around" };
		}
		return null;
	}

	/** A new (or published again) truck: to each user who follows its owner, has its line (switched on) or is near with 附近 on. */
	static void truck(BackendServer s, Map<String, Object> c) {
		String owner = param(c, "userid");
		String what = truckText(c);
		for (Map<String, Object> u : s.store().find(USERS, u -> !owner.equals(param(u, "id")))) {
			final String me = param(u, "id");
			Map<String, Object> sw = FindingPaths.switches(s, me);
			String[] fields = null;
			if (FriendsPaths.follows(s, me, owner)) {
				fields = new String[] { "msgtype", "car_custmo_focus", "focus_uesrid", owner };
			} else if (on(sw, "vehicle_longdistance_switch")) {
				for (Map<String, Object> x : s.store().find(FindingPaths.CAR_LINES, x -> me.equals(param(x, "userid")))) {
					if (fields == null && FindingPaths.in(c, "begin", param(x, "startunit")) && FindingPaths.in(c, "end", param(x, "endunit"))) {
						fields = new String[] { "msgtype", "car_custmo_line", "startcity", param(x, "startunit"), "endcity", param(x, "endunit") };
					}
				}
			}
			if (fields == null && on(sw, "near_switch")
					&& FindingPaths.within(c, param(u, "lng"), param(u, "lat"), TruckPaths.NEAR_RADIUS)) {
				fields = new String[] { "msgtype", "car_custmo_around" };
			}
			if (fields != null) {
				send(me, CARS_SOURCE, "车源提醒", "新车源：" + what, fields);
			}
		}
	}

	/** An order event (goods taken, dealt or cancelled; a truck booked or cancelled) told to the other side. */
	static void order(String userid, String msgtype, String content, String billnoOrVehicleno) {
		send(userid, ORDERS_SOURCE, "订单消息", content, "msgtype", msgtype, "billno_or_vehicleno", billnoOrVehicleno);
	}

	/** The goods as a notice tells them, e.g. 河南省郑州市→江苏省南京市 钢材 20吨. */
	static String goodsText(Map<String, Object> g) {
		return GoodsPaths.place(g, "begin") + "→" + GoodsPaths.place(g, "end") + " " + GoodsPaths.goodsText(g);
	}

	/** The truck as a notice tells it, e.g. 河南省郑州市→江苏省南京市 9.6米高栏车 2026-12-15 08:00发车. */
	static String truckText(Map<String, Object> c) {
		return GoodsPaths.place(c, "begin") + "→" + GoodsPaths.place(c, "end") + " " + param(c, "carlength") + param(c, "cartype")
				+ " " + param(c, "runtime") + "发车";
	}

	private static List<?> list(Object value) {
		return value instanceof List ? (List<?>) value : new ArrayList<Object>();
	}

	private static boolean on(Map<String, Object> switches, String name) {
		return "1".equals(param(switches, name));
	}

	/** Sends the notice from the source to the user as a CMD message; fields are key, value pairs. */
	private static void send(String userid, String source, String title, String content, String... fields) {
		Map<String, Object> action = new LinkedHashMap<String, Object>();
		action.put("notice_id", source);
		action.put("notice_title", title);
		action.put("notice_logo_url", "");
		action.put("content", content);
		action.put("content_voice", content);
		for (int i = 0; i + 1 < fields.length; i += 2) {
			action.put(fields[i], fields[i + 1]);
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		message.setFrom(source);
		message.setReceipt(userid);
		message.addBody(new CmdMessageBody(JSON.toJSONString(action)));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
				System.out.println("Backend stand-in: notice to " + userid + " not sent: " + error);
			}

			public void onProgress(int progress, String status) {
			}
		});
	}
}
