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
		for (Map<String, Object> u : s.store().find(USERS, u -> !told.contains(param(u, "id")))) {
			String[] fields = matching(s, u, g, false);
			if (fields != null) {
				send(param(u, "id"), GOODS_SOURCE, "货源提醒", "新货源：" + what, fields);
			}
		}
	}

	/** A new (or published again) truck: to each other user it matches, once. */
	static void truck(BackendServer s, Map<String, Object> c) {
		String owner = param(c, "userid");
		String what = truckText(c);
		for (Map<String, Object> u : s.store().find(USERS, u -> !owner.equals(param(u, "id")))) {
			String[] fields = matching(s, u, c, true);
			if (fields != null) {
				send(param(u, "id"), CARS_SOURCE, "车源提醒", "新车源：" + what, fields);
			}
		}
	}

	/**
	 * What the user u is told of new goods (cars false) or a new truck x, as notice fields: its owner
	 * is one he follows; else it lies on one of his lines, (goods only) in one of his areas or fixed
	 * places, or near his last position, each only with its switch on. Null when none of these.
	 */
	private static String[] matching(BackendServer s, Map<String, Object> u, Map<String, Object> x, boolean cars) {
		final String me = param(u, "id");
		String owner = param(x, "userid");
		String kind = cars ? "car_custmo_" : "bill_custmo_";
		if (FriendsPaths.follows(s, me, owner)) {
			return new String[] { "msgtype", kind + "focus", "focus_uesrid", owner };
		}
		Map<String, Object> sw = s.store().first(FindingPaths.SWITCHES, "userid", me);
		if (on(sw, cars ? "vehicle_longdistance_switch" : "longdistance_switch")) {
			for (Map<String, Object> l : s.store().find(cars ? FindingPaths.CAR_LINES : FindingPaths.GOODS_LINES,
					l -> me.equals(param(l, "userid")))) {
				if (FindingPaths.in(x, "begin", param(l, "startunit")) && FindingPaths.in(x, "end", param(l, "endunit"))) {
					return new String[] { "msgtype", kind + "line", "startcity", param(l, "startunit"), "endcity", param(l, "endunit") };
				}
			}
		}
		if (!cars && on(sw, "areaname_switch")) {
			for (Map<String, Object> a : s.store().find(FindingPaths.CITIES, a -> me.equals(param(a, "userid")))) {
				String area = param(a, "unit") + "." + param(a, "city");
				if (FindingPaths.in(x, "begin", area)) {
					return new String[] { "msgtype", "bill_custmo_city", "city", area };
				}
			}
		}
		if (!cars && on(sw, "position_switch")) {
			for (Map<String, Object> f : s.store().find(FindingPaths.POSITIONS, f -> me.equals(param(f, "userid")))) {
				if (FindingPaths.within(x, param(f, "lng"), param(f, "lat"), FindingPaths.km(param(f, "range")))) {
					return new String[] { "msgtype", "bill_custmo_position", "lng", param(f, "lng"), "lat", param(f, "lat"),
							"range", param(f, "range") };
				}
			}
		}
		if (on(sw, "near_switch") && FindingPaths.within(x, param(u, "lng"), param(u, "lat"),
				cars ? TruckPaths.NEAR_RADIUS : FindingPaths.NEAR_RADIUS)) {
			return new String[] { "msgtype", kind + "around" };
		}
		return null;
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
