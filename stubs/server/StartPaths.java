/*
 * Stand-in for the app's own backend, which can't be had: the home tab's advert banner and the
 * invitation code that a new user may enter at login. The adverts are the operator's content: the
 * stand-in draws plain placeholder pictures at start, each with a small page that a tap on the
 * advert opens, serves them under /files/ and lists them in the table "advertising_pic".
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.param;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StartPaths {

	/** Adverts: {pic, page, content}: the picture and page files the server serves, and the caption. */
	static final String ADVERTISING_PIC = "advertising_pic";
	/** Invitations: {userid, mobileno (the new user), fmobileno (who invited), lat, lng}. */
	static final String INVITES = "invites";

	static void register(BackendServer server) {
		advert(server, "ad1", 0x43A047, "发货找车，一键发布货源");
		advert(server, "ad2", 0xFB8C00, "车找货源，全网搜索");

		// 首页广告轮播图 (FragmentMain.getAdInfo): the list under data, each with pic_path (the
		// picture), content (the caption) and pic_url (the page a tap opens)
		server.on("/openapi2/app_advertising_pic/", (p, s) -> {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> ad : s.store().find(ADVERTISING_PIC, r -> true)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", ad.get("id"));
				item.put("pic_path", s.fileUrl(param(ad, "pic")));
				item.put("content", ad.get("content"));
				item.put("pic_url", s.fileUrl(param(ad, "page")));
				data.add(item);
			}
			return ok(data);
		});

		// 邀请码 (MyApplication.sendInviteCoce after login, InvitationCodeActivity): mobileno (the
		// user), fmobileno (the inviter's mobile), lat, lng. One inviter per user.
		server.onUser("/openapi2/fpassword/", (p, s) -> {
			Map<String, Object> me = s.user(p);
			final String mobile = param(me, "mobileno");
			String fmobile = param(p, "fmobileno").trim();
			if (fmobile.length() == 0) {
				return fail("请输入邀请码");
			}
			if (fmobile.equals(mobile)) {
				return fail("不能填写自己的手机号");
			}
			if (s.store().first(USERS, "mobileno", fmobile) == null) {
				return fail("邀请人不存在");
			}
			if (s.store().first(INVITES, "mobileno", mobile) != null) {
				return fail("您已填写过邀请码");
			}
			Map<String, Object> invite = new LinkedHashMap<String, Object>();
			invite.put("userid", param(me, "id"));
			invite.put("mobileno", mobile);
			invite.put("fmobileno", fmobile);
			invite.put("lat", param(p, "lat"));
			invite.put("lng", param(p, "lng"));
			s.store().insert(INVITES, invite);
			return ok();
		});
	}

	private static void advert(BackendServer server, String name, int rgb, String content) {
		server.putFile(name + ".png", "image/png", BackendServer.placeholder(720, 300, rgb));
		String html = "<html><head><meta charset=\"utf-8\"><title>" + content + "</title></head><body><h3>"
				+ content + "</h3></body></html>";
		server.putFile(name + ".html", "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("pic", name + ".png");
		r.put("page", name + ".html");
		r.put("content", content);
		server.store().insert(ADVERTISING_PIC, r);
	}
}
