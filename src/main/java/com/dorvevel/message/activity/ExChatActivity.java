/*
 * A chat screen for special system conversations (feedback, one-tap help broadcast and the
 * broadcast channel) built on ChatActivity. It keeps one live instance in a static field for other
 * code to reach. Typed text goes through onSendText, which first calls the matching server
 * endpoint and then adds a local EMMessage to the conversation. Broadcast requests, whether text
 * or a voice file, go to the same endpoint with the user's identity and ScreenLockLocation's
 * current position. Their JSON replies all pass through onParseRsp, which turns them into a toast.
 */
package com.dorvevel.message.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.easemob.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.PackageInfoUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.utils.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.dwuliu.utils.DeviceUtil;
import org.dwuliu.utils.FileUtils;
import org.dwuliu.utils.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import z.ext.wrapper.ZUIThread;

/**
 * 聊天页面
 * 
 */
public class ExChatActivity extends ChatActivity implements View.OnClickListener, EMEventListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInsatance returns null whenever no chat
	 * screen is alive.
	 */
	private static ExChatActivity instance = null;
	String TAG="ExChatActivity";

	public static ExChatActivity getInsatance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already true while the parent's onCreate runs.
		bExChat = true;
		super.onCreate(savedInstanceState);
		// 注册eventbus
		EventBus.getDefault().register(this);
		instance = this;
		// Hides the parent's extra-actions button and keeps the send button visible in its place.
		btnMore.setVisibility(View.GONE);
		buttonSend.setVisibility(View.VISIBLE);

		// 设置语音图标
		if (toChatUsername.equals("admin_feedback")) {
			buttonSetModeVoice.setVisibility(View.GONE);
			buttonSetModeVoice.setEnabled(false);
			buttonSetModeVoice.setClickable(false);
		}

		// The preference defaults to true, so the hint dialog appears only the first time the
		// broadcast chat is opened. showdialog stores false right away.
		if (toUserNick.equals(getString(R.string.broadcast)) && PreferencesUtils.getBoolean(this, CommKey.key_isfirstenbroadcast, true)) {
			showdialog();

			// 两秒隐藏
			ZUIThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The user may already have closed the dialog within the 2000 ms, so it is
					// dismissed only if it is still showing.
					if (null != dlg && dlg.isShowing()) {
						dlg.dismiss();
						dlg = null;
					}
				}
			}, 2000);
		}

	}

	/**
	 * Shared between showdialog and the delayed dismiss runnable. It is reset to null after
	 * dismissal.
	 */
	AlertDialog dlg = null;

	private void showdialog() {
		PreferencesUtils.putBoolean(this, CommKey.key_isfirstenbroadcast, false);
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// With TOP gravity, y=100 pushes the dialog 100 px down from the top edge, and x=50 shifts
		// it sideways.
		window.setGravity(Gravity.TOP);
		window.setContentView(R.layout.alertdialogpic);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = 100;
		lp.x = 50;
		window.setAttributes(lp);
	}

	/**
	 * Send, camera and gallery are handled here; every other view id falls through to
	 * ChatActivity's handler.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id ==R.id.  btn_send) {
			onSendText();
		} else if (id ==R.id.  btn_take_picture) {
			selectPicFromCamera();// 点击照相图标
		} else if (id ==  R.id.btn_picture) {
			selectPicFromLocal(); // 点击图片图标
		} else {
			super.onClick(view);
		}
	}

	/**
	 * 将录音文件连同地理位置信息发送到服务器
	 */
	public void sendVoiceBroadToServer(String filepath) {
		// 取后缀名
		String type = FileUtils.getFileExtension(filepath);

		// A multipart POST that carries the audio file plus the same identity and location fields
		// as onBroadMsgToServer. msg is fixed to "voice", and the extension in type is only
		// logged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(filepath));
		params.addBodyParameter("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.addBodyParameter("userid", SharedPreferencesUtil.readUserid(context));
		params.addBodyParameter("imeino", DeviceUtil.getIMEI(context));
		params.addBodyParameter("apptype", "70");
		String appVersion = PackageInfoUtil.getAppVersion(context);
		params.addBodyParameter("versionid", appVersion);
		params.addBodyParameter("mobileno", SharedPreferencesUtil.readPhoneNum(context));
		params.addBodyParameter("msg", "voice");
		// 上报地理位置信
		params.addBodyParameter("lat", new StringBuilder(String.valueOf(ScreenLockLocation.getInstance().getLat())).toString());
		params.addBodyParameter("lng", new StringBuilder(String.valueOf(ScreenLockLocation.getInstance().getLng())).toString());
		params.addBodyParameter("position", ScreenLockLocation.getInstance().getAddress());

		Logger.e(TAG, "sendVoiceBroadToServer type:" + type);

		HttpUtils xHUtils = new HttpUtils();
		xHUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getURL(context, "/openapi2/message_broadcast/"), params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart()");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.e(TAG, "onLoading():" + total + "  cur:" + current + "  isUploading:" + isUploading);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// A transport failure is only logged, so the user gets no toast in this case.
				Log.e(TAG, "onFailure() code:" + e.getExceptionCode() + " errMsg:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e(TAG, "onSuccess():" + response.result);
				onParseRsp(response.result);
			}
		});
	}

	/**
	 * A null or empty body returns silently. A missing resid keeps -1 and counts as failure. For
	 * example, {"resid":0,"count_num":5} shows "已成功发送到5人", while {"resid":3,"resmsg":"busy"} shows
	 * the failure text ending in "busy".
	 */
	private void onParseRsp(String response) {
		if (response == null || response.length() == 0)
			return;
		try {
			JSONObject obj = new JSONObject(response);
			int resid = -1;
			String resmsg = "";
			int countnum = 0;
			if (obj.has("resid")) {
				resid = obj.getInt("resid");
			}
			if (obj.has("count_num")) {
				countnum = obj.getInt("count_num");
			}
			if (obj.has("resmsg")) {
				resmsg = obj.getString("resmsg");
			}

			String msg = "";
			if (resid == 0) {
				msg = "已成功发送到" + countnum + "人";
				ToastUtil.showMessage(this, msg);
			} else {
				msg = "一键求助发送失败:" + resmsg;
				ToastUtil.showMessage(this, msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onSendText() {
		String s = mEditTextContent.getText().toString();
		String receipt = "";

		Logger.e(TAG, "onSendText:" + s);

		// Text that is only whitespace is refused with a toast and nothing is sent.
		if (!StringUtil.isBlank(s.trim())) {
			// For the two admin accounts the server call starts first (it runs asynchronously).
			// Then the receipt, avatar and nick are overwritten so the local message shows the
			// system identity. For any other username the receipt stays empty.
			if (toChatUsername.equals("admin_feedback")) {
				// 调用发送反馈接口
				onFeedBack(s);
				receipt = "admin_feedback";
				toUserAvatar = "http://assets.example/APP/upload/notice_logo_url/app_logo.png";
				toUserNick = getString(R.string.feedback);
			} else if (toChatUsername.equals("admin_broadcast_send")) {
				// 调用发送广播消息接口
				onBroadMsg(s);
				receipt = "admin_broadcast_send";
				toUserAvatar = "http://assets.example/APP/upload/notice_logo_url/admin_broadcast.png";
				toUserNick = "一键求助";
			}

			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

			// Sent as a one-to-one chat even for broadcast and feedback, addressed to the admin
			// username set above.
			message.setChatType(EMMessage.ChatType.Chat);

			TextMessageBody txtBody = new TextMessageBody(s);

			// 设置消息body
			message.addBody(txtBody);
			// 设置要发给谁,用户username或者群聊groupid
			message.setReceipt(receipt);
			// 把自己的昵称和头像扩展到扩展属性里面
			message.setAttribute("myUserNick", SharedPreferencesUtil.getMyUserName(this));
			message.setAttribute("myUserAvatar", SharedPreferencesUtil.getMyFaceUrl(this));

			// 对方用户扩展属性
			if (!StringUtil.isBlank(toUserAvatar))
				message.setAttribute("toUserAvatar", toUserAvatar);
			if (!StringUtil.isBlank(toUserNick))
				message.setAttribute("toUserNick", toUserNick);

			// 把messgage加到conversation中
			conversation.addMessage(message);
			// 通知adapter有消息变动，adapter会根据加入的这条message显示消息和调用sdk的发送方法
			adapter.refreshSelectLast();

			// Clears the input only after a successful send, and RESULT_OK tells the calling
			// screen that a message went out.
			mEditTextContent.setText("");
			setResult(RESULT_OK);
		} else {
			myToast("请先输入内容");
		}
	}

	/**
	 * 发送广播信息
	 * 
	 * @param context
	 */
	private void onBroadMsg(String context) {
		Logger.e(TAG, "onBroadMsg:" + context);
		if (bShowNetWorkOk()) {
			onBroadMsgToServer(context);
		}

	}

	/**
	 * 发送广播消息给服务器
	 * 
	 * @param contextStr 广播的内容
	 */
	public void onBroadMsgToServer(String contextStr) {
		Logger.e(TAG, "onBroadMsgToServer:" + contextStr);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		// 固定值
		params.addBodyParameter("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.addBodyParameter("userid", SharedPreferencesUtil.readUserid(context));
		params.addBodyParameter("imeino", DeviceUtil.getIMEI(context));
		params.addBodyParameter("apptype", "70");
		String appVersion = PackageInfoUtil.getAppVersion(context);
		params.addBodyParameter("versionid", appVersion);
		params.addBodyParameter("mobileno", SharedPreferencesUtil.readPhoneNum(context));

		// 业务逻辑
		// 广播内容
		params.addBodyParameter("msg", contextStr);
		// 上报地理位置信
		params.addBodyParameter("lat", new StringBuilder(String.valueOf(ScreenLockLocation.getInstance().getLat())).toString());
		params.addBodyParameter("lng", new StringBuilder(String.valueOf(ScreenLockLocation.getInstance().getLng())).toString());
		params.addBodyParameter("position", ScreenLockLocation.getInstance().getAddress());

		HttpUtils xHUtils = new HttpUtils();
		xHUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getURL(context, "/openapi2/message_broadcast/"), params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart()");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.e(TAG, "onLoading():" + total + "  cur:" + current + "  isUploading:" + isUploading);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.e(TAG, "onFailure() code:" + e.getExceptionCode() + " errMsg:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e(TAG, "onSuccess():" + response.result);
				onParseRsp(response.result);
			}
		});

	}

	/**
	 * 发送反馈给服务器
	 * 
	 * @param context
	 */
	public void onFeedBack(String context) {
		// 正在连接中
		DialogLoading.getInstance().showLoading(this);
		// 组装数据，发送反馈
		// 用户手机号
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(this));
		// 消息
		params.put("feedbackmsg", context);

		// 调用发送反馈接口
		HttpUtilNew.getInstance().feedback(params, this, "/openapi2/feedback/ExChatActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册eventbus
		EventBus.getDefault().unregister(this);
		// Clearing the static reference stops getInsatance from handing out a destroyed activity.
		instance = null;
	}

}
