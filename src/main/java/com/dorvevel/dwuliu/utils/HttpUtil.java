/*
 * Builds and sends the app's HTTP requests through one shared asynchronous client and one
 * synchronous client, then checks the server's reply. getURL picks the base address, and each send
 * method first copies the session, user, device and version fields into the caller's parameters or
 * JSON before posting. Timeouts are set on the shared static clients, so one call's timeout
 * setting carries over to later calls that do not reset it. isSuccess reads the reply's resid
 * field and can show its resmsg as a toast.
 */
package com.dorvevel.dwuliu.utils;

import android.content.Context;
import android.widget.Toast;

import com.dorvevel.dwuliu.comm.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.entity.StringEntity;
import org.dwuliu.utils.DeviceUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求工具类
 */

public class HttpUtil {
	private static String TAG = "HttpUtil";
	/**
	 * Shared by every caller, so timeouts and canclePost affect all pending requests on it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();// http请求操作对象
	private static SyncHttpClient syncClient = new SyncHttpClient();// 同步http请求操作对象

	static {
		// 1000 * 10 is 10000 ms, so connect and overall timeouts are 10 seconds.
		client.setTimeout(1000 * 10);
		client.setConnectTimeout(1000 * 10);
	}

	/**
	 * 获取URL的组成部分
	 * 
	 * @param url
	 * @return
	 */
	public static String getURL(Context con, String url) {
		// Matches a substring anywhere, so both "pay_order" and "x/insurance" get
		// Constant.getPayUrl() as their prefix, and any other path gets Constant.getUrl().
		if (url.contains("pay_") || url.contains("insur")) {
			return Constant.getPayUrl() + url;
		} else {
			return Constant.getUrl() + url;
		}

	}

