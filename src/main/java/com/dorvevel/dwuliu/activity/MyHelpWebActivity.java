/*
 * Shows a web page in a WebView. The page address comes from the "URL" intent extra, and the
 * WebView has JavaScript, multiple windows and zoom enabled. Links load inside the same WebView.
 * The hardware back key, the back(View) handler and the page-callable jsObj.HtmlcallJava all
 * follow one rule: go back in WebView history if possible, otherwise close the activity.
 */
package com.dorvevel.dwuliu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvevel.dwuliu.JsInterface;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;

public class MyHelpWebActivity extends BaseActivity {
	private final String TAG = "MyHelpWebActivity";
	private WebView webview;
	private JsInterface JSInterface2 = new JsInterface();
	private String mUrl = "";

	private Bundle bundle;
	private String mStrCustom = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhelpview);
		// Extras may be null; mUrl then keeps its empty default.
		bundle = this.getIntent().getExtras();
		webview = (WebView) findViewById(R.id.webView_all);
		if (bundle != null) {
			mUrl = bundle.getString("URL");
		}

		WebSettings webSettings = webview.getSettings();

		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);

		// 设置支持多窗口
		webSettings.setSupportMultipleWindows(true);

		// 设置支持缩放
		webSettings.setSupportZoom(true);

		// 设置启用内置的缩放控件
		webSettings.setBuiltInZoomControls(true);

		// 接口对象
		webview.addJavascriptInterface(getHtmlObject(), "jsObj");

		// 清除缓存
		webview.clearCache(true);

		if (mUrl != null) {
			webview.loadUrl(mUrl);// 设置加载的html页面的地址

		}

		// Returning true after loading the url here keeps every link inside this WebView instead
		// of handing it to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

	}

	@SuppressLint("JavascriptInterface")
	private Object getHtmlObject() {
		// Exposed to page script as jsObj; only methods annotated with @JavascriptInterface are
		// callable from JavaScript.
		Object insertObj = new Object() {
			// The page calls this on the JavaBridge thread, and the WebView is driven on the UI thread.
			@JavascriptInterface
			public String HtmlcallJava() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (webview.canGoBack())
							webview.goBack();
						else
							finish();
					}
				});
				// The page gets an empty string right away; the navigation itself runs later on
				// the UI thread.
				return "";
			}
		};
		return insertObj;
	}

	/**
	 * 点击左上角返回
	 */
	public void back(View view) {
		if (webview.canGoBack())
			webview.goBack();
		else
			finish();
	}

	/**
	 * 监听手机键盘返回按钮事件,要求返回到上一个网页而不是主动退出应用程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webview.canGoBack())
				webview.goBack();
			else
				finish();
			// Consuming the back key prevents the default handling from finishing the activity
			// while history remains.
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}
}
