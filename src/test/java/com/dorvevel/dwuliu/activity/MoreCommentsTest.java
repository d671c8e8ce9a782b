package com.dorvevel.dwuliu.activity;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comments on a goods (bill_comment_add/list) and on a truck (car_comment_add/list). */
@RunWith(RobolectricTestRunner.class)
public class MoreCommentsTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication(), "13800000201", "car", "王师傅");
	}

	/** Writes a comment on the screen and returns the list once it shows the new row first. */
	private ListView comment(int flag, String no, String content, int rows) throws Exception {
		MoreCommentsActivity screen = open(MoreCommentsActivity.class,
				new Intent().putExtra("flag", flag).putExtra("billno", no));
		ListView list = list(screen, R.id.listview_more_comments);
		waitForRows(list, rows - 1);
		type(screen, R.id.comment_et, content);
		click(screen, R.id.comment_btn);
		waitForRows(list, rows);
		assertEquals("", text(screen, R.id.comment_et));
		return list;
	}

	@Test
	public void goodsAndTruckCommentsAreKeptApartAndListedNewestFirst() throws Exception {
		comment(0, "B0001", "货还在吗？", 1);
		ListView goods = comment(0, "B0001", "明天上午能装车", 2);
		assertEquals("王师傅:", text(row(goods, 0), R.id.more_comments_name));
		assertEquals("明天上午能装车", text(row(goods, 0), R.id.more_comments_content));
		assertEquals("货还在吗？", text(row(goods, 1), R.id.more_comments_content));

		ListView truck = comment(1, "V0001", "车还空着吗？", 1);
		assertEquals("王师傅:", text(row(truck, 0), R.id.more_comments_name));
		assertEquals("车还空着吗？", text(row(truck, 0), R.id.more_comments_content));
	}
}
