/*
 * Stand-in for the app's own backend, which can't be had: login by mobile number and SMS code,
 * the user's identity and the user info that the profile screens read.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserPaths {

	/** Follows: {userid (follower), focus_userid} as /openapi2/focusset/ posts them. */
	static final String FOCUS = "focus";
	/** Remarks on friends: {userid, friends_userid, remark} as /openapi2/friendsremarkupdate/ posts them. */
	static final String REMARKS = "remarks";
	/** Certifications: {userid, auditing_name, typename, url_path, checkresult}. */
	static final String AUDITING = "auditing";

	static void register(BackendServer server) {

		// 获取验证码 (LoginFragment.getCode): mobileno, channel, lat, lng
		server.on("/openapi2/getregister/", (p, s) -> {
			String mobile = param(p, "mobileno");
			if (!isMobile(mobile)) {
				return fail("您输入的手机号格式有误");
			}
			String code = s.issueCode(mobile);
			System.out.println("SMS code for " + mobile + ": " + code);
			Map<String, Object> r = ok();
			r.put("resmsg", "验证码已发送");
			r.put("newreg", newreg(s, mobile));
			return r;
		});

		// 语音验证码 (LoginFragment.getVoiceCode): mobileno; reads out the code already sent, or a new one
		server.on("/openapi2/msgCalls/", (p, s) -> {
			String mobile = param(p, "mobileno");
			if (!isMobile(mobile)) {
				return fail("您输入的手机号格式有误");
			}
			String code = s.lastCode(mobile);
			if (code == null) {
				code = s.issueCode(mobile);
			}
			System.out.println("Voice code for " + mobile + ": " + code);
			Map<String, Object> r = ok();
			r.put("resmsg", "语音验证码已发送，请注意接听");
			r.put("newreg", newreg(s, mobile));
			return r;
		});

		// 登录/注册 (LoginFragment.Submit): mobileno, identcode, lat, lng. A new mobile becomes a
		// user with no name and role yet, so the app sends it to SelIdentifyActivity.
		server.on("/openapi2/register/", (p, s) -> {
			String mobile = param(p, "mobileno");
			if (!isMobile(mobile)) {
				return fail("您输入的手机号格式有误");
			}
			if (!s.useCode(mobile, param(p, "identcode"))) {
				return fail("验证码错误");
			}
			Map<String, Object> user = s.store().first(USERS, "mobileno", mobile);
			if (user == null) {
				user = s.store().insert(USERS, newUser(s, mobile));
			}
			if (p.containsKey("lat") && p.containsKey("lng")) {
				user.put("lat", param(p, "lat"));
				user.put("lng", param(p, "lng"));
			}
			String userid = param(user, "id");
			Map<String, Object> r = ok();
			r.put("resmsg", "登录成功");
			r.put("userid", userid);
			r.put("sessionid", s.login(userid));
			r.put("name", user.get("name"));
			r.put("myrole", user.get("myrole"));
			r.put("register_hx_pwd", user.get("register_hx_pwd"));
			return r;
		});

		// 保存姓名和身份 (SelIdentifyActivity): name, myrole (car / bill / driver / forwarders)
		server.onUser("/openapi2/login_updateuserinfo/", (p, s) -> {
			String name = param(p, "name").trim();
			String myrole = param(p, "myrole");
			if (name.length() == 0) {
				return fail("姓名不能为空");
			}
			if (!BackendServer.isRole(myrole)) {
				return fail("请选择身份");
			}
			Map<String, Object> user = s.user(p);
			user.put("name", name);
			user.put("myrole", myrole);
			return ok();
		});

		// 用户信息 (FragmentProfile, FriendsDetailProfileActivity, NoFriendsDetailProfileActivity,
		// InvitationCodeActivity): getuserid, the asking user when blank. The fields are read at
		// the top level of the reply.
		server.onUser("/openapi2/getuserinfo/", (p, s) -> {
			final Map<String, Object> me = s.user(p);
			String getuserid = param(p, "getuserid");
			final Map<String, Object> u = getuserid.length() == 0 ? me : s.store().get(USERS, getuserid);
			if (u == null) {
				return fail("用户不存在");
			}
			final String myid = param(me, "id");
			final String uid = param(u, "id");
			MePaths.certifications(s, u);
			Map<String, Object> r = ok();
			r.put("userid", uid);
			r.put("username", u.get("name"));
			r.put("mobileno", u.get("mobileno"));
			r.put("mobileno_carri", carrier(param(u, "mobileno")));
			r.put("myrole", u.get("myrole"));
			r.put("sex", u.get("sex"));
			r.put("face_url", u.get("face_url"));
			r.put("position", u.get("position"));
			r.put("get_position", u.get("get_position"));
			for (String k : new String[] { "cardname", "cardno", "platenumber", "checkresult" }) {
				r.put(k, u.get(k));
			}
			// counted from the orders, ratings and praise the user has now
			r.put("star_level", GoodsPaths.starLevel(s, uid));
			r.put("send_num", String.valueOf(s.store().find(GoodsPaths.GOODS, g -> uid.equals(param(g, "userid"))
					&& GoodsPaths.DEALT.equals(param(g, "billstatus"))).size()));
			r.put("accept_num", String.valueOf(s.store().find(GoodsPaths.GOODS, g -> uid.equals(param(g, "touserid"))).size()));
			r.put("goods_num", String.valueOf(s.store().find(TrendsPaths.ASSESSMENTS, a -> uid.equals(param(a, "to_userid"))
					&& "1".equals(param(a, "assessment"))).size()));
			r.put("bad_num", String.valueOf(s.store().find(TrendsPaths.ASSESSMENTS, a -> uid.equals(param(a, "to_userid"))
					&& "0".equals(param(a, "assessment"))).size()));
			int praise = 0;
			for (String[] k : new String[][] { { GoodsPaths.GOODS, TrendsPaths.BILL_PRAISES, "billno" },
					{ TruckPaths.CARS, TrendsPaths.CAR_PRAISES, "vehicleno" }, { TrendsPaths.DYNAMICS, TrendsPaths.DYNAMIC_PRAISES, "dynamic_id" } }) {
				for (Map<String, Object> x : s.store().find(k[0], x -> uid.equals(param(x, "userid")))) {
					praise += TrendsPaths.praiseTimes(s, k[1], k[2], param(x, "id"));
				}
			}
			r.put("praise_num", String.valueOf(praise));
			boolean focus = !s.store().find(FOCUS, f -> myid.equals(param(f, "userid"))
					&& uid.equals(param(f, "focus_userid"))).isEmpty();
			r.put("focus", focus ? "1" : "0");
			Map<String, Object> remark = null;
			for (Map<String, Object> m : s.store().find(REMARKS, m -> myid.equals(param(m, "userid"))
					&& uid.equals(param(m, "friends_userid")))) {
				remark = m;
			}
			r.put("remark", remark == null ? "" : param(remark, "remark"));
			List<Map<String, Object>> auditing = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : s.store().find(AUDITING, a -> uid.equals(param(a, "userid")))) {
				auditing.add(new LinkedHashMap<String, Object>(a));
			}
			r.put("auditing", auditing);
			return r;
		});
	}

	/** A user as first registered: no name or role yet. */
	private static Map<String, Object> newUser(BackendServer s, String mobile) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("mobileno", mobile);
		u.put("name", "");
		u.put("myrole", "");
		u.put("sex", "");
		u.put("face_url", "");
		u.put("position", "");
		u.put("get_position", "0");
		u.put("register_hx_pwd", s.randomText(8));
		u.put("cardname", "");
		u.put("cardno", "");
		u.put("platenumber", "");
		u.put("checkresult", "0");
		return u;
	}

	/** "1" when the mobile has no user yet (the app then offers the invite code field). */
	private static String newreg(BackendServer s, String mobile) {
		return s.store().first(USERS, "mobileno", mobile) == null ? "1" : "0";
	}

	private static boolean isMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	/** The mobile network that the number's prefix belongs to, "" when not known. */
	private static String carrier(String mobile) {
		if (mobile.length() < 3) {
			return "";
		}
		String p = mobile.substring(0, 3);
		if ("134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198".contains(p)) {
			return "中国移动";
		}
		if ("130 131 132 145 155 156 166 175 176 185 186 196".contains(p)) {
			return "中国联通";
		}
		if ("133 149 153 173 177 180 181 189 190 191 193 199".contains(p)) {
			return "中国电信";
		}
		return "";
	}
}
