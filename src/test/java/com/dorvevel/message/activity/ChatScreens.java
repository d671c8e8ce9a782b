package com.dorvevel.message.activity;

import android.content.Context;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** What the chat tests share: signing in to the server and the chat, other users, their messages. */
public final class ChatScreens {

	private ChatScreens() {
	}

	/** Logs the user in to the server and, as LoginFragment does on success, to the chat; returns his id. */
	public static String signIn(String mobile, String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String userid = TestBackend.login(app, mobile, "car", name);
		MyApplication.getInstance().loginHX(userid, "pwd" + userid);
		// the chat stand-in keeps each user's conversations for the process: start from none
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			EMChatManager.getInstance().deleteConversation(c.getUserName(), c.isGroup());
		}
		return userid;
	}

	/** Another user, known to the server, who can write to the signed-in user; returns his id. */
	public static String otherUser(BackendServer server, String mobile) throws Exception {
		TestBackend.post("/openapi2/getregister/", "mobileno", mobile);
		return TestBackend.post("/openapi2/register/", "mobileno", mobile, "identcode", server.lastCode(mobile)).getString("userid");
	}

	/** A text from another user to the signed-in one, sent through the chat stand-in. */
	public static void receive(String from, String nick, String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.setReceipt(SharedPreferencesUtil.readUserid(RuntimeEnvironment.getApplication()));
		message.addBody(new TextMessageBody(text));
		message.setAttribute("myUserNick", nick);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		});
	}
}