	/**
	 * Post请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param res
	 */
	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		// Resets to 10 s on every call because uploadingPic and publishPic leave the shared client
		// at 30 s.
		client.setTimeout(1000 * 10);
		client.setConnectTimeout(1000 * 10);
		// Writes these keys into the caller's RequestParams object, so the same object cannot be
		// reused without its keys being overwritten.
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("imeino", DeviceUtil.getIMEI(context));
		params.put("apptype", "70");
		String Ver = PackageInfoUtil.getAppVersion(context);
		params.put("versionid", Ver);
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
		// Sends the parameters as a JSON body instead of form encoding.
		params.setUseJsonStreamer(true);
		// Returns at once, and res gets the result later, so the log lines run before any reply
		// arrives.
		client.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "post URL: " + getURL(context, url));
		Logger.d(TAG, "post:" + params.toString());
	}

	/**
	 * Same fields and body as post, but SyncHttpClient blocks the calling thread until res has
	 * run, so it must be called off the UI thread.
	 */
	public static void post2(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		syncClient.setTimeout(1000 * 10);
		syncClient.setConnectTimeout(1000 * 10);
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("imeino", DeviceUtil.getIMEI(context));
		params.put("apptype", "70");
		String Ver = PackageInfoUtil.getAppVersion(context);
		params.put("versionid", Ver);
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
		params.setUseJsonStreamer(true);
		syncClient.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "post URL: " + getURL(context, url));
		Logger.d(TAG, "post:" + params.toString());
	}

	/**
	 * 上报地址
	 * 
	 * @param context
	 * @param url
	 * @param jsonObject
	 * @param res
	 */
	public static void postUploadAdress(Context context, String url, JSONObject jsonObject, AsyncHttpResponseHandler res) {
		// Any exception, including JSONException from put, is only printed, and then res is never
		// called.
		try {
			client.setTimeout(1000 * 10);
			client.setConnectTimeout(1000 * 10);
			jsonObject.put("sessionid", SharedPreferencesUtil.readSessionid(context));
			jsonObject.put("userid", SharedPreferencesUtil.readUserid(context));
			jsonObject.put("imeino", DeviceUtil.getIMEI(context));
			jsonObject.put("apptype", "70");
			String Ver = PackageInfoUtil.getAppVersion(context);
			jsonObject.put("versionid", Ver);
			jsonObject.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
			String str = jsonObject.toString();
			// The body is the JSON text encoded as UTF-8 and labelled application/json, rather
			// than being built by RequestParams.
			StringEntity entity = new StringEntity(str, "UTF-8");
			client.post(context, getURL(context, url), entity, "application/json", res);
			Logger.d(TAG, "post:" + jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录Post请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param res
	 */
	public static void loginPost(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.setTimeout(1000 * 10);
		client.setConnectTimeout(1000 * 10);
		// Unlike post, no mobileno field is added.
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("imeino", DeviceUtil.getIMEI(context));
		params.put("apptype", "70");
		String Ver = PackageInfoUtil.getAppVersion(context);
		params.put("versionid", Ver);
		params.setUseJsonStreamer(true);
		client.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "loginPost URL: " + getURL(context, url));
		Logger.d(TAG, "loginPost:" + params.toString());
	}

	/**
	 * 上传图片
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param res
	 */
	public static void uploadingPic(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		// Raises the shared timeouts to 30 s, which stays in force for postUpLoadLog and
		// canclePost callers until post or another method resets it.
		client.setTimeout(1000 * 30);
		client.setConnectTimeout(1000 * 30);
		// This endpoint takes other key names (imei, mobile, ver) and apptype "1", and it is sent
		// in RequestParams' default encoding, not JSON.
		params.put("imei", DeviceUtil.getIMEI(context));
		params.put("models", PhoneInfoUtil.getBrand() + "-" + PhoneInfoUtil.getModels());
		params.put("mobile", SharedPreferencesUtil.readPhoneNum(context));
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("apptype", "1");
		String Ver = PackageInfoUtil.getAppVersion(context);
		params.put("ver", Ver);
		client.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "uploadingPic URL: " + getURL(context, url));
		Logger.d(TAG, "uploadingPic:" + params.toString());
	}

	/**
	 * 发布货源时，对拍照图片的JSON数据
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param res
	 */
	public static void publishPic(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.setTimeout(1000 * 30);
		client.setConnectTimeout(1000 * 30);
		// Uses a 30 s timeout like uploadingPic, with the post field names but no imeino and no
		// JSON streamer.
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("apptype", "70");
		String Ver = PackageInfoUtil.getAppVersion(context);
		params.put("versionid", Ver);
		client.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "publishPic URL: " + getURL(context, url));
		Logger.d(TAG, "publishPic:" + params.toString());
	}

	/**
	 * 上传log
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param res
	 */
	public static void postUpLoadLog(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		String Ver = Utility.getAppVersion(context);
		// Fields are appended right after the URL with no separator, so url must already end in
		// "?" or "&". For example, "log?" becomes base +
		// "log?UserId=…&UserName=…&Ver=…&apptype=70".
		String posturl = getURL(context, url) + "UserId=" + SharedPreferencesUtil.readUserid(context) + "&UserName=" + SharedPreferencesUtil.readPhoneNum(context) + "&Ver=" + Ver + "&apptype=70";
		// No timeout is set here, so the request uses whatever the last method left on the shared
		// client.
		client.post(context, posturl, params, res);
		Logger.d(TAG, "URL: " + posturl);
		Logger.d(TAG, params.toString());
	}

	/**
	 * 取消Http请求
	 */
	public static void canclePost() {
		// true interrupts requests already running, but only on the async client, not post2's sync
		// client.
		client.cancelAllRequests(true);
	}

	/**
	 * 判断返回的结果是否成功 0请求成功，其他失败
	 * 
	 * @param json
	 * @return
	 */
	public static boolean isSuccess(String json, Context context, boolean isToast) {
		// Stays true only when resid parses and equals 0.
		boolean isSuccess = true;
		try {
			JSONObject jsonObject = new JSONObject(json);
			Logger.d(TAG, "isSuccess" + jsonObject.toString());
			// Throws JSONException if resid is missing or not an integer, which the catch below
			// turns into false.
			int resid = jsonObject.getInt("resid");
			if (resid == 0) {
				if (context != null && isToast && jsonObject.has("resmsg")) {// 需要弹出结果提示
					Toast.makeText(context, jsonObject.getString("resmsg"), Toast.LENGTH_LONG).show();
				}
			} else {
				// resmsg is toasted on failure as well as success, but only when isToast is set
				// and context is not null.
				if (context != null && isToast && jsonObject.has("resmsg")) {// 需要弹出结果提示
					Toast.makeText(context, jsonObject.getString("resmsg"), Toast.LENGTH_LONG).show();
				}
				isSuccess = false;
			}
		} catch (JSONException e) {
			// On malformed JSON, logs the raw text and the error, and the check fails.
			MyLog.i(TAG, json);
			MyLog.e(TAG, e.getMessage());
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

}
