package com.dorvevel.dwuliu.activity.add;

import static com.dorvevel.dwuliu.Screens.dialogWith;
import static com.dorvevel.dwuliu.Screens.list;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.add.cars.ForwadMyOrdeCarsDetailActivity;
import com.dorvevel.dwuliu.activity.add.cars.MyOrdeCarsDetailActivity;
import com.dorvevel.dwuliu.fragment.MyBookingCarListFragment;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 附近车源 (NearCarsListActivity): what the server holds near me, praise and comments, booking a truck for goods. */
@RunWith(RobolectricTestRunner.class)
public class NearCarsTest {

	@Rule
	public final Screens screens = new Screens();

	@Test
	public void nearbyTrucksWithTheirPraiseAndComments() throws Exception {
		TruckFixture f = TruckFixture.shipperLoggedIn();
		String near = f.truck(0.001);
		f.truck(5); // some 550 km away: not near
		f.asOwner("/openapi2/car_comment_add/", "vehicleno", near, "content", "车况很好，随时可走");
		f.asOwner("/openapi2/car_praise_set/", "vehicleno", near);
		NearCarsListActivity a = open(NearCarsListActivity.class, new Intent().putExtra("type", 5));
		ListView list = nearTrucks(a);
		View row = row(list, 0);
		assertEquals(TruckFixture.FROM, text(row, R.id.tv_mygoods_starting));
		assertEquals("距离111米", text(row, R.id.tv_mygoods_ordernumb));
		assertEquals("王车主", text(row, R.id.g_name_tv));
		assertEquals("[车主]", text(row, R.id.g_iden_tv));
		assertEquals("车辆类型：9.6米 平板", text(row, R.id.tv_mygoods_carsneed));
		assertEquals("点赞(1)", text(row, R.id.tv_mygoods_zan));
		assertEquals("评论(1)", text(row, R.id.tv_mygoods_comment));
		assertEquals("预定(0)", text(row, R.id.btn_mygoods_detail));

		// the praise and comment panel of the row
		row.findViewById(R.id.tv_mygoods_zan).performClick();
		TestBackend.idleUntil(() -> text(row, R.id.comment_content_tv1).length() > 0);
		assertEquals("王车主", text(row, R.id.goods_praise_tv));
		assertEquals("王车主:", text(row, R.id.comment_name_tv1));
		assertEquals("车况很好，随时可走", text(row, R.id.comment_content_tv1));

		// praising it myself
		row.findViewById(R.id.iv_mygoods_zan).performClick();
		TestBackend.idleUntil(() -> "点赞(2)".equals(text(row(list, 0), R.id.tv_mygoods_zan)));
	}

	@Test
	public void bookATruckForMyGoodsAndSeeItInMyBookedTrucks() throws Exception {
		TruckFixture f = TruckFixture.shipperLoggedIn();
		String no = f.truck(0);
		f.goods();
		NearCarsListActivity a = open(NearCarsListActivity.class, new Intent().putExtra("type", 5));
		ListView list = nearTrucks(a);
		row(list, 0).findViewById(R.id.btn_mygoods_detail).performClick();
		TestBackend.idleUntil(() -> "已预定".equals(text(row(list, 0), R.id.btn_mygoods_detail)));
		assertFalse(row(list, 0).findViewById(R.id.btn_mygoods_detail).isEnabled());

		// the owner's number from the booking, in the contact dialog
		dialogWith(R.id.ll_call).findViewById(R.id.ll_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals("tel:" + TruckFixture.OWNER_MOBILE, dial.getData().toString());

		// a second booked truck with two comments; the booked one has one
		String other = f.truck(0);
		f.asOwner("/openapi2/car_comment_add/", "vehicleno", other, "content", "车况很好");
		f.asOwner("/openapi2/car_comment_add/", "vehicleno", other, "content", "随时可走");
		f.asOwner("/openapi2/car_comment_add/", "vehicleno", no, "content", "明早发车");
		TestBackend.postAsUser("/openapi2/reserve_vehicle_bill/", "vehicleno", other);

		MyBookingCarListFragment booked = TruckFixture.show(new MyBookingCarListFragment());
		ListView mine = ((PullToRefreshListView) booked.getView().findViewById(R.id.listview_mygoodlist)).getRefreshableView();
		waitForRows(mine, 2);
		int at = ("单号:" + no).equals(text(row(mine, 0), R.id.tv_mygoods_order)) ? 0 : 1;
		View row = row(mine, at);
		assertEquals("单号:" + no, text(row, R.id.tv_mygoods_order));
		assertEquals("王车主", text(row, R.id.g_name_tv));
		row.findViewById(R.id.detail_ll).performClick();
		Intent detail = shadowOf(booked.getActivity()).getNextStartedActivity();
		assertEquals(no, detail.getStringExtra("vehicleno"));
		MyOrdeCarsDetailActivity d = open(MyOrdeCarsDetailActivity.class, detail);
		View screen = d.getWindow().getDecorView();
		TestBackend.idleUntil(() -> "王车主".equals(text(screen, R.id.g_name_tv)));
		assertEquals(TruckFixture.TO, text(screen, R.id.tv_mypublishcars_ending));
		assertEquals("发车时间：2030-05-01 08:00:00", text(screen, R.id.goods_detail_tv));

		// the other truck's row, with its two comments open, reused for this truck shows its one comment only
		View reused = row(mine, 1 - at);
		reused.findViewById(R.id.tv_mygoods_zan).performClick();
		TestBackend.idleUntil(() -> text(reused, R.id.comment_content_tv2).length() > 0);
		mine.getAdapter().getView(at, reused, mine).findViewById(R.id.tv_mygoods_zan).performClick();
		TestBackend.idleUntil(() -> "明早发车".equals(text(reused, R.id.comment_content_tv1)));
		assertEquals(View.GONE, reused.findViewById(R.id.c_ll2).getVisibility());
	}

	@Test
	public void bookingWithoutGoodsIsRefused() throws Exception {
		TruckFixture f = TruckFixture.shipperLoggedIn();
		String no = f.truck(0);
		NearCarsListActivity a = open(NearCarsListActivity.class, new Intent().putExtra("type", 5));
		ListView list = nearTrucks(a);
		// from the truck's detail screen
		row(list, 0).findViewById(R.id.detail_ll).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(no, open.getStringExtra("billno"));
		ForwadMyOrdeCarsDetailActivity d = open(ForwadMyOrdeCarsDetailActivity.class, open);
		View screen = d.getWindow().getDecorView();
		TestBackend.idleUntil(() -> "王车主".equals(text(screen, R.id.g_name_tv)));
		assertEquals("载重：20吨 0立方", text(screen, R.id.cars_weight_or_vo_tv));
		d.findViewById(R.id.start_transport_btn).performClick();
		TestBackend.idleUntil(() -> "请先发布货源，再预定车源".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("预定车辆", text(screen, R.id.start_transport_btn));
		assertEquals(View.GONE, d.findViewById(R.id.contact_ll).getVisibility());
	}

	/** 附近车源, once it has the one truck near me. */
	private static ListView nearTrucks(NearCarsListActivity a) throws Exception {
		ListView list = list(a, R.id.listview_nearcars);
		waitForRows(list, 1);
		return list;
	}
}
