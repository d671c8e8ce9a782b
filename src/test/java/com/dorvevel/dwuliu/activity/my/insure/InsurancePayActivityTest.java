package com.dorvevel.dwuliu.activity.my.insure;

import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.TestBackend.postAsUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.activity.my.fund.TransportBeanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From the quote to the paid policy: beans from the fund account after the pay password. */
@RunWith(RobolectricTestRunner.class)
public class InsurancePayActivityTest {

	@Test
	public void payWithBeansAndSeeThePolicy() throws Exception {
		InsureFixture f = new InsureFixture();
		String billno = f.dealtGoods();
		f.putForm(billno, "200000", "1"); // 60.00 + 10.00 元
		f.beans("1000");

		// 投保详情: the clauses must be ticked before going on to pay
		Bundle quote = new Bundle();
		quote.putString("billno", billno);
		quote.putString("premium", "60.00");
		quote.putString("premium_money", "70.00");
		quote.putString("ins_nums", "1");
		Activity details = open(InsuranceDetailsActivity.class, new Intent().putExtras(quote));
		assertEquals("70.00元", text(details, R.id.textview_details_03));
		details.findViewById(R.id.button_details_submit).performClick();
		assertEquals("请先阅读条款", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.checkbox_details).performClick();
		details.findViewById(R.id.button_details_submit).performClick();
		Intent toPay = shadowOf(details).getNextStartedActivity();
		assertEquals(InsurancePayActivity.class.getName(), toPay.getComponent().getClassName());

		Activity pay = open(InsurancePayActivity.class, toPay);
		TestBackend.idleUntil(() -> text(pay, R.id.textview_pay_02).length() > 0);
		assertEquals("1000个 (10 个 = 1 元)", text(pay, R.id.textview_pay_01));
		assertEquals("70.00元", text(pay, R.id.textview_pay_02));
		Intent toResult = enterPassword(pay, InsureFixture.PAY_PASSWORD);

		Activity result = open(InsuranceResultActivity.class, toResult);
		assertEquals("投保成功！", text(result, R.id.textview_result_01));
		String policy = text(result, R.id.textview_result_02);
		assertTrue(policy.startsWith("BX"));
		assertEquals("200000 元", text(result, R.id.textview_insurance_02));
		assertEquals("70.00 元", text(result, R.id.textview_insurance_14));
		assertEquals("张三", text(result, R.id.textview_insurance_06));
		assertEquals("300", postAsUser("/openapi2/pay_get_usertotalbeans/").getString("total_beans"));

		// later, from the insured goods' 详情 button
		Intent look = new Intent().putExtra("type", "WaybillFragment").putExtra("billno", billno);
		Activity later = open(InsuranceResultActivity.class, look);
		TestBackend.idleUntil(() -> policy.equals(text(later, R.id.textview_result_02)));
		assertEquals("60.00 元", text(later, R.id.textview_insurance_03));
		assertEquals("1", text(later, R.id.textview_insurance_05));
		assertEquals(View.GONE, later.findViewById(R.id.linearlayout_insurance_02).getVisibility());
	}

	@Test
	public void tooFewBeansOrAWrongPasswordIsRefused() throws Exception {
		InsureFixture f = new InsureFixture();
		String billno = f.dealtGoods();
		f.putForm(billno, "100000", "0"); // 30.00 元 = 300 beans
		f.beans("200");
		Intent intent = new Intent().putExtra("billno", billno);
		Activity pay = open(InsurancePayActivity.class, intent);
		TestBackend.idleUntil(() -> "去充值".equals(text(pay, R.id.button_pay_submit)));
		assertEquals("运费豆不足：本次需300个，您有200个", text(pay, R.id.textview_pay_01));
		pay.findViewById(R.id.button_pay_submit).performClick();
		assertEquals(TransportBeanActivity.class.getName(),
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		f.beans("100");
		pay.findViewById(R.id.imagebutton_pay_refresh).performClick();
		TestBackend.idleUntil(() -> "确认支付".equals(text(pay, R.id.button_pay_submit)));
		pay.findViewById(R.id.button_pay_submit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.gridpassword_customdialog)).setText("654321");
		d.findViewById(R.id.btn_ok).performClick();
		TestBackend.idleUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("300", postAsUser("/openapi2/pay_get_usertotalbeans/").getString("total_beans"));
	}

	/** Pay, type the password into the dialog and wait for the result screen to be started. */
	private static Intent enterPassword(Activity pay, String password) throws Exception {
		pay.findViewById(R.id.button_pay_submit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.gridpassword_customdialog)).setText(password);
		d.findViewById(R.id.btn_ok).performClick();
		TestBackend.idleUntil(() -> pay.isFinishing());
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(InsuranceResultActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}
}
