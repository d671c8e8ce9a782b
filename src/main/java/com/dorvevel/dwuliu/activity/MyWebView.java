/*
 * Shows a web page inside an embedded WebView, taking the address, the title and a user-id flag
 * from the launching Intent's extras. onCreate reads the extras and then calls showWebView, which
 * sets up the view, installs a client and starts the load behind a loading dialog. When a page
 * finishes, the client hides the dialog and, for the toolbox address or when the flag is set,
 * passes the location and the stored user id into the page by loading javascript: URLs. Both the
 * on-screen back button and the hardware back key step back through the page history before
 * closing the activity.
 */
package com.dorvevel.dwuliu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.comm.UrlConstant;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

/**
 * 内置webView实现类
 * 该类是用来显示网页的
 * 
 */
public class MyWebView extends BaseActivity {
	private WebView webview;
	private TextView textView;
	private String mUrl = "";
	private String mTitle = "";
	private Bundle bundle;
	/**
	 * When true, every finished page is handed the stored user id through the page's show
	 * function.
	 */
	private boolean mBuserid=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywebview);
		bundle = this.getIntent().getExtras();
		webview = (WebView) findViewById(R.id.webView_all);
		textView=(TextView)findViewById(R.id.textview_webview_title);
		// With no extras at all, mUrl and mTitle stay empty strings and mBuserid stays false.
		if (bundle != null) {
			mUrl = bundle.getString("URL");
			mTitle= bundle.getString("TITLE");
			mBuserid=bundle.getBoolean("BUSERID", false);
		}
		// Must run after the findViewById calls, because it uses webview and textView.
		showWebView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			WebSettings webSettings = webview.getSettings();
			// 设置WebView属性，能够执行Javascript脚本
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptEnabled(true);
			// 设置可以支持缩放
			webSettings.setSupportMultipleWindows(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);

			// The script calls are made only after the load finishes, so that the page's weizhi,
			// user and show functions exist when they are called.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					DialogLoading.getInstance().dimissLoading();
					// Example: longitude 116.4 and latitude 39.9 give
					// javascript:weizhi("116.4,39.9"), with longitude first.
					if(mUrl!=null && mUrl.equals(UrlConstant.TOOLBOX)){
						final String msg=String.format("javascript:weizhi(\"%s\")", ScreenLockLocation.getInstance().getLng()+ "," + ScreenLockLocation.getInstance().getLat());
						webview.loadUrl(msg);
						Logger.e(TAG, "onPageFinished call:"+msg);
						String userid=SharedPreferencesUtil.readUserid(MyWebView.this);
						final String msg2=String.format("javascript:user(\"%s\")",userid);
						  webview.loadUrl(msg2);
						Logger.e(TAG, "onPageFinished userid:"+userid);
						
					}
					if(mBuserid)
					{
						String userid=SharedPreferencesUtil.readUserid(MyWebView.this);
						final String msg2=String.format("javascript:show(\"%s\")",userid);
						  webview.loadUrl(msg2);
						Logger.e(TAG, "onPageFinished userid:"+userid);
					}
					
				}
			});
			// A null address, for example when the URL key is absent, loads nothing and shows no
			// dialog; otherwise the dialog stays up until onPageFinished dismisses it.
			if (mUrl != null) {
				webview.loadUrl(mUrl);
				textView.setText(mTitle);
				DialogLoading.getInstance().showLoading(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true so that the key is consumed and the default back handling does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
