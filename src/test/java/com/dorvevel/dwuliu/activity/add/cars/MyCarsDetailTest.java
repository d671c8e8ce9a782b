package com.dorvevel.dwuliu.activity.add.cars;

import static com.dorvevel.dwuliu.Screens.dialogWith;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.add.TruckFixture;
import com.dorvevel.dwuliu.fragment.MyReleaseCarListFragment;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我发布的车源 detail (MyCarsDetaillActivity): commenting on it and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsDetailTest {

	@Rule
	public final Screens screens = new Screens();

	@Test
	public void openTheDetailCommentOnItAndCancelIt() throws Exception {
		TruckFixture f = TruckFixture.ownerLoggedIn();
		String no = f.truck(0);
		ListView list = myTrucks();
		row(list, 0).findViewById(R.id.detail_ll).performClick();
		Intent open = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(no, open.getStringExtra("vehicleno"));
		MyCarsDetaillActivity d = open(MyCarsDetaillActivity.class, open);
		View screen = d.getWindow().getDecorView();
		TestBackend.idleUntil(() -> TruckFixture.FROM.equals(text(screen, R.id.tv_mypublishcars_starting)));
		assertEquals("车辆类型：9.6米 平板", text(screen, R.id.tv_mypublishcars_cartype));
		assertEquals("0人预订", text(screen, R.id.btn_mypublishcars_orderpeople));
		assertEquals("评论(0)", text(screen, R.id.tv_mypublishcars_comment));

		// comment on it
		d.findViewById(R.id.iv_mypublishcars_comment).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.write_comments_ll).getVisibility());
		((EditText) d.findViewById(R.id.comment_et)).setText("明早出发，还能拼货");
		d.findViewById(R.id.comment_btn).performClick();
		TestBackend.idleUntil(() -> "评论(1)".equals(text(screen, R.id.tv_mypublishcars_comment)));
		assertEquals(View.GONE, d.findViewById(R.id.write_comments_ll).getVisibility());
		d.findViewById(R.id.tv_mypublishcars_comment).performClick();
		TestBackend.idleUntil(() -> "明早出发，还能拼货".equals(text(screen, R.id.comment_content_tv1)));
		assertEquals("王车主:", text(screen, R.id.comment_name_tv1));

		// cancel it (vehicle_cancel): the screen closes and my list shows it cancelled
		d.findViewById(R.id.btn_mypublishcars_celord).performClick();
		dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
		TestBackend.idleUntil(d::isFinishing);
		ListView again = myTrucks();
		View row = row(again, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.is_del_img).getVisibility());
		assertFalse(row.findViewById(R.id.detail_ll).isEnabled());
	}

	/** 我发布的车源, once it has one row. */
	private static ListView myTrucks() throws Exception {
		MyReleaseCarListFragment mine = TruckFixture.show(new MyReleaseCarListFragment());
		ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.listview_mygoodlist)).getRefreshableView();
		waitForRows(list, 1);
		return list;
	}
}
