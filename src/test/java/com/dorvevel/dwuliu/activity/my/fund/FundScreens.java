package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.Screens.click;
import static com.dorvevel.dwuliu.Screens.open;
import static com.dorvevel.dwuliu.Screens.text;
import static com.dorvevel.dwuliu.Screens.type;
import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.dialog.password.CustomDialog;
import com.dorvevel.dwuliu.dialog.password.GridPasswordView;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowDialog;

/** What the fund tests share: the pay password, the balance, choosing a bank. */
final class FundScreens {

	private FundScreens() {
	}

	/** Types the pay password into the CustomDialog the screen opened and confirms it. */
	static void enterPayPassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the pay password dialog is open", dialog instanceof CustomDialog && dialog.isShowing());
		((GridPasswordView) dialog.findViewById(R.id.gridpassword_customdialog)).setText(password);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** The account balance as the balance screen shows it. */
	static String balance() throws InterruptedException {
		final AccountMoneyActivity a = open(AccountMoneyActivity.class);
		idleUntil(() -> text(a, R.id.tv_account_money).matches("￥\\d+\\.\\d\\d"));
		return text(a, R.id.tv_account_money);
	}

	/** Opens the drop-down list and taps the row at position, as a user picks a bank. */
	static void choose(AutoCompleteTextView spinner, int position) throws Exception {
		spinner.performClick();
		assertTrue("the list is open", spinner.isPopupShowing());
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView list = ((ListPopupWindow) popup.get(spinner)).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Sets the pay password through the app's own screen. */
	static void setPayPassword(String password) throws InterruptedException {
		final SetPayPasswordActivity a = open(SetPayPasswordActivity.class);
		type(a, R.id.top_up_psw_et1, password);
		type(a, R.id.top_up_psw_et2, password);
		click(a, R.id.submmit_psw_btn);
		idleUntil(() -> a.isFinishing());
	}
}
