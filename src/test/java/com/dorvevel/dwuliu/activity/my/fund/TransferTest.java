package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.Screens.waitForToast;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.balance;
import static com.dorvevel.dwuliu.activity.my.fund.FundScreens.enterPayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.TestBackend;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.FundPaths;

/** Transfer to another user, looked up by mobile number, after the pay password. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// as the application does at start: the confirm screen shows the payee's picture
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		}
		BackendServer server = TestBackend.start();
		TestBackend.login(app, "13900000009");
		String me = TestBackend.login(app, "13800000004");
		FundPaths.credit(server, me, "60");
		FundScreens.setPayPassword("123456");
	}

	@Test
	public void transferToAnotherUserByNumber() throws Exception {
		final TransferAccountsActivity find = open(TransferAccountsActivity.class);
		type(find, R.id.editview_transferaccounts_phonenumber, "13900000009");
		click(find, R.id.button_transferaccounts_submit);
		idleUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent next = shadowOf(find).getNextStartedActivity();

		final TransferAccountsAffirmActivity affirm = open(TransferAccountsAffirmActivity.class, next);
		assertEquals("13900000009", text(affirm, R.id.textview_affirm_phone));
		final EditText money = (EditText) affirm.findViewById(R.id.edittext_affirm_money);
		idleUntil(() -> "您当前余额60.00元".equals(String.valueOf(money.getHint())));
		type(affirm, R.id.edittext_affirm_money, "25.5");
		type(affirm, R.id.edittext_affirm_remark, "运费");
		click(affirm, R.id.button_affirm);
		enterPayPassword("123456");
		idleUntil(() -> affirm.isFinishing());
		assertEquals("转账成功", ShadowToast.getTextOfLatestToast());
		assertEquals("￥34.50", balance());

		TestBackend.login(app, "13900000009");
		assertEquals("￥25.50", balance());
	}

	@Test
	public void unknownNumberWrongPasswordAndTooMuchAreRefused() throws Exception {
		TransferAccountsActivity find = open(TransferAccountsActivity.class);
		click(find, R.id.button_transferaccounts_submit);
		assertEquals("请填写对方手机号", ShadowToast.getTextOfLatestToast());
		type(find, R.id.editview_transferaccounts_phonenumber, "13700000000");
		click(find, R.id.button_transferaccounts_submit);
		waitForToast("该手机号未注册");

		type(find, R.id.editview_transferaccounts_phonenumber, "13900000009");
		click(find, R.id.button_transferaccounts_submit);
		idleUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
		final TransferAccountsAffirmActivity affirm = open(TransferAccountsAffirmActivity.class,
				shadowOf(find).getNextStartedActivity());
		final EditText money = (EditText) affirm.findViewById(R.id.edittext_affirm_money);
		idleUntil(() -> String.valueOf(money.getHint()).startsWith("您当前余额"));
		type(affirm, R.id.edittext_affirm_money, "61");
		click(affirm, R.id.button_affirm);
		assertEquals("输入金额不能大于您的余额", ShadowToast.getTextOfLatestToast());
		type(affirm, R.id.edittext_affirm_money, "10");
		click(affirm, R.id.button_affirm);
		enterPayPassword("111111");
		waitForToast("支付密码错误");
		assertFalse(affirm.isFinishing());
		assertEquals("￥60.00", balance());
	}
}
