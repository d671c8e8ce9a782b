/*
 * Stand-in for the app's own backend, which can't be had: logistics trends (动态) with their
 * pictures, comments and praise; the comments and praise on goods (billno) and trucks
 * (vehicleno); the ratings a user has received; and the picture upload that posting a trend
 * goes through. Each upload is kept as the original ("big") and a scaled copy ("small"): the app
 * shows the small one and opens the picture with "small" replaced by "big" in its address.
 */
package server;

import static server.BackendServer.USERS;
import static server.BackendServer.done;
import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.BackendServer.param;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class TrendsPaths {

	/** Trends: {userid, content, createtime, imgs (list of picture addresses)}. */
	static final String DYNAMICS = "dynamics";
	/** Comments on trends: {dynamic_id, userid, reply_userid, content, createtime}. */
	static final String DYNAMIC_COMMENTS = "dynamic_comments";
	/** Praise of trends: {dynamic_id, userid}. */
	static final String DYNAMIC_PRAISES = "dynamic_praises";
	/** Comments on goods {billno, ...} and on trucks {vehicleno, ...}: {userid, content, addtime}. */
	static final String BILL_COMMENTS = "bill_comments";
	static final String CAR_COMMENTS = "car_comments";
	/** Praise of goods {billno, userid} and of trucks {vehicleno, userid}. */
	static final String BILL_PRAISES = "bill_praises";
	static final String CAR_PRAISES = "car_praises";
	/**
	 * Ratings left on an order (what /openapi2/bill_assessment/ posts): {billno, roles, userid (who
	 * rated), to_userid (who is rated), content, star, assessment (1 好评, 0 差评), addtime}.
	 */
	static final String ASSESSMENTS = "bill_assessments";
	/** Uploaded pictures: {userid, typename, big, small} (names of the served files). */
	static final String PICTURES = "pictures";

	static final int PAGE = 10;
	/** Longest side of a picture's small copy, in pixels. */
	static final int SMALL_SIDE = 240;

	static void register(BackendServer server) {

		// 上传图片 (PublicLogisticsDynamic through HttpUtil.uploadingPic): the multipart "file" and
		// typename; the address comes back as data.url_path
		server.onUser("/push/app/uploadpicture/", (p, s) -> {
			if (!(p.get("file") instanceof Map)) {
				return fail("请选择图片");
			}
			Map<?, ?> file = (Map<?, ?>) p.get("file");
			byte[] bytes = (byte[]) file.get("bytes");
			if (bytes == null || bytes.length == 0) {
				return fail("图片是空的");
			}
			String filename = String.valueOf(file.get("filename")).toLowerCase();
			String ext = filename.endsWith(".png") ? "png" : "jpg";
			String type = "png".equals(ext) ? "image/png" : "image/jpeg";
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("userid", param(p, "userid"));
			rec.put("typename", param(p, "typename"));
			rec = s.store().insert(PICTURES, rec);
			String id = param(rec, "id");
			String big = "pic/big/" + id + "." + ext;
			String small = "pic/small/" + id + "." + ext;
			rec.put("big", big);
			rec.put("small", small);
			s.putFile(big, type, bytes);
			s.putFile(small, type, scaled(bytes, ext));
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("id", id);
			d.put("url_path", s.fileUrl(small));
			Map<String, Object> r = ok(d);
			r.put("resmsg", "上传成功");
			return r;
		});

		// ------------------------------------------------------------ trends

		// 发布动态 (PublicLogisticsDynamic): content, img_list (addresses from the upload, comma separated)
		server.onUser("/openapi2/dynamic_edit/", (p, s) -> {
			String content = param(p, "content").trim();
			List<String> imgs = new ArrayList<String>();
			for (String url : param(p, "img_list").split(",")) {
				if (url.trim().length() > 0) {
					imgs.add(url.trim());
				}
			}
			if (content.length() == 0 && imgs.isEmpty()) {
				return fail("请输入动态内容");
			}
			if (imgs.size() > 9) {
				return fail("最多只能发9张图片");
			}
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("userid", param(p, "userid"));
			rec.put("content", content);
			rec.put("createtime", now());
			rec.put("imgs", imgs);
			rec = s.store().insert(DYNAMICS, rec);
			Map<String, Object> r = ok();
			r.put("resmsg", "发布成功");
			r.put("dynamic_id", rec.get("id"));
			return r;
		});

		// 动态列表 (LogisticsTrendsActivity): pageindex, pagesize; newest first, read from "data"
		server.onUser("/openapi2/dynamic_list/", (p, s) -> {
			List<Map<String, Object>> all = s.store().find(DYNAMICS, d -> true);
			Collections.reverse(all);
			int size = BackendServer.number(param(p, "pagesize"), PAGE);
			int from = BackendServer.number(param(p, "pageindex"), 0) * size;
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = from; i < all.size() && i < from + size; i++) {
				data.add(dynamic(s, all.get(i), param(p, "userid")));
			}
			return ok(data);
		});

		// 动态详情 (TrendsDetailsActivity): dynamic_id; the fields at the top level of the reply
		server.onUser("/openapi2/dynamic_detail/", (p, s) -> {
			Map<String, Object> d = s.store().get(DYNAMICS, param(p, "dynamic_id"));
			if (d == null) {
				return fail("动态不存在或已删除");
			}
			Map<String, Object> r = ok();
			r.putAll(dynamic(s, d, param(p, "userid")));
			return r;
		});

		// 删除动态 (TrendsListAdapter): dynamic_id; only its author, with its comments and praise
		server.onUser("/openapi2/dynamic_delete/", (p, s) -> {
			final String id = param(p, "dynamic_id");
			Map<String, Object> d = s.store().get(DYNAMICS, id);
			if (d == null) {
				return fail("动态不存在或已删除");
			}
			if (!param(d, "userid").equals(param(p, "userid"))) {
				return fail("只能删除自己的动态");
			}
			s.store().delete(DYNAMICS, r -> id.equals(param(r, "id")));
			s.store().delete(DYNAMIC_COMMENTS, r -> id.equals(param(r, "dynamic_id")));
			s.store().delete(DYNAMIC_PRAISES, r -> id.equals(param(r, "dynamic_id")));
			return done("删除成功");
		});

		// 评论动态 (SendCommentActivity): dynamic_id, content, reply_userid when it answers someone
		server.onUser("/openapi2/dynamic_comment_add/", (p, s) -> {
			String id = param(p, "dynamic_id");
			String content = param(p, "content").trim();
			if (content.length() == 0) {
				return fail("评论内容不能为空");
			}
			if (s.store().get(DYNAMICS, id) == null) {
				return fail("动态不存在或已删除");
			}
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("dynamic_id", id);
			rec.put("userid", param(p, "userid"));
			rec.put("reply_userid", param(p, "reply_userid"));
			rec.put("content", content);
			rec.put("createtime", now());
			s.store().insert(DYNAMIC_COMMENTS, rec);
			Map<String, Object> r = ok();
			r.put("resmsg", "评论成功");
			r.putAll(comments(s, id));
			return r;
		});

		// 删除评论 (TrendsListAdapter, TrendsDetailsActivity): comment_id; its author or the trend's
		// author; the trend's comments come back as comment_list and comment_times
		server.onUser("/openapi2/dynamic_comment_delete/", (p, s) -> {
			final String cid = param(p, "comment_id");
			Map<String, Object> c = s.store().get(DYNAMIC_COMMENTS, cid);
			if (c == null) {
				return fail("评论不存在或已删除");
			}
			String did = param(c, "dynamic_id");
			Map<String, Object> d = s.store().get(DYNAMICS, did);
			String me = param(p, "userid");
			if (!me.equals(param(c, "userid")) && (d == null || !me.equals(param(d, "userid")))) {
				return fail("只能删除自己的评论");
			}
			s.store().delete(DYNAMIC_COMMENTS, r -> cid.equals(param(r, "id")));
			Map<String, Object> r = ok();
			r.put("resmsg", "删除成功");
			r.putAll(comments(s, did));
			return r;
		});

		// 点赞/取消点赞 (TrendsListAdapter, TrendsDetailsActivity): dynamic_id; action_type 1 赞, 0 取消
		server.onUser("/openapi2/dynamic_praise/", (p, s) -> {
			final String id = param(p, "dynamic_id");
			if (s.store().get(DYNAMICS, id) == null) {
				return fail("动态不存在或已删除");
			}
			boolean praised = toggle(s, DYNAMIC_PRAISES, "dynamic_id", id, param(p, "userid"));
			Map<String, Object> r = ok();
			r.put("resmsg", praised ? "点赞成功" : "已取消点赞");
			r.put("action_type", praised ? "1" : "0");
			r.put("praise_type", praised ? "1" : "0");
			List<Map<String, Object>> praises = praiseList(s, DYNAMIC_PRAISES, "dynamic_id", id);
			r.put("praise_times", String.valueOf(praises.size()));
			r.put("praise_list", praises);
			return r;
		});

		// ------------------------------------------------------------ goods and trucks

		for (final String[] k : new String[][] { { "bill", "billno", BILL_COMMENTS, BILL_PRAISES },
				{ "car", "vehicleno", CAR_COMMENTS, CAR_PRAISES } }) {
			final String key = k[1];
			final String commentTable = k[2];
			final String praiseTable = k[3];

			// 评论货源/车源 (MoreCommentsActivity and the goods/truck screens): billno or vehicleno, content
			server.onUser("/openapi2/" + k[0] + "_comment_add/", (p, s) -> {
				String no = param(p, key);
				String content = param(p, "content").trim();
				if (no.length() == 0) {
					return fail("bill".equals(k[0]) ? "货源不存在" : "车源不存在");
				}
				if (content.length() == 0) {
					return fail("评论内容不能为空");
				}
				Map<String, Object> rec = new LinkedHashMap<String, Object>();
				rec.put(key, no);
				rec.put("userid", param(p, "userid"));
				rec.put("content", content);
				rec.put("addtime", now());
				s.store().insert(commentTable, rec);
				Map<String, Object> r = ok();
				r.put("resmsg", "评论成功");
				r.put("comment_times", String.valueOf(commentTimes(s, commentTable, key, no)));
				return r;
			});

			// 评论列表 (MoreCommentsActivity, PraiseSetInterface ...): billno or vehicleno, index
			// (rows already shown); newest first, read from "data"
			server.onUser("/openapi2/" + k[0] + "_comment_list/", (p, s) -> {
				final String no = param(p, key);
				List<Map<String, Object>> all = s.store().find(commentTable, c -> no.equals(param(c, key)));
				Collections.reverse(all);
				int from = BackendServer.number(param(p, "index"), 0);
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (int i = from; i < all.size() && i < from + PAGE; i++) {
					Map<String, Object> c = all.get(i);
					Map<String, Object> u = user(s, param(c, "userid"));
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("id", c.get("id"));
					row.put(key, no);
					row.put("userid", c.get("userid"));
					row.put("nickname", param(u, "name"));
					row.put("face_url", param(u, "face_url"));
					row.put("content", c.get("content"));
					row.put("addtime", c.get("addtime"));
					data.add(row);
				}
				Map<String, Object> r = ok(data);
				r.put("comment_times", String.valueOf(all.size()));
				return r;
			});

			// 点赞/取消点赞 (PraiseSetInterface and the goods/truck lists): billno or vehicleno
			server.onUser("/openapi2/" + k[0] + "_praise_set/", (p, s) -> {
				String no = param(p, key);
				if (no.length() == 0) {
					return fail("bill".equals(k[0]) ? "货源不存在" : "车源不存在");
				}
				boolean praised = toggle(s, praiseTable, key, no, param(p, "userid"));
				Map<String, Object> r = ok();
				r.put("resmsg", praised ? "点赞成功" : "已取消点赞");
				r.put("action_type", praised ? "1" : "0");
				r.put("praise_type", praised ? "1" : "0");
				r.put("praise_times", String.valueOf(praiseTimes(s, praiseTable, key, no)));
				return r;
			});

			// 点赞的人 (PraiseSetInterface and the goods/truck lists): billno or vehicleno, read from "data"
			server.onUser("/openapi2/" + k[0] + "_praise_list/", (p, s) -> {
				return ok(praiseList(s, praiseTable, key, param(p, key)));
			});
		}

		// ------------------------------------------------------------ ratings of a user

		// 好评/差评 (HighPraiseFragment, BadPraiseFragment): getuserid (the asking user when blank),
		// assessment_type 1 好评 / 0 差评, index (rows already shown); newest first, read from "data"
		server.onUser("/openapi2/bill_assessment_list/", (p, s) -> {
			final String who = param(p, "getuserid").length() == 0 ? param(p, "userid") : param(p, "getuserid");
			final String type = param(p, "assessment_type");
			List<Map<String, Object>> all = s.store().find(ASSESSMENTS,
					a -> who.equals(param(a, "to_userid")) && type.equals(param(a, "assessment")));
			Collections.reverse(all);
			int from = BackendServer.number(param(p, "index"), 0);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = from; i < all.size() && i < from + PAGE; i++) {
				Map<String, Object> a = all.get(i);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", a.get("id"));
				row.put("billno", a.get("billno"));
				row.put("userid", a.get("userid"));
				row.put("username", displayName(s, param(a, "userid")));
				row.put("addtime", a.get("addtime"));
				row.put("star", param(a, "star").length() == 0 ? "0" : param(a, "star"));
				row.put("content", a.get("content"));
				data.add(row);
			}
			return ok(data);
		});
	}

	// ---------------------------------------------------------------- counts other paths may show

	/** How many comments a goods (BILL_COMMENTS, "billno") or truck (CAR_COMMENTS, "vehicleno") has. */
	static int commentTimes(BackendServer s, String table, final String key, final String no) {
		return s.store().find(table, c -> no.equals(param(c, key))).size();
	}

	/** How many praised a goods (BILL_PRAISES, "billno") or truck (CAR_PRAISES, "vehicleno"). */
	static int praiseTimes(BackendServer s, String table, final String key, final String no) {
		return s.store().find(table, c -> no.equals(param(c, key))).size();
	}

	/** "1" when the user has praised it, else "0". */
	static String praiseType(BackendServer s, String table, final String key, final String no, final String userid) {
		return s.store().find(table, c -> no.equals(param(c, key)) && userid.equals(param(c, "userid"))).isEmpty()
				? "0" : "1";
	}

	// ---------------------------------------------------------------- helpers

	/** A trend as the list and the detail read it. */
	private static Map<String, Object> dynamic(BackendServer s, Map<String, Object> d, String me) {
		String id = param(d, "id");
		Map<String, Object> u = user(s, param(d, "userid"));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", id);
		row.put("userid", d.get("userid"));
		row.put("name", param(u, "name"));
		row.put("face_url", param(u, "face_url"));
		row.put("content", d.get("content"));
		row.put("createtime", d.get("createtime"));
		List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
		for (Object url : (List<?>) d.get("imgs")) {
			Map<String, Object> img = new LinkedHashMap<String, Object>();
			img.put("img_path", url);
			imgs.add(img);
		}
		row.put("img_list", imgs);
		List<Map<String, Object>> praises = praiseList(s, DYNAMIC_PRAISES, "dynamic_id", id);
		row.put("praise_times", String.valueOf(praises.size()));
		row.put("praise_type", praiseType(s, DYNAMIC_PRAISES, "dynamic_id", id, me));
		row.put("praise_list", praises);
		row.putAll(comments(s, id));
		return row;
	}

	/** The trend's comments, oldest first, as comment_list and comment_times. */
	private static Map<String, Object> comments(BackendServer s, final String dynamicId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.store().find(DYNAMIC_COMMENTS, c -> dynamicId.equals(param(c, "dynamic_id")))) {
			Map<String, Object> u = user(s, param(c, "userid"));
			String reply = param(c, "reply_userid");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", c.get("id"));
			row.put("userid", c.get("userid"));
			row.put("name", param(u, "name"));
			row.put("face_url", param(u, "face_url"));
			row.put("myrole", param(u, "myrole"));
			row.put("reply_userid", reply);
			row.put("reply_name", reply.length() == 0 ? "" : param(user(s, reply), "name"));
			row.put("content", c.get("content"));
			row.put("createtime", c.get("createtime"));
			list.add(row);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("comment_times", String.valueOf(list.size()));
		r.put("comment_list", list);
		return r;
	}

	/** Praises the thing for the user, or takes the praise back; true when it is now praised. */
	private static boolean toggle(BackendServer s, String table, final String key, final String no, final String userid) {
		int removed = s.store().delete(table, c -> no.equals(param(c, key)) && userid.equals(param(c, "userid")));
		if (removed > 0) {
			return false;
		}
		Map<String, Object> rec = new LinkedHashMap<String, Object>();
		rec.put(key, no);
		rec.put("userid", userid);
		s.store().insert(table, rec);
		return true;
	}

	/** Who praised it, in the order they did: {userid, name, face_url}. */
	private static List<Map<String, Object>> praiseList(BackendServer s, String table, final String key, final String no) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> pr : s.store().find(table, c -> no.equals(param(c, key)))) {
			Map<String, Object> u = user(s, param(pr, "userid"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userid", pr.get("userid"));
			row.put("name", param(u, "name"));
			row.put("face_url", param(u, "face_url"));
			list.add(row);
		}
		return list;
	}

	/** The user record, or an empty map for an unknown id. */
	private static Map<String, Object> user(BackendServer s, String userid) {
		Map<String, Object> u = s.store().get(USERS, userid);
		return u == null ? new LinkedHashMap<String, Object>() : u;
	}

	/** The user's name, or the last 6 characters of the mobile number when no name is set. */
	private static String displayName(BackendServer s, String userid) {
		Map<String, Object> u = user(s, userid);
		String name = param(u, "name");
		if (name.length() > 0) {
			return name;
		}
		String mobile = param(u, "mobileno");
		return mobile.length() > 6 ? mobile.substring(mobile.length() - 6) : mobile;
	}

	/** The picture scaled so its longer side is at most SMALL_SIDE; the bytes as they are when unreadable. */
	private static byte[] scaled(byte[] bytes, String ext) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			if (img == null) {
				return bytes;
			}
			int w = img.getWidth();
			int h = img.getHeight();
			if (Math.max(w, h) <= SMALL_SIDE) {
				return bytes;
			}
			double f = (double) SMALL_SIDE / Math.max(w, h);
			int sw = Math.max(1, (int) Math.round(w * f));
			int sh = Math.max(1, (int) Math.round(h * f));
			BufferedImage small = new BufferedImage(sw, sh, "png".equals(ext) ? BufferedImage.TYPE_INT_ARGB
					: BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(img, 0, 0, sw, sh, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "png".equals(ext) ? "png" : "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return bytes;
		}
	}
}
