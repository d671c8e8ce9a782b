package com.dorvevel.dwuliu.activity.my;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.ComplainsActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.ChatPaths;

/** Feedback, and a complaint found again in my complaints with its detail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndComplaintTest {

	private BackendServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void sendFeedbackAndAnEmptyOneIsRefused() throws Exception {
		TestBackend.login(app, "13800000601", "bill", "赵老板");
		FeedBackActivity feedback = open(FeedBackActivity.class);
		click(feedback, R.id.button_setting_submit);
		assertEquals("请先输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		type(feedback, R.id.editview_feedback, "希望货源列表能按运费排序");
		click(feedback, R.id.button_setting_submit);
		idleUntil(feedback::isFinishing);
		List<Map<String, Object>> sent = server.store().find(ChatPaths.FEEDBACK, f -> true);
		assertEquals("希望货源列表能按运费排序", sent.get(0).get("feedbackmsg"));
		assertEquals("13800000601", sent.get(0).get("mobileno"));
	}

	@Test
	public void complainAndFindItInMyComplaintsWithItsDetail() throws Exception {
		String driver = TestBackend.login(app, "13800000602", "driver", "李四");
		TestBackend.login(app, "13800000603", "bill", "赵老板");
		Intent intent = new Intent().putExtra("userId", driver).putExtra("typename", "其它").putExtra("billno", "");
		ComplainsActivity complain = open(ComplainsActivity.class, intent);
		click(complain, R.id.sure);
		assertEquals("请先输入投诉内容", ShadowToast.getTextOfLatestToast());
		type(complain, R.id.input_content, "货到了司机不卸车");
		click(complain, R.id.sure);
		idleUntil(complain::isFinishing);

		MyComplaintsActivity mine = open(MyComplaintsActivity.class);
		ListView rows = list(mine, R.id.listview_my_complaints);
		waitForRows(rows, 1);
		View first = row(rows, 0);
		assertEquals("被投诉人：李四", text(first, R.id.my_com_no_tv));
		assertEquals("处理状态：待处理", text(first, R.id.my_com_deal_state_tv));
		assertTrue(text(first, R.id.my_com_time_tv).startsWith("投诉时间：20"));

		rows.performItemClick(first, 0, 0);
		ComplaintsDetailActivity detail = open(ComplaintsDetailActivity.class, shadowOf(mine).getNextStartedActivity());
		idleUntil(() -> text(detail, R.id.com_content_tv).equals("投诉内容：货到了司机不卸车"));
		assertEquals("被投诉人：李四", text(detail, R.id.com_name_tv));
		assertEquals("处理状态：待处理", text(detail, R.id.com_deal_state_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.com_no_tv).getVisibility());
	}
}
