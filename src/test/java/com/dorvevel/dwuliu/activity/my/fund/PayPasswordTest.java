package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitForToast;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.dialog.password.GridPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication(), "13800000001");
	}

	@Test
	public void setCheckAndChangeThePayPassword() throws Exception {
		final SetPayPasswordActivity set = open(SetPayPasswordActivity.class);
		type(set, R.id.top_up_psw_et1, "123456");
		type(set, R.id.top_up_psw_et2, "123456");
		click(set, R.id.submmit_psw_btn);
		waitForToast("支付密码设置成功");

		// 修改：先验证原密码，通过后进入设置页
		CheckOldPasswordActivity check = open(CheckOldPasswordActivity.class);
		((GridPasswordView) check.findViewById(R.id.password)).setText("123456");
		idleUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
		Intent next = shadowOf(check).getNextStartedActivity();
		assertEquals(SetPayPasswordActivity.class.getName(), next.getComponent().getClassName());

		final SetPayPasswordActivity change = open(SetPayPasswordActivity.class, next);
		type(change, R.id.top_up_psw_et1, "654321");
		type(change, R.id.top_up_psw_et2, "654321");
		click(change, R.id.submmit_psw_btn);
		idleUntil(() -> change.isFinishing());
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());

		// 旧密码不再有效，新密码通过
		CheckOldPasswordActivity again = open(CheckOldPasswordActivity.class);
		((GridPasswordView) again.findViewById(R.id.password)).setText("123456");
		waitForToast("支付密码错误");
		assertFalse(again.isFinishing());
		((GridPasswordView) again.findViewById(R.id.password)).setText("654321");
		idleUntil(() -> again.isFinishing());
	}

	@Test
	public void setPayPasswordChecksTheInputAndTheServerWantsTheOldOneFirst() throws Exception {
		SetPayPasswordActivity set = open(SetPayPasswordActivity.class);
		click(set, R.id.submmit_psw_btn);
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		type(set, R.id.top_up_psw_et1, "1234");
		click(set, R.id.submmit_psw_btn);
		assertEquals("请输入6位支付密码", ShadowToast.getTextOfLatestToast());
		type(set, R.id.top_up_psw_et1, "123456");
		type(set, R.id.top_up_psw_et2, "123450");
		click(set, R.id.submmit_psw_btn);
		assertEquals("两次输入的支付密码不一致", ShadowToast.getTextOfLatestToast());

		FundScreens.setPayPassword("123456");
		// 已有支付密码时，不先验证原密码就不能改
		SetPayPasswordActivity change = open(SetPayPasswordActivity.class);
		type(change, R.id.top_up_psw_et1, "111111");
		type(change, R.id.top_up_psw_et2, "111111");
		click(change, R.id.submmit_psw_btn);
		waitForToast("请先验证原支付密码");
		assertFalse(change.isFinishing());
	}

	@Test
	public void authenticateAcceptsTheRightPasswordOnly() throws Exception {
		FundScreens.setPayPassword("123456");
		final AuthenticateActivity auth = open(AuthenticateActivity.class);
		GridPasswordView password = (GridPasswordView) auth.findViewById(R.id.password);
		password.setText("000000");
		waitForToast("支付密码错误");
		assertEquals("", password.getPassWord());
		password.setText("123456");
		idleUntil(() -> auth.isFinishing());
		assertEquals(8888, shadowOf(auth).getResultCode());
	}

	@Test
	public void forgettingThePayPasswordResetsIt() throws Exception {
		FundScreens.setPayPassword("123456");
		PasswordManageActivity manage = open(PasswordManageActivity.class);
		click(manage, R.id.forget_pay_psw_ll);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("支付密码已重置，请重新设置支付密码");
		// 重置后可直接设置新密码
		FundScreens.setPayPassword("222222");
		CheckOldPasswordActivity check = open(CheckOldPasswordActivity.class);
		((GridPasswordView) check.findViewById(R.id.password)).setText("222222");
		idleUntil(() -> check.isFinishing());
	}
}
