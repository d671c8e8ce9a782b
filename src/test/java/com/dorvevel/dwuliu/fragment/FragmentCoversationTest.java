package com.dorvevel.dwuliu.fragment;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.message.activity.ChatScreens.open;
import static com.dorvevel.message.activity.ChatScreens.receive;
import static com.dorvevel.message.activity.ChatScreens.row;
import static com.dorvevel.message.activity.ChatScreens.signIn;
import static com.dorvevel.message.activity.ChatScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.add.NearGoodsListActivity;
import com.dorvevel.message.activity.ChatScreens;
import com.dorvevel.message.db.TopUserDao;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** The messages tab: pinning and deleting conversations, and system notices sent as command messages. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCoversationTest {

	private String li;
	private String wang;
	private MainActivity main;
	private ListView tab;

	@Before
	public void setUp() throws Exception {
		BackendServer server = TestBackend.start();
		li = ChatScreens.otherUser(server, "13800001212");
		wang = ChatScreens.otherUser(server, "13800001213");
		signIn("13800001211", "张老板");
		main = open(MainActivity.class, new Intent());
		tab = (ListView) main.chatHistoryFragment.findViewById(R.id.list);
	}

	private void waitForRows(int rows) throws InterruptedException {
		idleUntil(() -> tab.getAdapter() != null && tab.getAdapter().getCount() == rows);
	}

	/** The row the list shows on screen (laid out as on a phone). */
	private View shown(int position) {
		tab.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		tab.layout(0, 0, 480, 1600);
		return tab.getChildAt(position);
	}

	/** Long-presses the row and picks an entry of its menu. */
	private void menu(int position, int entry) {
		shown(position).findViewById(R.id.re_parent).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.getWindow().findViewById(entry).performClick();
	}

	@Test
	public void pinnedConversationGoesFirstAndADeletedOneLeaves() throws Exception {
		receive(li, "李师傅", "车到了");
		receive(wang, "王师傅", "明天装货");
		waitForRows(2);
		assertEquals("王师傅", text(row(tab, 0), R.id.tv_name));

		menu(1, R.id.tv_content2);
		assertEquals("置顶聊天", ((android.widget.TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2)).getText().toString());
		idleUntil(() -> "李师傅".equals(text(row(tab, 0), R.id.tv_name)));
		assertEquals("王师傅", text(row(tab, 1), R.id.tv_name));
		assertTrue(new TopUserDao(RuntimeEnvironment.getApplication()).getTopUserList().containsKey(li));
		// a newer message does not move the other one above the pinned conversation
		receive(wang, "王师傅", "几点到？");
		idleUntil(() -> "几点到？".equals(text(row(tab, 1), R.id.tv_content)));
		assertEquals("李师傅", text(row(tab, 0), R.id.tv_name));

		menu(1, R.id.tv_content3);
		waitForRows(1);
		assertEquals("李师傅", text(row(tab, 0), R.id.tv_name));
		assertTrue(!EMChatManager.getInstance().getAllConversations().containsKey(wang));

		menu(0, R.id.tv_content2);
		assertEquals("取消置顶", ((android.widget.TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2)).getText().toString());
		assertTrue(new TopUserDao(RuntimeEnvironment.getApplication()).getTopUserList().isEmpty());
	}

	@Test
	public void commandMessageBecomesASystemNoticeThatOpensWhatItIsAbout() throws Exception {
		EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmd.setFrom("admin");
		cmd.setReceipt(EMChatManager.getInstance().getCurrentUser());
		cmd.addBody(new CmdMessageBody("{\"content\":\"上海到杭州有新货源\",\"notice_id\":\"admin_bill\","
				+ "\"notice_title\":\"货源订阅\",\"msgtype\":\"bill_custmo_line\",\"startcity\":\"上海\",\"endcity\":\"杭州\"}"));
		ChatScreens.send(cmd);
		waitForRows(1);
		View notice = row(tab, 0);
		assertEquals("货源订阅", text(notice, R.id.tv_name));
		assertEquals("上海到杭州有新货源", text(notice, R.id.tv_content));
		assertEquals("1", text(notice, R.id.tv_unread));

		notice.findViewById(R.id.re_parent).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(NearGoodsListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("type", 0));
		assertEquals("上海", opened.getStringExtra("startunit"));
		assertEquals("杭州", opened.getStringExtra("endunit"));
		assertEquals("admin_bill", opened.getStringExtra("userId"));
	}
}
