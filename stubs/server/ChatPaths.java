/*
 * Stand-in for the app's own backend, which can't be had: the paths of the chat screens. Customer
 * service feedback (ExChatActivity), the broadcast for help (一键求助) that reaches the users near
 * the sender, and the answers to the system messages of the messages tab (ConversationAdapter):
 * following a user and agreeing to be bound to a car team.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.param;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChatPaths {

	/** Feedback: {userid, mobileno, feedbackmsg, time} as /openapi2/feedback/ posts it. */
	public static final String FEEDBACK = "feedback";
	/** Broadcasts for help: {userid, msg, lat, lng, position, file, count_num}. */
	public static final String BROADCASTS = "broadcasts";
	/** Answers to car team binding requests: {userid (the driver), public_focus_userid, status 1 yes / 2 no}. */
	static final String DRIVER_BINDING = "driver_binding";
	/** A broadcast reaches the users whose last position is within this many kilometres. */
	static final double BROADCAST_RANGE_KM = 50;

	static void register(BackendServer server) {

		// 提交反馈 (ExChatActivity.onFeedBack, FeedBackActivity): mobileno, feedbackmsg
		server.onUser("/openapi2/feedback/", (p, s) -> {
			String msg = param(p, "feedbackmsg").trim();
			if (msg.length() == 0) {
				return fail("请输入反馈内容");
			}
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("userid", param(p, "userid"));
			rec.put("mobileno", param(p, "mobileno"));
			rec.put("feedbackmsg", msg);
			rec.put("time", String.valueOf(System.currentTimeMillis()));
			s.store().insert(FEEDBACK, rec);
			return done("反馈成功，感谢您的意见");
		});

		// 一键求助 (ExChatActivity.onBroadMsgToServer / sendVoiceBroadToServer): msg, lat, lng, position
		// and, for a voice broadcast, the recording as "file". count_num: the other users whose last
		// position (from their login) lies within BROADCAST_RANGE_KM of the posted one.
		server.onUser("/openapi2/message_broadcast/", (p, s) -> {
			String msg = param(p, "msg").trim();
			Object file = p.get("file");
			if (msg.length() == 0 && !(file instanceof Map)) {
				return fail("请输入求助内容");
			}
			double lat;
			double lng;
			try {
				lat = Double.parseDouble(param(p, "lat"));
				lng = Double.parseDouble(param(p, "lng"));
			} catch (NumberFormatException e) {
				return fail("获取位置失败，请稍后再试");
			}
			String me = param(p, "userid");
			int count = 0;
			for (Map<String, Object> user : s.store().find(USERS, u -> !me.equals(param(u, "id")))) {
				try {
					double d = FriendsPaths.metres(lat, lng, Double.parseDouble(param(user, "lat")), Double.parseDouble(param(user, "lng"))) / 1000;
					if (d <= BROADCAST_RANGE_KM) {
						count++;
					}
				} catch (NumberFormatException e) {
					// a user without a known position is not reached
				}
			}
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("userid", me);
			rec.put("msg", msg);
			rec.put("lat", param(p, "lat"));
			rec.put("lng", param(p, "lng"));
			rec.put("position", param(p, "position"));
			if (file instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> f = (Map<String, Object>) file;
				String name = "broadcast_" + s.randomText(8) + "_" + param(f, "filename");
				s.putFile(name, param(f, "contentType"), (byte[]) f.get("bytes"));
				rec.put("file", name);
			}
			rec.put("count_num", String.valueOf(count));
			s.store().insert(BROADCASTS, rec);
			Map<String, Object> r = ok();
			r.put("resmsg", "发送成功");
			r.put("count_num", count);
			return r;
		});

		// 同意系统消息中的关注 (ConversationAdapter.addpublicFocus): public_focus_userid; kept with
		// the follows of /openapi2/focusset/
		server.onUser("/openapi2/add_public_focus/", (p, s) -> {
			String me = param(p, "userid");
			String other = param(p, "public_focus_userid");
			if (s.store().get(USERS, other) == null) {
				return fail("该用户不存在");
			}
			if (s.store().find(UserPaths.FOCUS, f -> me.equals(param(f, "userid")) && other.equals(param(f, "focus_userid"))).isEmpty()) {
				Map<String, Object> rec = new LinkedHashMap<String, Object>();
				rec.put("userid", me);
				rec.put("focus_userid", other);
				s.store().insert(UserPaths.FOCUS, rec);
			}
			return done("关注成功");
		});

		// 同意或不同意绑定车 (ConversationAdapter.tmsBindingDriverYes): public_focus_userid (who asked),
		// status 1 agree / 2 refuse; a later answer replaces the earlier one
		server.onUser("/openapi2/tms_binding_driver_yes/", (p, s) -> {
			String me = param(p, "userid");
			String other = param(p, "public_focus_userid");
			String status = param(p, "status");
			if (!"1".equals(status) && !"2".equals(status)) {
				return fail("参数错误");
			}
			if (s.store().get(USERS, other) == null) {
				return fail("该用户不存在");
			}
			s.store().delete(DRIVER_BINDING, b -> me.equals(param(b, "userid")) && other.equals(param(b, "public_focus_userid")));
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("userid", me);
			rec.put("public_focus_userid", other);
			rec.put("status", status);
			s.store().insert(DRIVER_BINDING, rec);
			return done("1".equals(status) ? "已同意绑定" : "已拒绝绑定");
		});
	}
}
