package com.dorvevel.dwuliu.fragment;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.message.activity.ChatScreens.receive;
import static com.dorvevel.message.activity.ChatScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.add.DeliverGoodsActivity;
import com.dorvevel.dwuliu.activity.add.NearGoodsListActivity;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.SpeakerUtil;
import com.dorvevel.message.activity.ChatScreens;
import com.dorvevel.message.db.TopUserDao;
import com.dorvevel.message.utils.CmdMessageUtil;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The messages tab: pinning and deleting conversations, and the notices the server sends as command messages. */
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
		// signing out and in again keeps the pin
		MyApplication.getInstance().logout(null);
		String me = TestBackend.login(RuntimeEnvironment.getApplication(), "13800001211", "car", "张老板");
		MyApplication.getInstance().loginHX(me, "pwd" + me);
		main = open(MainActivity.class, new Intent());
		tab = (ListView) main.chatHistoryFragment.findViewById(R.id.list);
		waitForRows(2);
		assertEquals("李师傅", text(row(tab, 0), R.id.tv_name));

		menu(1, R.id.tv_content3);
		waitForRows(1);
		assertEquals("李师傅", text(row(tab, 0), R.id.tv_name));
		assertTrue(!EMChatManager.getInstance().getAllConversations().containsKey(wang));

		menu(0, R.id.tv_content2);
		assertEquals("取消置顶", ((android.widget.TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2)).getText().toString());
		assertTrue(new TopUserDao(RuntimeEnvironment.getApplication()).getTopUserList().isEmpty());
	}

	/** Picks a place the way SearchCityActivity answers ("省.市.区"). */
	private static void pickPlace(Activity screen, int id, String place) {
		screen.findViewById(id).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", place));
	}

	@Test
	public void goodsOnMyLineArriveAsANoticeThatIsReadAloudAndOpensTheLine() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String me = SharedPreferencesUtil.readUserid(app);
		String session = SharedPreferencesUtil.readSessionid(app);
		TestBackend.post("/openapi2/bill_custmo_line_add/", "userid", me, "sessionid", session, "startunit", "河南省", "endunit", "江苏省");
		TestBackend.post("/openapi2/bill_custmo_open_set/", "userid", me, "sessionid", session, "open_type", "2", "action_type", "1");
		SharedPreferencesUtil.saveUseSpeech(app, "true");

		// another user publishes goods on that line
		signIn("13800001214", "李货主");
		final DeliverGoodsActivity deliver = open(DeliverGoodsActivity.class, new Intent());
		type(deliver, R.id.goodsname_query, "钢材");
		pickPlace(deliver, R.id.textview_delivergoods_starting, "河南省.郑州市.金水区");
		pickPlace(deliver, R.id.edittext_delivergoods_ending, "江苏省.南京市");
		type(deliver, R.id.edittext_delivergoods_kg, "12");
		deliver.findViewById(R.id.button_delivergoods_publish).performClick();
		idleUntil(() -> deliver.isFinishing());

		signIn("13800001211", "张老板");
		main = open(MainActivity.class, new Intent());
		tab = (ListView) main.chatHistoryFragment.findViewById(R.id.list);
		waitForRows(1);
		View notice = row(tab, 0);
		String told = "新货源：河南省郑州市金水区→江苏省南京市 钢材 12吨";
		assertEquals("货源提醒", text(notice, R.id.tv_name));
		assertEquals(told, text(notice, R.id.tv_content));
		assertEquals("1", text(notice, R.id.tv_unread));
		assertEquals(told, ReflectionHelpers.getField(SpeakerUtil.getSingleton(), "content"));
		// a notice that carries no voice text is not read aloud
		EMMessage quiet = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		quiet.addBody(new CmdMessageBody("{\"notice_id\":\"system\",\"content\":\"欢迎使用\"}"));
		CmdMessageUtil.getInstance(app).saveCmdMessage(quiet);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(told, ReflectionHelpers.getField(SpeakerUtil.getSingleton(), "content"));

		notice.findViewById(R.id.re_parent).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(NearGoodsListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("type", 0));
		assertEquals("河南省", opened.getStringExtra("startunit"));
		assertEquals("江苏省", opened.getStringExtra("endunit"));
	}
}
