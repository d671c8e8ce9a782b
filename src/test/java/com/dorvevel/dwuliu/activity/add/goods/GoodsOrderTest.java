package com.dorvevel.dwuliu.activity.add.goods;

import static com.dorvevel.dwuliu.Screens.dialogWith;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.row;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.waitFor;
import static com.dorvevel.dwuliu.Screens.waitForRows;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.SHIPPER;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.TRUCK;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.as;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.confirm;
import static com.dorvevel.dwuliu.activity.add.goods.GoodsScreens.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.EvaluationActivity;
import com.dorvevel.dwuliu.activity.MyGoodsList;
import com.dorvevel.dwuliu.activity.add.OrderDynamicStatusActivity;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A booked order: the truck owner takes the goods and starts shipping (MyOrderGoodsDetailActivity),
 * the shipper follows it on the timeline (OrderDynamicStatusActivity), confirms receipt and rates,
 * and the truck owner rates back (EvaluationActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsOrderTest {

	private String billno;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		as(TRUCK, "car", "王师傅");
		as(SHIPPER, "bill", "张货主");
		billno = publish();
	}

	/** The truck owner's view of the goods, once loaded. */
	private static MyOrderGoodsDetailActivity order(String billno) throws Exception {
		MyOrderGoodsDetailActivity order = open(MyOrderGoodsDetailActivity.class,
				new Intent().putExtra("billno", billno).putExtra("type", "showContact"));
		waitFor(order, R.id.goods_detail_tv, "货物详情：钢材 12吨");
		return order;
	}

	/** Rates on EvaluationActivity as started by the screen, and waits until it closes. */
	private static void rate(android.app.Activity from, String roles, float stars, String words) throws Exception {
		Intent asked = shadowOf(from).getNextStartedActivity();
		assertEquals(roles, asked.getStringExtra("roles"));
		final EvaluationActivity evaluation = open(EvaluationActivity.class, asked);
		((RatingBar) evaluation.findViewById(R.id.rb_evaluation_star)).setRating(stars);
		assertEquals("好评", text(evaluation, R.id.tv_evaluation_assess));
		((EditText) evaluation.findViewById(R.id.edit_evaluation)).setText(words);
		evaluation.findViewById(R.id.evaluationBtn).performClick();
		idleUntil(() -> evaluation.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takeShipConfirmAndRate() throws Exception {
		// the truck owner takes the goods with a price and may then call the shipper
		as(TRUCK, "car", "王师傅");
		final MyOrderGoodsDetailActivity take = order(billno);
		assertEquals("接单", text(take, R.id.start_transport_btn));
		assertEquals("张货主", text(take, R.id.g_name_tv));
		take.findViewById(R.id.start_transport_btn).performClick();
		Dialog price = dialogWith(R.id.price_et);
		((EditText) price.findViewById(R.id.price_et)).setText("2800");
		price.findViewById(R.id.btn_order_ok).performClick();
		idleUntil(() -> dialogWith(R.id.ll_call) != null);
		waitFor(take, R.id.start_transport_btn, "开始运输");
		assertFalse(take.findViewById(R.id.start_transport_btn).isEnabled());
		// and finds it among the goods he took
		MyGoodsList mine = open(MyGoodsList.class, new Intent().putExtra("type", "MyGoodsList").putExtra("index", 1));
		assertEquals("我接单的货源", text(mine, R.id.textview_mygoodslist_02));
		final ListView booked = ((PullToRefreshListView) ((ViewPager) mine.findViewById(R.id.pager_mygoodslist))
				.getChildAt(1).findViewById(R.id.listview_mygoodlist)).getRefreshableView();
		waitForRows(booked, 1);
		assertEquals("1人接单", text(row(booked, 0), R.id.tv_mygoods_ordernumb));

		// dealt to him, he starts shipping
		as(SHIPPER, "bill", "张货主");
		postAsUser("/openapi2/dealtocar/", "billno", billno, "car_userid", postAsUser("/openapi2/getgoodsdetail/", "billno",
				billno).getJSONArray("car_persons").getJSONObject(0).getString("userid"));
		as(TRUCK, "car", "王师傅");
		final MyOrderGoodsDetailActivity ship = order(billno);
		assertEquals("开始运输", text(ship, R.id.start_transport_btn));
		assertTrue(ship.findViewById(R.id.start_transport_btn).isEnabled());
		ship.findViewById(R.id.start_transport_btn).performClick();
		confirm("您确定开始运输吗？");
		idleUntil(() -> text(ship, R.id.start_transport_btn).equals("我要评价"));
		assertFalse(ship.findViewById(R.id.start_transport_btn).isEnabled());

		// the shipper's timeline, receipt and rating
		as(SHIPPER, "bill", "张货主");
		final OrderDynamicStatusActivity status = open(OrderDynamicStatusActivity.class, new Intent().putExtra("billno", billno));
		waitFor(status, R.id.orderStatus, "订单状态:已成交");
		assertEquals("运单号:" + billno, text(status, R.id.orderNumber));
		assertEquals("江苏省南京市鼓楼区", text(status, R.id.address));
		final ListView steps = (ListView) status.findViewById(R.id.noScrollListView);
		waitForRows(steps, 4);
		assertTrue(text(row(steps, 0), R.id.my_title).endsWith(" 货主发布货源"));
		assertTrue(text(row(steps, 1), R.id.my_title).endsWith(" 王师傅接单"));
		assertTrue(text(row(steps, 2), R.id.my_title).endsWith(" 货主与王师傅成交"));
		assertTrue(text(row(steps, 3), R.id.my_title).endsWith(" 车主开始运输"));
		status.findViewById(R.id.sure).performClick();
		confirm("您是否确认收货？");
		waitFor(status, R.id.sure, "我要评价");
		status.findViewById(R.id.sure).performClick();
		rate(status, "bill", 5, "准时送达");

		// the truck owner rates the shipper back
		as(TRUCK, "car", "王师傅");
		final MyOrderGoodsDetailActivity done = order(billno);
		assertEquals("我要评价", text(done, R.id.start_transport_btn));
		assertTrue(done.findViewById(R.id.start_transport_btn).isEnabled());
		done.findViewById(R.id.start_transport_btn).performClick();
		rate(done, "car", 4, "货主爽快");
		assertEquals("已评价", text(order(billno), R.id.start_transport_btn));
	}

	@Test
	public void onlyAShippedOrderCanBeConfirmedAndRatedOnce() throws Exception {
		OrderDynamicStatusActivity status = open(OrderDynamicStatusActivity.class, new Intent().putExtra("billno", billno));
		waitFor(status, R.id.orderStatus, "订单状态:待成交");
		status.findViewById(R.id.sure).performClick();
		confirm("您是否确认收货？");
		idleUntil(() -> "车主还未开始运输，不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("确认收货", text(status, R.id.sure));
	}
}
