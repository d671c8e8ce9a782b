package com.dorvevel.message.utils;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.fragment.FragmentCoversation;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.SpeakerUtil;
import com.dorvevel.dwuliu.utils.StringUtil;

import java.util.Map;

import org.dwuliu.utils.TimeUtils;

import z.ext.wrapper.ZUIThread;

/**
 * Turns incoming pass-through (CMD) messages into stored text messages and sends location
 * messages.
 */
public class CmdMessageUtil {
	private static CmdMessageUtil mCmdMessageUtil;
	private MessageConverter converter = new JsonMessageConverter();
	private Context context;
	private String TAG = "CmdMessageUtil";

	public CmdMessageUtil(Context context) {
		this.context = context;
	}

	/**
	 * Lazy singleton without synchronization; the first caller's context is kept for all later
	 * uses.
	 */
	public static CmdMessageUtil getInstance(Context context) {
		if (mCmdMessageUtil == null) {
			mCmdMessageUtil = new CmdMessageUtil(context);
		}
		return mCmdMessageUtil;
	}

	/**
	 * 保存透传消息
	 */
	public EMMessage saveCmdMessage(EMMessage message) {
		CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
		String action = cmdMsgBody.action;// 获取自定义action

		// The CMD payload is re-saved as a received one-to-one text message so it shows in the
		// chat list.
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		msg.setChatType(EMMessage.ChatType.Chat);

		Map<String, Object> map = converter.convertStringToMap(action);
		// String.valueOf turns a missing key into the text "null", so absent fields become that
		// literal string rather than null.
		String content = String.valueOf(map.get("content"));
		String notice_id = String.valueOf(map.get("notice_id"));
		String notice_title = String.valueOf(map.get("notice_title"));
		String msgtype = String.valueOf(map.get("msgtype"));
		String notice_logo_url = String.valueOf(map.get("notice_logo_url"));
		String contentVoice = String.valueOf(map.get("content_voice"));
		String useSpeech = SharedPreferencesUtil.getUseSpeech(context);
		// Speech plays only when the preference is exactly "true" and the payload carries voice
		// text.
		if (!StringUtil.isBlank(useSpeech) && useSpeech.equals("true")) {
			if (!StringUtil.isBlank(map.get("content_voice"))) {
				SpeakerUtil.getSingleton().init(context, contentVoice);
			}
		}

		TextMessageBody body = new TextMessageBody(content);
		msg.addBody(body);
		// The sender is the notice id, so notices group into a conversation per notice source.
		msg.setFrom(notice_id);
		msg.setAttribute("myUserNick", notice_title);
		msg.setAttribute("myUserAvatar", notice_logo_url);
		msg.setAttribute("myJsonBody", action);
		msg.setAttribute("msgtype", msgtype);

		msg.setUnread(true);
		// Reusing the original message id and time keeps ordering and avoids a second copy if the
		// same CMD is saved again.
		msg.setMsgId(message.getMsgId());
		Logger.d(TAG, TimeUtils.getTime(message.getMsgTime()));
		msg.setMsgTime(message.getMsgTime());
		msg.setTo(SharedPreferencesUtil.readUserid(context));
		EMChatManager.getInstance().saveMessage(msg);
		return msg;
	}

	/**
	 * 发送位置消息
	 * 
	 * @param toChatUsername
	 */
	public void sendLocationMsg(String toChatUsername) {
		Logger.e(TAG, "sendLocationMsg:" + toChatUsername);
		EMConversation conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				EMConversation.EMConversationType.Chat);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		LocationMessageBody locBody = new LocationMessageBody(ScreenLockLocation.getInstance().getAddress(),
				ScreenLockLocation.getInstance().getLat(), ScreenLockLocation.getInstance().getLng());
		message.addBody(locBody);
		// setReceipt sets the recipient of the outgoing message.
		message.setReceipt(toChatUsername);
		message.setAttribute("myUserNick", SharedPreferencesUtil.getMyUserName(context)); // 添加动态昵称
		message.setAttribute("myUserAvatar", SharedPreferencesUtil.getMyFaceUrl(context)); // 添加头像地址
		message.setAttribute("get", true);
		// Added to the conversation before sending so it appears locally even if sending fails.
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				Logger.e(TAG, "sendLocationMsg onSuccess");
				// The send callback may arrive off the UI thread; the conversation list refresh is
				// posted to the UI thread.
				ZUIThread.postRunnable(new Runnable() {
					@Override
					public void run() {
						FragmentCoversation.getInstance().refresh();

					}
				});
			}

			@Override
			public void onError(int code, String error) {
				Logger.e(TAG, "sendLocationMsg onError:" + error + "  code:" + code);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});
	}
}
