package com.dorvevel.dwuliu.net;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.simple.eventbus.EventBus;

/**
 * 事件总线方式的网络请求：应答（任何 resid）包成 ServerResponse，按 tag 投到 EventBus，
 * 由页面的 @Subscriber(tag = ...) 方法接收。tag 由调用者给出，通常是 接口路径 + 页面名。
 * 路径与 HttpUtilNew 中做同一件事的方法相同。
 */
public class ApiClient2 {

	private static ApiClient2 instance;

	public static synchronized ApiClient2 getInstance() {
		if (instance == null) {
			instance = new ApiClient2();
		}
		return instance;
	}

	/**
	 * 发往 path，应答投到 path + name。
	 */
	public void post(RequestParams params, Context context, String path, String name) {
		send(params, context, path, path + name);
	}

	public void postPayment(RequestParams params, Context context, String path, String name) {
		send(params, context, path, path + name);
	}

	public void getRewardFlow(RequestParams params, Context context, String path, String name) {
		send(params, context, path, path + name);
	}

	public void getSingleBillUserMobile(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/singlebill_dis_user_mobile/", tag);
	}

	public void startShipping(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/startshiping/", tag);
	}

	public void getDriverVehicleList(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/cararmy_driver_vehicle_list/", tag);
	}

	public void submitBillAssessment(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/bill_assessment/", tag);
	}

	public void billAssessment(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/bill_assessment/", tag);
	}

	public void getGoodsDetail(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/getgoodsdetail/", tag);
	}

	public void getGoodsList(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/getgoodslist/", tag);
	}

	public void verifyBill(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/verify_bill/", tag);
	}

	public void payGetBillUsersAccountMsg(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/pay_getbillusers_accountmsg/", tag);
	}

	public void setOpenSwitch(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/bill_custmo_open_set/", tag);
	}

	public void getFocusList(RequestParams params, Context context, String tag) {
		send(params, context, "/openapi2/get_focus_list/", tag);
	}

	/**
	 * url 为 接口路径 + 页面名，例如 "/openapi2/verify_bill/GoodsDetaillActivity"：
	 * 发往最后一个 "/" 之前的路径，应答投到整个 url。
	 */
	public void sendRequest(RequestParams params, Context context, String url) {
		send(params, context, url.substring(0, url.lastIndexOf('/') + 1), url);
	}

	private void send(RequestParams params, Context context, String path, final String tag) {
		ApiClient.post(context, path, params, new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				EventBus.getDefault().post(response, tag);
			}
		});
	}
}
