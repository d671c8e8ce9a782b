/*
 * Lets the user type a web address and browses it in an embedded WebView. The current address is
 * saved through PreferencesUtils under "url", with a fixed default page when none is saved. A
 * separate comma-joined history in the "dwuliu" preferences feeds the autocomplete list. Tapping
 * rlapplySet toggles the rlApply input panel and refills it from the saved address. Saving loads
 * the page, records the history and stores the address.
 */
package com.dorvevel.dwuliu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.message.utils.PreferencesUtils;

/**
 * 功能描述：web网址设置
 * 
 * 类名：ApplyActivity
 */
public class ApplyActivity extends BaseActivity implements View.OnClickListener {
	private AutoCompleteTextView editApplyAddre;
	private Button btnSave;
	private WebView wvApply;
	private RelativeLayout rlapplySet, rlApply;
	/**
	 * Preference key for the history string: entries each followed by a comma, newest first, for
	 * example "b,a,".
	 */
	public static final String HISTORY = "history_url";
	private String address = null;

	@SuppressLint({ "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		findViews();
		wvApply.getSettings().setJavaScriptEnabled(true);
		// HelloWebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		wvApply.setWebViewClient(new HelloWebViewClient());

		address = String.valueOf(editApplyAddre.getText());
		initAutoComplete(HISTORY, editApplyAddre);
		// Both the field and the page start from the saved address, so a restart shows whatever
		// was last saved.
		editApplyAddre.setText(getUrlFromFile());
		wvApply.loadUrl(getUrlFromFile());
	}

	private String getUrlFromFile() { 
		String url = PreferencesUtils.getString(ApplyActivity.this, "url", "http://www.cargo-portal.example/webApp/wyy.html");
		Logger.e(TAG, "getUrlFromFile():" + url);
		return url;
	}

	private void findViews() {
		editApplyAddre = (AutoCompleteTextView) findViewById(R.id.edit_apply_addre);
		btnSave = (Button) findViewById(R.id.btn_apply_set);
		wvApply = (WebView) findViewById(R.id.wv_apply);
		rlapplySet = (RelativeLayout) findViewById(R.id.rl_apply_set);
		rlApply = (RelativeLayout) findViewById(R.id.rl_apply);
		// The input panel starts hidden and is shown only through rlapplySet.
		rlApply.setVisibility(View.GONE);
		btnSave.setOnClickListener(this);
		rlapplySet.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the WebView's page history first and closes the screen only when
			// there is nothing to go back to.
			if (wvApply.canGoBack()) {
				wvApply.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			String address = editApplyAddre.getText().toString();
			String lowerAddress = address.toLowerCase();
			if (!lowerAddress.contains("http://") && !lowerAddress.contains("https://")) {
				address = "http://" + address;
			}
			wvApply.loadUrl(address);
			// History records the text as typed, without the added scheme, while saveUrl stores
			// the prefixed address.
			saveHistory(HISTORY, editApplyAddre);
			saveUrl(address);
			rlApply.setVisibility(View.GONE);
		} else if (v == rlapplySet) {
			// Each toggle refills the field from the saved address, dropping any unsaved edits.
			editApplyAddre.setText(getUrlFromFile());
			if (rlApply.getVisibility() == View.GONE) {
				rlApply.setVisibility(View.VISIBLE);
			} else if (rlApply.getVisibility() == View.VISIBLE) {
				rlApply.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 保存URL
	 */
	private void saveUrl(String url) {
		PreferencesUtils.putString(ApplyActivity.this, "url", url);
	}

	private void saveHistory(String field, AutoCompleteTextView auto) {
		String sourceText = auto.getText().toString();
		SharedPreferences sp = getSharedPreferences("dwuliu", Context.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		// Skips text already in the history: with "a,b," saved, typing "b" adds nothing.
		if (!longhistory.contains(sourceText + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			// Prepending keeps the newest entry first, which initAutoComplete relies on when it
			// trims to 10 entries.
			sb.insert(0, sourceText + ",");
			sp.edit().putString(HISTORY, sb.toString()).commit();
			// Rebuilds the adapter so the new entry shows up at once.
			initAutoComplete(HISTORY, editApplyAddre);
		}
	}

	private void initAutoComplete(String field, AutoCompleteTextView auto) {
		SharedPreferences sp = getSharedPreferences("dwuliu", Context.MODE_PRIVATE);
		String longhistory = sp.getString(HISTORY, "");
		// split drops the trailing empty piece, so "b,a," yields two entries; an empty history
		// yields a single empty string.
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_goodsname_list, hisArrays);
		// Only the first 10 entries, the most recent ones, are offered.
		if (hisArrays.length > 10) {
			String[] newArrays = new String[10];
			System.arraycopy(hisArrays, 0, newArrays, 0, 10);
			adapter = new ArrayAdapter<String>(this, R.layout.item_goodsname_list, newArrays);
		}
		auto.setAdapter(adapter);
		// Suggestions appear after one typed character.
		auto.setThreshold(1);
		auto.setCompoundDrawablePadding(10);
	}

	 //返回
	public void back(View view) {
		finish();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true after loading here means navigation never leaves this WebView.
			return true;
		}
	}
}
