package com.dorvevel.message.activity;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.message.activity.ChatScreens.receive;
import static com.dorvevel.message.activity.ChatScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dorvevel.message.domain.User;
import com.dorvevel.dwuliu.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.ChatPaths;

/** One-to-one and group chat, the messages tab that lists them, and the customer service chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private BackendServer server;
	private String me;
	private String friend;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		friend = ChatScreens.otherUser(server, "13800001202");
		me = signIn("13800001201", "张老板");
	}

	private static Intent chatWith(String userId, String nick) {
		return new Intent().putExtra("userId", userId).putExtra("userNick", nick);
	}

	private static ListView messages(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.list);
	}

	@Test
	public void textToAFriendShowsInTheChatAndWithItsReplyInTheMessagesTab() throws Exception {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatWith(friend, "李师傅")).setup();
		ChatActivity chat = controller.get();
		assertEquals("李师傅", text(chat, R.id.name));
		type(chat, R.id.et_sendmessage, "货到了吗？");
		chat.findViewById(R.id.btn_send).performClick();

		assertEquals(1, messages(chat).getAdapter().getCount());
		assertEquals("货到了吗？", text(row(messages(chat), 0), R.id.tv_chatcontent));
		assertEquals("张老板", text(row(messages(chat), 0), R.id.tv_userid));
		assertEquals("", text(chat, R.id.et_sendmessage));

		// a reply while the chat is open shows at once and is read
		receive(friend, "李师傅", "刚到，在卸货");
		assertEquals(2, messages(chat).getAdapter().getCount());
		assertEquals("刚到，在卸货", text(row(messages(chat), 1), R.id.tv_chatcontent));
		controller.pause().stop().destroy();

		// two more while it is closed wait unread in the messages tab
		receive(friend, "李师傅", "回单拍好了");
		receive(friend, "李师傅", "[:D]");
		MainActivity main = open(MainActivity.class);
		ListView tab = (ListView) main.chatHistoryFragment.findViewById(R.id.list);
		waitForRows(tab, 1);
		View conversation = row(tab, 0);
		assertEquals("李师傅", text(conversation, R.id.tv_name));
		assertEquals("[:D]", text(conversation, R.id.tv_content));
		assertEquals("2", text(conversation, R.id.tv_unread));
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.tv_unread).getVisibility());

		// opening it from the tab reads it
		conversation.findViewById(R.id.re_parent).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(friend, opened.getStringExtra("userId"));
		ChatActivity again = open(ChatActivity.class, opened);
		assertEquals(4, messages(again).getAdapter().getCount());
		assertEquals(0, EMChatManager.getInstance().getConversationByType(friend, EMConversation.EMConversationType.Chat).getUnreadMsgCount());
	}

	@Test
	public void blankTextIsNotSentInAChatNorToCustomerService() throws Exception {
		ChatActivity chat = open(ChatActivity.class, chatWith(friend, "李师傅"));
		type(chat, R.id.et_sendmessage, "   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages(chat).getAdapter().getCount());
		assertEquals(0, EMChatManager.getInstance().getConversationByType(friend, EMConversation.EMConversationType.Chat).getMsgCount());

		ExChatActivity service = open(ExChatActivity.class, chatWith("admin_feedback", "意见反馈"));
		type(service, R.id.et_sendmessage, "");
		service.findViewById(R.id.btn_send).performClick();
		assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages(service).getAdapter().getCount());
		assertTrue(server.store().find(ChatPaths.FEEDBACK, r -> true).isEmpty());
	}

	@Test
	public void groupWithChosenFriendsTakesMessagesAndShowsItsDetails() throws Exception {
		String third = ChatScreens.otherUser(server, "13800001203");
		Map<String, User> contacts = new HashMap<String, User>();
		for (String[] u : new String[][] { { friend, "李师傅" }, { third, "王师傅" } }) {
			User user = new User();
			user.setUsername(u[0]);
			user.setNick(u[1]);
			contacts.put(u[0], user);
		}
		MyApplication.getInstance().setContactList(contacts);

		NewGroupActivity create = open(NewGroupActivity.class);
		type(create, R.id.edit_group_name, "华东车队");
		type(create, R.id.edit_group_introduction, "上海到杭州的车");
		ListView friends = (ListView) create.findViewById(R.id.list);
		assertEquals("李师傅", friends.getAdapter().getItem(0));
		friends.setItemChecked(0, true);
		friends.setItemChecked(1, true);
		create.findViewById(R.id.btn_save).performClick();
		idleUntil(() -> create.isFinishing());
		Intent toGroup = shadowOf(create).getNextStartedActivity();
		assertEquals(2, toGroup.getIntExtra("chatType", 0));
		EMGroup group = EMGroupManager.getInstance().getGroupFromServer(toGroup.getStringExtra("groupId"));
		assertEquals("华东车队", group.getGroupName());
		assertTrue(group.getMembers().containsAll(java.util.Arrays.asList(me, friend, third)));

		ChatActivity chat = open(ChatActivity.class, toGroup);
		assertEquals("华东车队", text(chat, R.id.name));
		type(chat, R.id.et_sendmessage, "今晚八点出发");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("今晚八点出发", text(row(messages(chat), 0), R.id.tv_chatcontent));
		assertEquals(1, EMChatManager.getInstance().getConversationByType(group.getGroupId(), EMConversation.EMConversationType.GroupChat).getMsgCount());

		chat.findViewById(R.id.btn_group_detail).performClick();
		Intent details = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupSimpleDetailActivity.class.getName(), details.getComponent().getClassName());
		GroupSimpleDetailActivity detail = open(GroupSimpleDetailActivity.class, details);
		View screen = detail.getWindow().getDecorView();
		idleUntil(() -> text(screen, R.id.tv_admin).length() > 0);
		assertEquals("华东车队", text(screen, R.id.name));
		assertEquals(group.getGroupId(), text(screen, R.id.tv_id));
		assertEquals("张老板", text(screen, R.id.tv_admin));
		assertEquals("上海到杭州的车", text(screen, R.id.tv_introduction));
		assertTrue(!detail.findViewById(R.id.btn_add_to_group).isEnabled());
	}

	@Test
	public void newGroupNeedsANameAndAFriend() throws Exception {
		NewGroupActivity create = open(NewGroupActivity.class);
		create.findViewById(R.id.btn_save).performClick();
		assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
		type(create, R.id.edit_group_name, "华东车队");
		create.findViewById(R.id.btn_save).performClick();
		assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void customerServiceChatSendsFeedback() throws Exception {
		ExChatActivity service = open(ExChatActivity.class, chatWith("admin_feedback", "意见反馈"));
		assertEquals(View.GONE, service.findViewById(R.id.btn_set_mode_voice).getVisibility());
		type(service, R.id.et_sendmessage, "希望增加夜间模式");
		service.findViewById(R.id.btn_send).performClick();
		assertEquals("希望增加夜间模式", text(row(messages(service), 0), R.id.tv_chatcontent));
		idleUntil(() -> "反馈成功，感谢您的意见".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> feedback = server.store().find(ChatPaths.FEEDBACK, r -> true).get(0);
		assertEquals("希望增加夜间模式", feedback.get("feedbackmsg"));
		assertEquals(me, feedback.get("userid"));
		assertEquals("13800001201", feedback.get("mobileno"));
	}

	@Test
	public void broadcastForHelpIsSentAndKept() throws Exception {
		ExChatActivity help = open(ExChatActivity.class, chatWith("admin_broadcast_send", "广播"));
		type(help, R.id.et_sendmessage, "车在高速上坏了，求助");
		help.findViewById(R.id.btn_send).performClick();
		assertEquals("车在高速上坏了，求助", text(row(messages(help), 0), R.id.tv_chatcontent));
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已成功发送到"));
		Map<String, Object> sent = server.store().find(ChatPaths.BROADCASTS, r -> true).get(0);
		assertEquals("车在高速上坏了，求助", sent.get("msg"));
		assertEquals(me, sent.get("userid"));
	}
}
