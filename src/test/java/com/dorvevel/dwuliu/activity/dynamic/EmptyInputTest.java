package com.dorvevel.dwuliu.activity.dynamic;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.MoreCommentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** A blank comment or an empty trend is refused on the screen and nothing reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class EmptyInputTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication(), "13800000101", "car", "王师傅");
	}

	@Test
	public void blankCommentAndEmptyTrendAreRefused() throws Exception {
		SendCommentActivity comment = open(SendCommentActivity.class,
				new Intent().putExtra("dynamic_id", "1"));
		type(comment, R.id.et_send_comment, "   ");
		click(comment, R.id.btn_send_comment);
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());

		MoreCommentsActivity goods = open(MoreCommentsActivity.class,
				new Intent().putExtra("flag", 0).putExtra("billno", "B0001"));
		type(goods, R.id.comment_et, "");
		click(goods, R.id.comment_btn);
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

		PublicLogisticsDynamic publish = open(PublicLogisticsDynamic.class);
		click(publish, R.id.btn_dynamic_publish);
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.store().find("dynamic_comments", c -> true).isEmpty());
		assertTrue(server.store().find("dynamics", d -> true).isEmpty());
		assertTrue(server.store().find("bill_comments", c -> true).isEmpty());
	}
}
