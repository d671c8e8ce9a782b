package com.dorvevel.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** What the chat tests do: sign in to the server and the chat, open screens, type, read rows. */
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

	/** Another user who logged in at this position. */
	public static String otherUserAt(BackendServer server, String mobile, String lat, String lng) throws Exception {
		TestBackend.post("/openapi2/getregister/", "mobileno", mobile);
		return TestBackend.post("/openapi2/register/", "mobileno", mobile, "identcode", server.lastCode(mobile), "lat", lat,
				"lng", lng).getString("userid");
	}

	/** A text from another user to the signed-in one, sent through the chat stand-in. */
	public static void receive(String from, String nick, String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.setReceipt(SharedPreferencesUtil.readUserid(RuntimeEnvironment.getApplication()));
		message.addBody(new TextMessageBody(text));
		message.setAttribute("myUserNick", nick);
		send(message);
	}

	public static void send(EMMessage message) {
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

	public static Intent chatWith(String userId, String nick) {
		return new Intent().putExtra("userId", userId).putExtra("userNick", nick);
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row as the list draws it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
