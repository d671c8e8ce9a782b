/*
 * Shows the installed version, loads a help page into a WebView and asks the server whether a
 * newer build exists. checkNewVersion posts the current version number. On a reply with resid "0"
 * it fills the status text and button label, shows the button, and keeps the download address in
 * mUpdateUrl and the prompt text in msg. Pressing the button opens a confirm dialog built from
 * those two fields; confirming hands the address to DownloadUtil. Any other resid hides the button
 * and reports the app as current.
 */
package com.dorvevel.dwuliu.activity.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.Build;
import com.dorvevel.dwuliu.utils.DownloadUtil;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.Utility;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * 版本更新的activity
 */
public class UpdateActivity extends BaseActivity {

	private final String mPageName = "UpdateActivity";
	protected static final String TAG = "UpdateActivity";
	// 更新版本要用到的一些信息
	private TextView mUpdateContent;
	private Button button_update;
	// 下载链接
	private String mUpdateUrl;
	private Context mContext;
	private WebView webview;
	private WebSettings webSettings;
	private LinearLayout test_ll;
	private TextView version_tv;
	private TextView time_tv;
	/**
	 * Stays empty until a successful check finds a newer version; the button's dialog shows
	 * whatever this holds when it is clicked.
	 */
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		button_update = (Button) findViewById(R.id.Button_update_updatenow);
		mUpdateContent = (TextView) findViewById(R.id.textView_update);
		test_ll = (LinearLayout) findViewById(R.id.test_ll);
		version_tv = (TextView) findViewById(R.id.version_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		version_tv.setText("测试版本号：" + Build.version);
		time_tv.setText("测试包时间：" + Build.time);
		// The test build number and build time are written into their views but the whole block is
		// then hidden.
		test_ll.setVisibility(View.GONE);
		//定义webView
		webview = (WebView) findViewById(R.id.update_webview);
		//获取webView的设置信息
		webSettings = webview.getSettings();
		mContext = this;
		//启动网页读文件
		webSettings.setAllowFileAccess(true);
		//设置缩放按钮
		webSettings.setBuiltInZoomControls(true);
		webview.loadUrl("http://m.freight.example/apk/bill.html");
		// With a WebViewClient set, links tapped in the page load inside this WebView instead of
		// being handed to another app.
		webview.setWebViewClient(new WebViewClient());
		// The check runs asynchronously. If the button is pressed before a successful reply, msg
		// is still empty and mUpdateUrl has not been assigned, so the confirm path goes through
		// the blank-address check.
		checkNewVersion();
		button_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUpdateDialog(msg, mUpdateUrl);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 检查版本更新
	private void checkNewVersion() {
		// When bShowNetWorkOk returns false, no request is sent and no loading dialog appears, so
		// the status text keeps its layout value.
		if (bShowNetWorkOk()) {
			// Both onSuccess and onFailure dismiss this dialog first, so it closes whichever way
			// the request ends.
			DialogLoading.getInstance().showLoading(this);
			final RequestParams params = new RequestParams();
			final String appVersion = Utility.getAppVersion(mContext);
			// The server compares this installed version (from Utility.getAppVersion) with its
			// latest build.
			params.put("verid", appVersion);
			HttpUtil.post(this, "/openapi2/getappver/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							myToast(R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							// A null parsed body dismisses the loading dialog but leaves the text
							// and button untouched.
							if (response != null) {
								// resid "0" means an update exists. For example, a reply with
								// verid "2.1" sets msg to "已有新版本：V2.1" and the button label to
								// "立即更新(V2.1)".
								if (response.get("resid").toString().equals("0")) {
									mUpdateContent.setText("当前版本：V" + appVersion);
									msg = "已有新版本：V" + response.get("verid").toString();
									button_update.setText("立即更新(V" + response.get("verid").toString() + ")");
									button_update.setVisibility(View.VISIBLE);
									mUpdateUrl = response.get("download").toString();
								} else {
									mUpdateContent.setText("当前已是最新版本V" + appVersion);
									button_update.setVisibility(View.GONE);
								}
							}
						}

						@Override
						protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
							// The handler uses this parser to build the map passed as response or
							// errorResponse from the raw JSON text.
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}

	private void getUpdateMsg() {

	}

	/**
	 * 显示是否更新对话框
	 */
	private void showUpdateDialog(String message, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.version_update);
		builder.setMessage(message);
		// 当点确定按钮时从服务器上下载新的apk
		builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A blank address shows the update-failed toast and starts no download; the dialog
				// has already been dismissed either way.
				if (StringUtil.isBlank(url)) {
					Toast.makeText(mContext, getString(R.string.app_update_fail), Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Downloading is handed to DownloadUtil, with the launcher icon passed as its
					// drawable.
					DownloadUtil.getInstance(mContext).download(url, R.drawable.ic_launcher);
				}
			}
		});
		// 当点取消按钮时关闭对话框
		builder.setNegativeButton(R.string.send_pause, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void back(View v) {
		finish();
	}

}
