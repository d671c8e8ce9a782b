package com.dorvevel.dwuliu.activity.my.fund;

import static com.dorvevel.dwuliu.TestBackend.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.dialog.password.CustomDialog;
import com.dorvevel.dwuliu.dialog.password.GridPasswordView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the fund tests do on screen, as a user would. */
final class FundScreens {

	private FundScreens() {
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until the view shows the text (the reply has arrived). */
	static void waitFor(final Activity a, final int id, final String text) throws InterruptedException {
		idleUntil(() -> text.equals(text(a, id)));
	}

	/** Waits until the loading dialog ("加载中...") is gone: the screen's reply has arrived. */
	static void waitLoaded() throws InterruptedException {
		idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static void waitForToast(final String toast) throws InterruptedException {
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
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
