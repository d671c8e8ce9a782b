package com.dorvevel.dwuliu.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.http.XUtilsFileEx;
import com.dorvevel.dwuliu.http.XUtilsFileEx.FileResult;
import com.dorvevel.dwuliu.notify.NotifyCenter;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 新版本安装包下载：XUtilsFileEx 在后台线程下载到本应用的下载目录，完成后用 ACTION_VIEW 交给系统安装程序
 */
public class DownloadUtil {

	private static final String NOTIFY_NAME = "DownloadUtil";
	private static DownloadUtil instance;

	private Context context;
	private boolean downloading = false;

	/**
	 * 安装包交给系统时用调用者所在应用的 Context
	 */
	public static synchronized DownloadUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadUtil();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * 开始下载；正在下载时只提示，不重复下载
	 * 
	 * @param url 安装包地址
	 * @param iconRes 应用图标(调用者给出，下载提示只用文字)
	 */
	public void download(String url, int iconRes) {
		if (downloading) {
			Toast.makeText(context, "正在下载新版本，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		downloading = true;
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File apk = new File(dir, "update.apk");
		// 旧包删掉，免得按断点续传接在旧文件后面
		apk.delete();
		NotifyCenter.register(NOTIFY_NAME, observer);
		Toast.makeText(context, "开始下载新版本", Toast.LENGTH_SHORT).show();
		XUtilsFileEx.getInsance().DownLoadFile(NOTIFY_NAME, url, apk.getPath());
	}

	private final Observer observer = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			FileResult res = (FileResult) data;
			if (res.mFileStat == FileResult.FILESTA_SUCC) {
				done();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(res.mReponseFile.result), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (res.mFileStat == FileResult.FILESTA_FAIL) {
				done();
				Toast.makeText(context, R.string.app_update_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void done() {
		downloading = false;
		NotifyCenter.unregister(NOTIFY_NAME, observer);
	}
}
