package com.dorvevel.dwuliu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.comm.Constant;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Test helper: the backend stand-in pointed at by the app's settings, a logged-in user, and waiting for replies. */
public final class TestBackend {

	private static BackendServer server;

	private TestBackend() {
	}

	/** A new backend stand-in on 127.0.0.1; the app's addresses (public settings of Constant) point at it. */
	public static BackendServer start() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new BackendServer();
		server.start();
		Constant.THE_CURRENT_STATE = Constant.PRODUCTION;
		Constant.URL_PRODUCTION = server.baseUrl();
		Constant.URL_PAY_PRODUCTION = server.baseUrl();
		return server;
	}

	/** Logs the mobile in through the server's own code and login paths and saves it as LoginFragment does. */
	public static String login(Context context, String mobile) throws Exception {
		post("/openapi2/getregister/", "mobileno", mobile);
		JSONObject r = post("/openapi2/register/", "mobileno", mobile, "identcode", server.lastCode(mobile));
		SharedPreferencesUtil.savePhoneNum(context, mobile, r.getString("sessionid"), r.getString("userid"),
				r.getString("register_hx_pwd"), r.getString("name"), "");
		return r.getString("userid");
	}

	/** Logs in and chooses a role ("bill", "car", "driver" or "forwarders") and name through /openapi2/login_updateuserinfo/. */
	public static String login(Context context, String mobile, String myrole, String name) throws Exception {
		String userid = login(context, mobile);
		post("/openapi2/login_updateuserinfo/", "userid", userid, "sessionid", SharedPreferencesUtil.readSessionid(context),
				"myrole", myrole, "name", name);
		SharedPreferencesUtil.saveMyUserName(context, name);
		SharedPreferencesUtil.saveMyUserIdentity(context, com.dorvevel.dwuliu.utils.StringUtil.getMyrole(myrole));
		return userid;
	}

	/** Posts a JSON body to the stand-in, as the app's client does, and returns the reply. */
	public static JSONObject post(String path, String... keyValues) throws Exception {
		JSONObject body = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put(keyValues[i], keyValues[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		JSONObject reply = JSON.parseObject(bytes.toString("UTF-8"));
		if (!"0".equals(reply.getString("resid"))) {
			fail(path + " refused: " + reply);
		}
		return reply;
	}

	/** Posts as the user logged in to the app (his userid and sessionid added). */
	public static JSONObject postAsUser(String path, String... keyValues) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String[] all = new String[keyValues.length + 4];
		all[0] = "userid";
		all[1] = SharedPreferencesUtil.readUserid(app);
		all[2] = "sessionid";
		all[3] = SharedPreferencesUtil.readSessionid(app);
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return post(path, all);
	}

	/** Runs the main looper until the condition holds; fails after 10 seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
