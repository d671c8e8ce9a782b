package com.dorvevel.dwuliu.activity.my.insure;

import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.Screens;
import com.dorvevel.dwuliu.TestBackend;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Filling the insurance form of a dealt bill, tab by tab, and getting the premium. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceInfosActivityTest {

	@Test
	public void fillTheFormAndGetThePremium() throws Exception {
		InsureFixture f = new InsureFixture();
		String billno = f.dealtGoods();
		Activity a = open(billno);
		assertEquals("钢材", text(a, R.id.et_goods_detail_goods_name));
		assertEquals("江苏.南京.玄武区", text(a, R.id.et_goods_detail_from));

		// 车辆信息: the car's type, length and tonnage and the plate's province come from dywl.db
		type(a, R.id.tv_car_owner_detail_name, "张三");
		type(a, R.id.tv_car_owner_detail_id_card, InsureFixture.ID_CARD);
		type(a, R.id.tv_car_owner_detail_tel, "13800138000");
		type(a, R.id.et_car_info_phone, "13900139000");
		a.findViewById(R.id.et_car_info_infos).performClick();
		confirmWheel(R.id.button_wheelview_confirm);
		assertTrue(text(a, R.id.et_car_info_infos).endsWith("2吨 平板车"));
		a.findViewById(R.id.et_car_info_platenumber).performClick();
		confirmWheel(R.id.button_wheelview_confirm);
		assertEquals("京A", text(a, R.id.et_car_info_platenumber));
		type(a, R.id.et_car_info_platenumber_self_in, "12345");
		a.findViewById(R.id.btn_confirm).performClick();

		// 货物信息: the arrival is worked out from the departure picked on the time wheels
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_goods_info_detail).getVisibility());
		type(a, R.id.et_goods_detail_reciever, "李四");
		type(a, R.id.et_goods_detail_recieve_address, "杭州市西湖区文三路1号");
		a.findViewById(R.id.et_goods_detail_begain_time).performClick();
		// the year wheel turned to its last year: the arrival is 15 days after that departure
		View years = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wheelview_year);
		years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -10000, 0));
		years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -10000, 0));
		confirmWheel(R.id.btn_time_confirm);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar arrival = Calendar.getInstance();
		arrival.setTime(day.parse(text(a, R.id.et_goods_detail_begain_time)));
		arrival.add(Calendar.DAY_OF_MONTH, 15);
		assertTrue(text(a, R.id.et_goods_detail_begain_time).startsWith("2100-"));
		assertTrue(text(a, R.id.et_goods_detail_end_time).startsWith(day.format(arrival.getTime()) + " "));
		type(a, R.id.et_goods_detail_goods_count_box, "10");
		type(a, R.id.et_goods_detail_value, "200000");
		a.findViewById(R.id.btn_confirm).performClick();

		// 驾驶员信息 with accident insurance for one person (5万, the default)
		type(a, R.id.et_driver_count, "1");
		type(a, R.id.et_driver1_time, "5");
		type(a, R.id.et_ensurance_name_first, "张三");
		type(a, R.id.et_ensurance_idcard_first, InsureFixture.ID_CARD);
		type(a, R.id.et_ensurance_tel_first, "13800138000");
		assertEquals("计算保费", text(a, R.id.btn_confirm));
		a.findViewById(R.id.btn_confirm).performClick();

		TestBackend.idleUntil(() -> a.isFinishing());
		assertEquals("保费计算成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InsuranceDetailsActivity.class.getName(), next.getComponent().getClassName());
		Bundle quote = next.getExtras();
		assertEquals(billno, quote.getString("billno"));
		assertEquals("60.00", quote.getString("premium"));      // 200000 × 万分之三
		assertEquals("70.00", quote.getString("premium_money")); // + 意外险 50000 × 万分之二
		assertEquals("1", quote.getString("ins_nums"));

		// the form comes back filled when the screen is opened again
		Activity again = open(billno);
		assertEquals("李四", text(again, R.id.et_goods_detail_reciever));
		assertEquals("200000", text(again, R.id.et_goods_detail_value));
		assertEquals("12345", text(again, R.id.et_car_info_platenumber_self_in));
	}

	@Test
	public void aMissingFieldIsRefusedAndTheTabStays() throws Exception {
		InsureFixture f = new InsureFixture();
		Activity a = open(f.dealtGoods());
		type(a, R.id.tv_car_owner_detail_name, "");
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请先填写车主姓名", ShadowToast.getTextOfLatestToast());

		type(a, R.id.tv_car_owner_detail_name, "张三");
		type(a, R.id.tv_car_owner_detail_id_card, "3201021990");
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("您输入的车主身份证格式有误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_car_owner_detail).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_goods_info_detail).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static Activity open(String billno) throws Exception {
		Intent intent = new Intent().putExtra("billNo", billno);
		Activity a = Screens.open(InsuranceInfosActivity.class, intent);
		TestBackend.idleUntil(() -> billno.equals(text(a, R.id.bill_no_tv)));
		return a;
	}

	private static void confirmWheel(int buttonId) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(buttonId).performClick();
	}
}
