/*
 * Stand-in for the app's own backend (the /openapi2/... server behind comm/Constant.getUrl() and
 * getPayUrl()), which can't be had. A small JDK HTTP server on 127.0.0.1 with a free port, all in
 * memory. Tests and the start command run it in-process and point Constant.URL_PRODUCTION and
 * URL_PAY_PRODUCTION at baseUrl(). Each area of the app registers its paths from its own class
 * (UserPaths, WelcomePaths ...) in the constructor below.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class BackendServer {

	/** Table of users; userid is the record's id. */
	public static final String USERS = "users";

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Store store = new Store();
	/** sessionid -> userid, one entry per login. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** mobile -> the login code last issued for it. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** name -> {content type, bytes}, served by GET /files/name. */
	private final Map<String, Object[]> files = new HashMap<String, Object[]>();
	private final SecureRandom random = new SecureRandom();

	private HttpServer http;
	private ExecutorService executor;

	public BackendServer() {
		UserPaths.register(this);
		WelcomePaths.register(this);
		StartPaths.register(this);
		FundPaths.register(this);
		InsurePaths.register(this);
		TrendsPaths.register(this);
		ChatPaths.register(this);
		FriendsPaths.register(this);
		GoodsPaths.register(this);
		TruckPaths.register(this);
		MePaths.register(this);
		FindingPaths.register(this);
	}

	// ---------------------------------------------------------------- life cycle

	public synchronized void start() throws IOException {
		if (http != null) {
			return;
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
		http.start();
		System.out.println("Backend stand-in listening at " + baseUrl());
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
			executor = null;
		}
	}

	/** e.g. http://127.0.0.1:40123 (paths such as /openapi2/register/ are appended to it). */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// ---------------------------------------------------------------- registry

	/** A path anyone may call (login, welcome picture ...). */
	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** A path for a logged-in user: sessionid+userid must match a login, else the reply is -404. */
	public void onUser(String path, final Handler handler) {
		handlers.put(path, (p, s) -> s.user(p) == null ? loggedOut() : handler.handle(p, s));
	}

	public Store store() {
		return store;
	}

	// ---------------------------------------------------------------- replies

	public static Map<String, Object> ok() {
		return reply("0", "成功");
	}

	/** Success with the payload under "data" (a map or a list, as the caller reads it). */
	public static Map<String, Object> ok(Object data) {
		Map<String, Object> r = ok();
		r.put("data", data);
		return r;
	}

	/** Success with the message the client shows. */
	public static Map<String, Object> done(String msg) {
		return reply("0", msg);
	}

	/** The time now as the app shows it. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A refusal: resid -1 with the message the client shows. */
	public static Map<String, Object> fail(String msg) {
		return reply("-1", msg);
	}

	/** The session is not (or no longer) valid: the client sends the user back to login. */
	public static Map<String, Object> loggedOut() {
		return reply("-404", "登录已失效，请重新登录");
	}

	private static Map<String, Object> reply(String resid, String resmsg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("resid", resid);
		r.put("resmsg", resmsg);
		return r;
	}

	/** A posted parameter as text, "" when absent. */
	public static String param(Map<String, Object> p, String key) {
		Object v = p.get(key);
		return v == null ? "" : v.toString();
	}

	/** A whole number posted as text; dflt when it is not one. */
	static int number(String text, int dflt) {
		return text.trim().matches("\\d+") ? Integer.parseInt(text.trim()) : dflt;
	}

	/** The rows from the posted index (how many rows the app already has), at most size of them. */
	static List<Map<String, Object>> page(List<Map<String, Object>> all, String index, int size) {
		int from = Math.min(number(index, 0), all.size());
		return new ArrayList<Map<String, Object>>(all.subList(from, Math.min(from + size, all.size())));
	}

	/** One of the app's roles: car / bill / driver / forwarders. */
	static boolean isRole(String role) {
		return role.equals("car") || role.equals("bill") || role.equals("driver") || role.equals("forwarders");
	}

	/** A plain PNG in one colour with a lighter band across the middle (pictures the server shows). */
	static byte[] placeholder(int width, int height, int rgb) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(rgb).brighter());
		g.fillRect(0, height * 2 / 5, width, height / 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- users, sessions, codes

	/** The user whose login the request's sessionid and userid name, or null. */
	public synchronized Map<String, Object> user(Map<String, Object> p) {
		String userid = sessions.get(param(p, "sessionid"));
		if (userid == null || !userid.equals(param(p, "userid"))) {
			return null;
		}
		return store.get(USERS, userid);
	}

	/** Starts a session for the user; returns its sessionid. */
	public synchronized String login(String userid) {
		String sessionid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionid, userid);
		return sessionid;
	}

	/** Issues a new 6-digit code for the mobile, replacing any earlier one. */
	public synchronized String issueCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		return code;
	}

	/** The code last issued for the mobile and not used yet, or null. */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** True when the code is the one issued for the mobile; a matching code is used up. */
	public synchronized boolean useCode(String mobile, String code) {
		if (code == null || code.length() == 0 || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	public synchronized String randomText(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- files

	/** Keeps a file to serve at fileUrl(name). */
	public synchronized void putFile(String name, String contentType, byte[] bytes) {
		files.put(name, new Object[] { contentType, bytes });
	}

	/** Where a kept file is served (the server must be started). */
	public String fileUrl(String name) {
		return baseUrl() + "/files/" + name;
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
				Object[] f;
				synchronized (this) {
					f = files.get(path.substring("/files/".length()));
				}
				if (f == null) {
					send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, (String) f[0], (byte[]) f[1]);
				}
				return;
			}
			Handler h = handlers.get(path);
			if (h == null) {
				System.out.println("Backend stand-in: no path " + path);
				send(ex, 404, "application/json; charset=utf-8", json(fail("no path " + path)));
				return;
			}
			Map<String, Object> params = readParams(ex);
			Map<String, Object> reply;
			synchronized (this) {
				reply = h.handle(params, this);
			}
			send(ex, 200, "application/json; charset=utf-8", json(reply));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] json(Map<String, Object> reply) {
		return JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
				.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/**
	 * Reads what the app's clients post: a JSON object (loopj's JsonStreamerEntity, chunked, gzip'd
	 * when it carries files; HttpUtil.postUploadAdress's StringEntity), a url-encoded form or a
	 * multipart form (RequestParams without the JSON streamer), plus any query string.
	 */
	private static Map<String, Object> readParams(HttpExchange ex) throws IOException {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		readForm(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
		if (encoding != null && encoding.toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		byte[] body = readAll(in);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (type.startsWith("multipart/form-data")) {
			readMultipart(body, type, ex.getRequestHeaders().getFirst("Content-Type"), p);
		} else if (type.contains("json") || text.startsWith("{")) {
			if (text.length() > 0) {
				JSONObject o = JSON.parseObject(text);
				for (Map.Entry<String, Object> e : o.entrySet()) {
					// "_elapsed" is loopj's own upload timing, not a parameter of the app
					if (e.getValue() != null && !"_elapsed".equals(e.getKey())) {
						p.put(e.getKey(), plain(e.getValue()));
					}
				}
			}
		} else {
			readForm(text, p);
		}
		return p;
	}

	/** Scalars become text (as a form would post them); objects and arrays become Map/List. */
	private static Object plain(Object v) {
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		}
		if (v instanceof JSONObject) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
				m.put(e.getKey(), e.getValue() == null ? null : plain(e.getValue()));
			}
			return m;
		}
		if (v instanceof JSONArray) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : (JSONArray) v) {
				l.add(o == null ? null : plain(o));
			}
			return l;
		}
		return v.toString();
	}

	private static void readForm(String form, Map<String, Object> p) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (k.length() > 0) {
				p.put(k, v);
			}
		}
	}

	/** Text parts become strings; file parts become {filename, contentType, bytes}. */
	private static void readMultipart(byte[] body, String lowerType, String type, Map<String, Object> p) {
		int b = lowerType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int contentStart = headersEnd + 4;
			int contentEnd = next - 2; // CRLF before the next delimiter
			byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
			String name = headerAttr(headers, "name");
			String filename = headerAttr(headers, "filename");
			if (name != null) {
				if (filename == null) {
					p.put(name, new String(content, StandardCharsets.UTF_8));
				} else {
					Map<String, Object> file = new LinkedHashMap<String, Object>();
					file.put("filename", filename);
					String ct = "application/octet-stream";
					for (String line : headers.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) {
							ct = line.substring("content-type:".length()).trim();
						}
					}
					file.put("contentType", ct);
					file.put("bytes", content);
					p.put(name, file);
				}
			}
			pos = next;
		}
	}

	private static String headerAttr(String headers, String attr) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
