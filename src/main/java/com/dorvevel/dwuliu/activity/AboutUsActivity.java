/*
 * Shows the installed version, opens fixed help and company web pages, starts a feedback chat, and
 * checks the server for a different app version. Each page handler packs a URL and a title into a
 * Bundle and starts a web activity. The version check runs on an EventBus round trip.
 * checkNewVersion sends a request tagged with a string, and updateCheckNewVersion receives the
 * response under that same tag. For this to work, the activity must be registered in onCreate
 * before any check, and it is unregistered in onDestroy. A server version that differs from the
 * installed one opens the update dialog; otherwise the description label reports that the app is
 * current.
 */
package com.dorvevel.dwuliu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.DownloadUtil;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.PackageInfoUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.activity.ExChatActivity;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.dwuliu.utils.DeviceUtil;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AboutUsActivity extends BaseActivity {

	private TextView tv_aboutver;
	/**
	 * Blank until a version check confirms that the installed version matches the server's; see
	 * updateVerDesc.
	 */
	private TextView tv_verdesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// Must come before any checkNewVersion call, or the tagged response has no receiver; it is
		// paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		tv_aboutver = (TextView) findViewById(R.id.tv_aboutversion);
		tv_verdesc = (TextView) findViewById(R.id.tv_verdesc);
		tv_aboutver.setText("V" + DeviceUtil.getAppVersionName(this));
		// Any value other than 0 clears the label, so a new screen never claims the app is up to
		// date before a check runs.
		updateVerDesc(-1);
	}

	private void updateVerDesc(int ret) {
		// 0表示已是新版本，其他值清空显示
		if (ret == 0) {
			tv_verdesc.setText(R.string.ver_zuixin);
		} else {
			tv_verdesc.setText("");
		}
	}

	/**
	 * 联系我们点击事件
	 * 
	 * @param view
	 */
	public void onClick_ContactUs(View view) {
		Intent intent = new Intent(AboutUsActivity.this, MyWebView.class);
		Bundle bundle = new Bundle();
		String url = "http://www.cargo-portal.example/webApp/lxfs.html";
		// All the link handlers below build this same pair of "URL" and "TITLE" extras; only the
		// page and the title resource differ.
		bundle.putString("URL", " " + url);
		String title = getString(R.string.aboutus_contact);
		bundle.putString("TITLE", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 服务介绍点击事件
	 * 
	 * @param view
	 */
	public void onClick_services(View view) {
		Intent intent = new Intent(AboutUsActivity.this, MyWebView.class);
		Bundle bundle = new Bundle();
		String url = "http://www.cargo-portal.example/webApp/fwtx.html";
		bundle.putString("URL", " " + url);
		String title = getString(R.string.aboutus_services);
		bundle.putString("TITLE", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 公司简介点击事件
	 * 
	 * @param view
	 */
	public void onClick_CompanyIntroduce(View view) {
		Intent intent = new Intent(AboutUsActivity.this, MyWebView.class);
		Bundle bundle = new Bundle();
		String url = "http://www.cargo-portal.example/webApp/gsjj.html";
		bundle.putString("URL", " " + url);
		String title = getString(R.string.aboutus_companyintroduce);
		bundle.putString("TITLE", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 招聘英才点击事件
	 * 
	 * @param view
	 */
	public void onClick_ZhaoPin(View view) {
		Intent intent = new Intent(AboutUsActivity.this, MyWebView.class);
		Bundle bundle = new Bundle();
		String url = "http://www.cargo-portal.example/webApp/cpyc.html";
		bundle.putString("URL", " " + url);
		String title = getString(R.string.aboutus_zhaopin);
		bundle.putString("TITLE", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 帮助中心点击事件
	 * 
	 * @param view
	 */
	public void onClick_Help(View view) {
		// Unlike the other links, help opens MyHelpWebActivity rather than MyWebView.
		Intent intent = new Intent(AboutUsActivity.this, MyHelpWebActivity.class);
		Bundle bundle = new Bundle();
		String url = "http://www.cargo-portal.example/webApp/sybz.html";
		bundle.putString("URL", " " + url);
		String title = getString(R.string.aboutus_help);
		bundle.putString("TITLE", title);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	 
	
	/**
	 * 版本更新点击事件
	 * 
	 * @param view
	 */
	public void onClick_versionUpdate(View view) {
		checkNewVersion();
	}

	/**
	 * 意见反馈点击事件
	 * 
	 * @param view
	 */
	public void onClick_FeedBack(View view) {
		Intent intent = new Intent();
		// Feedback is a chat with the fixed user id "admin_feedback", and the feedback string is
		// shown as its nickname.
		intent.putExtra("userId", "admin_feedback");
		intent.putExtra("userNick", getString(R.string.feedback));
		intent.setClass(this, ExChatActivity.class);
		startActivity(intent);
	}

	 //返回
	public void back(View view) {
		finish();
	}

	/**
	 * 服务器获取最新版本
	 */
	public void checkNewVersion() {
		Logger.e(TAG, "checkNewVersion()");
		RequestParams params = new RequestParams();
		// The last argument is the EventBus tag for the reply, and it must match the @Subscriber
		// tag on updateCheckNewVersion character for character.
		HttpUtilNew.getInstance().getAppver(params, context, "/openapi2/getappver/AboutUsActivity");
	}

	/**
	 * Called by EventBus through reflection, not from this class, which is why it is marked
	 * unused.
	 */
	@SuppressWarnings("unused")
	@Subscriber(tag = "/openapi2/getappver/AboutUsActivity")
	private void updateCheckNewVersion(Map<String, Object> response) {
		String is_force = response.get("is_force").toString();
		String verid = response.get("verid").toString();
		// This is a plain string comparison, so any difference opens the dialog, not only a higher
		// version: for example, server "1.9" against installed "2.0" still prompts.
		if (!verid.equals(PackageInfoUtil.getAppVersion(context))) {
			showUpdateDialog("已有新版本:" + response.get("verid").toString(), response.get("download").toString(), is_force);
		}else if (verid.equals(PackageInfoUtil.getAppVersion(context))) {
			updateVerDesc(0);
			ToastUtil.showMessage(this, "已是新版本");
		}
	}

	private void showUpdateDialog(String message, final String url, final String is_force) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.version_update);
		builder.setMessage(message);
		// When is_force is "1", the dialog cannot be cancelled and (below) gets no negative
		// button, so the update button is the only way to close it.
		if ("1".equals(is_force)) {
			builder.setCancelable(false);
		}

		builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A blank download address shows a failure toast instead of starting a download.
				if (StringUtil.isBlank(url)) {
					ToastUtil.showMessage(context, R.string.app_update_fail);
				} else {
					DownloadUtil downloadUtil = DownloadUtil.getInstance(context);
					downloadUtil.download(url, R.drawable.ic_launcher);
				}
			}
		});
		// Only an optional update offers the dismiss button.
		if (!"1".equals(is_force)) {
			builder.setNegativeButton(R.string.send_pause, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
