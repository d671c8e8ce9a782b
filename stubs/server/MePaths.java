/*
 * Stand-in for the app's own backend, which can't be had: the "me" screens. Changes to the
 * user's own profile (name, sex, region, location sharing, role), real-name certification (the
 * certification items of table UserPaths.AUDITING take the pictures uploaded through
 * /push/app/uploadpicture/, see TrendsPaths), complaints and their detail, the reward flow (a
 * reward for each user who entered this user's mobile as invitation code, StartPaths.INVITES),
 * the app's releases for the update check, and the location report.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.param;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MePaths {

	/** Complaints: {userid (who complains), defendantuserid, complaint_dename, billno, typename, content, state, processresult, addtime, updatetime}. */
	static final String COMPLAINTS = "complaints";
	/** Releases of the app: {verid, download (name of the served package), is_force, content}. */
	static final String APP_VERSIONS = "app_versions";
	/** The kinds of certification, as {auditing_name, typename (what the upload posts)}. */
	static final String[][] CERTIFICATIONS = { { "身份证", "idcard" }, { "驾驶证", "driverlicense" },
			{ "行驶证", "drivinglicense" }, { "车头照", "carhead" }, { "营业执照", "businesslicense" },
			{ "名片", "businesscard" }, { "门头", "doorhead" } };
	/** The upload typename of a profile picture (MyUserInfoActivity). */
	static final String FACE = "face";
	static final int PAGE = 10;

	static void register(BackendServer server) {
		// The release the operator has published: a newer version than the app's own (1.0).
		release(server, "1.1", "1. 货源列表按距离排序\n2. 修复已知问题", false);

		// 修改个人信息 (UpdateNickActivity, MyUserInfoActivity, SelectedPositionActivity,
		// SettingActivity): one field per request, fieldsname and fieldsvalue
		server.onUser("/openapi2/updateuserinfo/", (p, s) -> {
			Map<String, Object> user = s.user(p);
			String field = param(p, "fieldsname");
			String value = param(p, "fieldsvalue").trim();
			if (field.equals("name")) {
				if (value.length() == 0) {
					return fail("姓名不能为空");
				}
			} else if (field.equals("sex")) {
				if (!value.equals("男") && !value.equals("女")) {
					return fail("请选择性别");
				}
			} else if (field.equals("position")) {
				if (value.length() == 0) {
					return fail("请选择地区");
				}
			} else if (field.equals("get_position")) {
				if (!value.equals("0") && !value.equals("1")) {
					return fail("设置有误");
				}
			} else {
				return fail("不能修改该项");
			}
			user.put(field, value);
			return ok();
		});

		// 修改身份 (MyUserInfoActivity): myrole
		server.onUser("/openapi2/setrole/", (p, s) -> {
			String myrole = param(p, "myrole");
			if (!BackendServer.isRole(myrole)) {
				return fail("请选择身份");
			}
			s.user(p).put("myrole", myrole);
			return ok();
		});

		// 提交实名认证资料 (MyAuthenticationActivity): cardname, cardno, platenumber, myrole. Passed
		// ones (checkresult 1) can't be changed; the plate counts for car owners and drivers only.
		server.onUser("/openapi2/auth_updateuserinfo/", (p, s) -> {
			Map<String, Object> user = s.user(p);
			String cardname = param(p, "cardname").trim();
			String cardno = param(p, "cardno").trim().toUpperCase();
			String myrole = param(p, "myrole");
			String plate = param(p, "platenumber").trim().toUpperCase();
			if ("1".equals(param(user, "checkresult"))) {
				return fail("审核通过的不允许修改");
			}
			if (cardname.length() == 0) {
				return fail("请先输入姓名");
			}
			if (!cardno.matches("\\d{17}[\\dX]|\\d{15}")) {
				return fail("身份证号格式有误");
			}
			if (!BackendServer.isRole(myrole)) {
				return fail("请选择身份");
			}
			boolean withCar = myrole.equals("car") || myrole.equals("driver");
			if (withCar && plate.length() < 3) {
				return fail("请完善车牌信息");
			}
			user.put("cardname", cardname);
			user.put("cardno", cardno);
			user.put("platenumber", withCar ? plate : "");
			user.put("myrole", myrole);
			user.put("checkresult", "0");
			return done("提交成功，请等待审核");
		});

		// 投诉 (ComplainsActivity): defendantuserid, billno (may be blank), typename, content
		server.onUser("/openapi2/complaint/", (p, s) -> {
			Map<String, Object> me = s.user(p);
			String content = param(p, "content").trim();
			if (content.length() == 0) {
				return fail("请先输入投诉内容");
			}
			Map<String, Object> defendant = s.store().get(USERS, param(p, "defendantuserid"));
			if (defendant == null) {
				return fail("被投诉人不存在");
			}
			if (param(defendant, "id").equals(param(me, "id"))) {
				return fail("不能投诉自己");
			}
			String name = param(defendant, "name");
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("userid", param(me, "id"));
			c.put("defendantuserid", param(defendant, "id"));
			c.put("complaint_dename", name.length() > 0 ? name : param(defendant, "mobileno"));
			c.put("billno", param(p, "billno"));
			c.put("typename", param(p, "typename"));
			c.put("content", content);
			c.put("state", "待处理");
			c.put("processresult", "");
			c.put("addtime", now());
			c.put("updatetime", "");
			s.store().insert(COMPLAINTS, c);
			return done("投诉已提交");
		});

		// 我的投诉 (MyComplaintsActivity): index = how many rows the app has; newest first, a page at a time
		server.onUser("/openapi2/getcomplaintlist/", (p, s) -> {
			final String me = param(s.user(p), "id");
			List<Map<String, Object>> all = s.store().find(COMPLAINTS, c -> me.equals(param(c, "userid")));
			Collections.reverse(all);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : BackendServer.page(all, param(p, "index"), PAGE)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(c);
				row.put("complaint_id", c.get("id"));
				data.add(row);
			}
			return ok(data);
		});

		// 投诉详情 (ComplaintsDetailActivity): complaint_id, one of the user's own; fields at the top level
		server.onUser("/openapi2/getcomplaintinfo/", (p, s) -> {
			Map<String, Object> c = s.store().get(COMPLAINTS, param(p, "complaint_id"));
			if (c == null || !param(c, "userid").equals(param(s.user(p), "id"))) {
				return fail("投诉不存在");
			}
			Map<String, Object> r = ok();
			for (String k : new String[] { "billno", "content", "complaint_dename", "processresult", "updatetime",
					"state", "addtime", "typename" }) {
				r.put(k, c.get(k));
			}
			r.put("complaint_id", c.get("id"));
			return r;
		});

		// 我的悬赏 (MyRewardActivity): index; a reward for each user who entered this user's mobile
		// as invitation code (StartPaths.INVITES), newest first, under data.
		server.onUser("/openapi2/pay_reward_flow/", (p, s) -> {
			final String mobile = param(s.user(p), "mobileno");
			List<Map<String, Object>> all = s.store().find(StartPaths.INVITES, i -> mobile.equals(param(i, "fmobileno")));
			Collections.reverse(all);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> invite : BackendServer.page(all, param(p, "index"), PAGE)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", invite.get("id"));
				row.put("reward_name", "邀请奖励");
				row.put("remark", "邀请 " + param(invite, "mobileno") + " 注册");
				rows.add(row);
			}
			return ok(rows);
		});

		// 检查新版本 (AboutUsActivity, UpdateActivity): the app's version as verid (UpdateActivity) or
		// versionid (every request). A newer release comes back with verid, download (its package)
		// and is_force; otherwise -1.
		server.on("/openapi2/getappver/", (p, s) -> {
			String mine = param(p, "verid").length() > 0 ? param(p, "verid") : param(p, "versionid");
			Map<String, Object> latest = null;
			for (Map<String, Object> v : s.store().find(APP_VERSIONS, v -> true)) {
				if (latest == null || compareVersions(param(v, "verid"), param(latest, "verid")) > 0) {
					latest = v;
				}
			}
			if (latest == null || compareVersions(param(latest, "verid"), mine) <= 0) {
				return fail("当前已是最新版本");
			}
			Map<String, Object> r = ok();
			r.put("verid", latest.get("verid"));
			r.put("download", s.fileUrl(param(latest, "download")));
			r.put("is_force", latest.get("is_force"));
			r.put("content", latest.get("content"));
			return r;
		});

		// 实时位置上报 (ScreenLockLocation.realtimeTrack): lat, lng; kept as the user's last position
		server.onUser("/openapi2/realtimetrack/", (p, s) -> {
			try {
				Double.parseDouble(param(p, "lat"));
				Double.parseDouble(param(p, "lng"));
			} catch (NumberFormatException e) {
				return fail("位置有误");
			}
			Map<String, Object> user = s.user(p);
			user.put("lat", param(p, "lat"));
			user.put("lng", param(p, "lng"));
			return ok();
		});
	}

	/**
	 * Brings the user's certification items (one per kind in CERTIFICATIONS, table
	 * UserPaths.AUDITING) and profile picture up to date with what the user has uploaded: an item
	 * takes the address of the latest picture uploaded under its typename and goes (back) to review
	 * (checkresult 0). Called by /openapi2/getuserinfo/ before it lists the items.
	 */
	static void certifications(BackendServer s, Map<String, Object> user) {
		final String uid = param(user, "id");
		Map<String, String> latest = new LinkedHashMap<String, String>();
		for (Map<String, Object> pic : s.store().find(TrendsPaths.PICTURES, x -> uid.equals(param(x, "userid")))) {
			latest.put(param(pic, "typename"), s.fileUrl(param(pic, "small")));
		}
		if (latest.containsKey(FACE)) {
			user.put("face_url", latest.get(FACE));
		}
		for (String[] kind : CERTIFICATIONS) {
			final String typename = kind[1];
			List<Map<String, Object>> found = s.store().find(UserPaths.AUDITING,
					a -> uid.equals(param(a, "userid")) && typename.equals(param(a, "typename")));
			Map<String, Object> item;
			if (found.isEmpty()) {
				item = new LinkedHashMap<String, Object>();
				item.put("userid", uid);
				item.put("auditing_name", kind[0]);
				item.put("typename", typename);
				item.put("url_path", "");
				item.put("checkresult", "0");
				item = s.store().insert(UserPaths.AUDITING, item);
			} else {
				item = found.get(0);
			}
			String url = latest.get(typename);
			if (url != null && !url.equals(param(item, "url_path"))) {
				item.put("url_path", url);
				item.put("checkresult", "0");
			}
		}
	}

	/** Publishes a release: its package is served under /files/ and offered by /openapi2/getappver/. */
	public static Map<String, Object> release(BackendServer s, String verid, String content, boolean force) {
		String name = "dwuliu-" + verid + ".apk";
		s.putFile(name, "application/vnd.android.package-archive", packageFile(verid, content));
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("verid", verid);
		v.put("download", name);
		v.put("is_force", force ? "1" : "0");
		v.put("content", content);
		return s.store().insert(APP_VERSIONS, v);
	}

	/** A stand-in package: a zip holding the release notes (there is no build of the new version). */
	private static byte[] packageFile(String verid, String content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("RELEASE.txt"));
			zip.write(("版本 " + verid + "\n" + content + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Compares dotted version numbers part by part ("1.10" is newer than "1.9"); a blank one is oldest. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().length() == 0 ? new String[0] : a.trim().split("\\.");
		String[] y = b.trim().length() == 0 ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? BackendServer.number(x[i], 0) : 0, i < y.length ? BackendServer.number(y[i], 0) : 0);
			if (d != 0) {
				return d;
			}
		}
		return x.length == 0 && y.length > 0 ? -1 : y.length == 0 && x.length > 0 ? 1 : 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
