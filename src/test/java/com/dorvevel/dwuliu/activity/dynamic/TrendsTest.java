package com.dorvevel.dwuliu.activity.dynamic;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.LogisticsTrendsActivity;
import com.dorvevel.message.activity.ImagePager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting a trend, and a trend's detail: comment on it, delete the comment, praise it. */
@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void postATrendWithTextAndAPictureAndSeeItInTheList() throws Exception {
		TestBackend.login(app, "13800000301", "car", "王师傅");
		byte[] png = png(800, 600);
		File picture = new File(app.getCacheDir(), "road.png");
		Files.write(picture.toPath(), png);

		PublicLogisticsDynamic publish = open(PublicLogisticsDynamic.class);
		type(publish, R.id.et_dynamic_content, "京沪高速今天不堵，去上海的师傅可以出发了");
		click(publish, R.id.tv_dynamic_add_picture);
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("添加图片(1/9)", text(publish, R.id.tv_dynamic_add_picture));
		click(publish, R.id.btn_dynamic_publish);
		idleUntil(publish::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		LogisticsTrendsActivity trends = open(LogisticsTrendsActivity.class);
		ListView list = list(trends, R.id.listview_logtrends);
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals("王师傅", text(row, R.id.tv_title));
		assertEquals("京沪高速今天不堵，去上海的师傅可以出发了", text(row, R.id.tv_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.del_tv).getVisibility());
		GridView grid = (GridView) row.findViewById(R.id.gridview_logtr);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(1, grid.getAdapter().getCount());
		String small = (String) grid.getAdapter().getItem(0);
		assertTrue(small, small.contains("/small/"));

		// tapping the picture opens the big one, which the server keeps as it was uploaded
		grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
		Intent show = shadowOf(trends).getNextStartedActivity();
		assertEquals(ImagePager.class.getName(), show.getComponent().getClassName());
		ImagePager pager = open(ImagePager.class, show);
		assertEquals("1/1", text(pager, R.id.tv_image_pager_index));
		assertArrayEquals(png, read(small.replace("small", "big")));
		assertTrue(read(small).length < png.length);

		// my own trend can be deleted
		row.findViewById(R.id.del_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定删除本条状态?", text(dialog.getWindow().getDecorView(), R.id.title));
		dialog.findViewById(R.id.btn_ok).performClick();
		waitForRows(list, 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openATrendCommentDeleteTheCommentAndPraiseIt() throws Exception {
		TestBackend.login(app, "13800000302", "bill", "李老板");
		TestBackend.postAsUser("/openapi2/dynamic_edit/", "content", "有一车钢材去郑州，求车");
		TestBackend.login(app, "13800000303", "car", "王师傅");

		LogisticsTrendsActivity trends = open(LogisticsTrendsActivity.class);
		ListView list = list(trends, R.id.listview_logtrends);
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals(View.GONE, row.findViewById(R.id.del_tv).getVisibility());
		row.findViewById(R.id.ll_logtrends).performClick();
		Intent open = shadowOf(trends).getNextStartedActivity();
		ActivityController<TrendsDetailsActivity> controller = Robolectric.buildActivity(TrendsDetailsActivity.class, open).setup();
		final TrendsDetailsActivity detail = controller.get();
		final View screen = detail.getWindow().getDecorView();
		idleUntil(() -> "李老板".equals(text(screen, R.id.tv_detail_title)));
		// the trend's text: the first view of its CollapsibleTextView
		TextView content = (TextView) ((ViewGroup) detail.findViewById(R.id.tv_detail_content)).getChildAt(0);
		assertEquals("有一车钢材去郑州，求车", content.getText().toString());

		// comment
		click(detail, R.id.tv_detail_comment);
		SendCommentActivity send = open(SendCommentActivity.class, shadowOf(detail).getNextStartedActivity());
		type(send, R.id.et_send_comment, "明天早上能装车吗？");
		click(send, R.id.btn_send_comment);
		idleUntil(send::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		idleUntil(() -> "评论 1".equals(text(screen, R.id.comment_tv)));
		click(detail, R.id.comment_tv);
		ListView comments = list(detail, R.id.prise_listview);
		waitForRows(comments, 1);
		assertEquals("王师傅", text(row(comments, 0), R.id.tv_commitem));
		assertEquals("明天早上能装车吗？", text(row(comments, 0), R.id.tv_commlist_content));

		// delete my comment (long press, confirm)
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定删除本条评论?", text(dialog.getWindow().getDecorView(), R.id.title));
		dialog.findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "评论".equals(text(screen, R.id.comment_tv)));
		waitForRows(comments, 0);

		// praise, and praise again to take it back
		click(detail, R.id.prise_tv);
		click(detail, R.id.tv_detail_tsan);
		idleUntil(() -> "赞 1".equals(text(screen, R.id.prise_tv)));
		GridView praised = (GridView) detail.findViewById(R.id.prise_gridview);
		assertEquals("王师傅", text(praised.getAdapter().getView(0, null, praised), R.id.tv_praise_name));
		click(detail, R.id.iv_detail_tsan);
		idleUntil(() -> "赞".equals(text(screen, R.id.prise_tv)));
		assertEquals("点赞", text(screen, R.id.tv_detail_tsan));
		assertEquals(0, praised.getAdapter().getCount());
	}

	private static byte[] png(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x2E7D32));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(0, h / 3, w, h / 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
