package com.dorvevel.dwuliu.net;

import android.content.Context;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.ToastUtil;
import org.json.JSONObject;

/**
 * 带回调的网络请求。请求经 HttpUtil 发出（同一个客户端、同样的公共参数和服务器地址），
 * 应答解析成 ServerResponse 后交给调用者的 Callback，无论 resid 是多少；
 * 连接失败时关掉加载框并提示，不回调。
 */
public class ApiClient {

	/**
	 * 应答回调，在主线程上调用。
	 */
	public interface Callback {
		void onResponse(ServerResponse response);
	}

	public static void post(Context context, String path, RequestParams params, Callback callback) {
		HttpUtil.post(context, path, params, new ResponseHandler(context, callback));
	}

	/**
	 * 与 post 相同。
	 */
	public static void request(Context context, String path, RequestParams params, Callback callback) {
		post(context, path, params, callback);
	}

	/**
	 * 以 JSON 正文提交（公共参数也写进这个 JSON）。
	 */
	public static void postJson(Context context, String path, JSONObject json, Callback callback) {
		HttpUtil.postUploadAdress(context, path, json, new ResponseHandler(context, callback));
	}

	static class ResponseHandler extends BaseJsonHttpResponseHandler<Map<String, Object>> {
		private final Context context;
		private final Callback callback;
		private final MessageConverter converter = new JsonMessageConverter();

		ResponseHandler(Context context, Callback callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
				Map<String, Object> response) {
			if (response == null) {
				DialogLoading.getInstance().dimissLoading();
				ToastUtil.showMessage(context, R.string.data_exception);
				return;
			}
			callback.onResponse(new ServerResponse(response, rawJsonResponse));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String rawJsonData, Map<String, Object> errorResponse) {
			DialogLoading.getInstance().dimissLoading();
			ToastUtil.showMessage(context, R.string.connect_failure);
		}

		@Override
		protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			return converter.convertStringToMap(rawJsonData);
		}
	}
}
