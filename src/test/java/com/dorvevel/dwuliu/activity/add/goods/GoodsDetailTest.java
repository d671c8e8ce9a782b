package com.dorvevel.dwuliu.activity.add.goods;

import static com.dorvevel.dwuliu.Screens.list;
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

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shipper's goods detail (MyGoodsDetaillActivity): the truck owners who took it, dealing and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	private String truck;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		truck = as(TRUCK, "car", "王师傅");
		as(SHIPPER, "bill", "张货主");
	}

	@Test
	public void dealToTheTruckOwnerWhoTookIt() throws Exception {
		String billno = publish();
		as(TRUCK, "car", "王师傅");
		postAsUser("/openapi2/singlebill_dis_user_mobile/", "billno", billno, "car_money", "2800", "unit", "");
		as(SHIPPER, "bill", "张货主");

		final MyGoodsDetaillActivity detail = open(MyGoodsDetaillActivity.class, new Intent().putExtra("billno", billno));
		waitFor(detail, R.id.tv_mypublishcars_starting, "江苏省.南京市.鼓楼区");
		assertEquals("货物详情：钢材 12吨", text(detail, R.id.tv_mypublishcars_starttime));
		assertEquals("意向价格：3000元/车", text(detail, R.id.tv_mypublishcars_carriage));
		final ListView persons = list(detail, R.id.listview_mypublishcars);
		waitForRows(persons, 1);
		View row = row(persons, 0);
		assertEquals("王师傅", text(row, R.id.textview_goodsdetail_nickname));
		assertEquals("报价2800元", text(row, R.id.textview_goodsdetail_money));
		assertEquals("待成交", text(row, R.id.status_tv));

		row.findViewById(R.id.button_goodsdetail_sure).performClick();
		confirm("您确定成交该订单？");
		idleUntil(() -> "已成交".equals(ShadowToast.getTextOfLatestToast()));
		idleUntil(() -> "已成交".equals(text(row(persons, 0), R.id.status_tv)));
		assertEquals(View.GONE, detail.findViewById(R.id.orderOperationView).getVisibility());
		assertEquals(truck, postAsUser("/openapi2/getgoodsdetail/", "billno", billno).getString("touserid"));
	}

	@Test
	public void cancelledGoodsCloseAndAreMarkedInTheList() throws Exception {
		String billno = publish();
		final MyGoodsDetaillActivity detail = open(MyGoodsDetaillActivity.class, new Intent().putExtra("billno", billno));
		waitFor(detail, R.id.tv_mypublishcars_starting, "江苏省.南京市.鼓楼区");
		detail.findViewById(R.id.btn_mypublishcars_celord).performClick();
		confirm("您确定取消订单吗？");
		idleUntil(() -> detail.isFinishing());

		com.alibaba.fastjson.JSONObject mine = postAsUser("/openapi2/getgoodslist/", "type", "1", "pageindex", "0", "pagesize", "10")
				.getJSONArray("data").getJSONObject(0);
		assertEquals("已取消", mine.getString("billstatus"));
		assertEquals("2", mine.getString("delete_key"));
	}
}
