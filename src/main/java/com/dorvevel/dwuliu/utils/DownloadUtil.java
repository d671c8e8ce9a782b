package com.dorvevel.dwuliu.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本安装包下载：后台线程下载，通知栏显示进度，下载完成后交给系统安装
 */
public class DownloadUtil {

	private static final String TAG = "DownloadUtil";
	private static final String CHANNEL_ID = "app_update";
	private static final int NOTIFY_ID = 0x2001;
	private static final String ACTION_INSTALL = "com.dorvevel.dwuliu.action.INSTALL_RESULT";

	private static DownloadUtil instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean downloading = false;

	private DownloadUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadUtil(context);
		}
		return instance;
	}

	/**
	 * 开始下载；正在下载时只提示，不重复下载
	 * 
	 * @param url 安装包地址
	 * @param iconRes 通知栏图标
	 */
	public void download(final String url, final int iconRes) {
		synchronized (this) {
			if (downloading) {
				Toast.makeText(context, "正在下载新版本，请稍候", Toast.LENGTH_SHORT).show();
				return;
			}
			downloading = true;
		}
		Toast.makeText(context, "开始下载新版本", Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = null;
				try {
					apk = fetch(url, iconRes);
				} catch (IOException e) {
					Logger.e(TAG, "download failed: " + e);
				}
				final File result = apk;
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (DownloadUtil.this) {
							downloading = false;
						}
						if (result == null) {
							notifyText(iconRes, context.getString(R.string.app_update_fail));
						} else {
							notifyText(iconRes, "下载完成，正在安装");
							install(result);
						}
					}
				});
			}
		}, "apk-download").start();
	}

	/**
	 * 下载到应用自己的下载目录，边下载边更新通知栏进度
	 */
	private File fetch(String url, int iconRes) throws IOException {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		File apk = new File(dir, "update.apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
					done += count;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						notifyProgress(iconRes, percent, total <= 0);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return apk.length() > 0 ? apk : null;
	}

	private Notification.Builder builder(int iconRes) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(iconRes).setContentTitle(context.getString(R.string.app_name));
	}

	private void notifyProgress(int iconRes, int percent, boolean unknownSize) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = builder(iconRes).setContentText(unknownSize ? "正在下载" : "正在下载 " + percent + "%")
				.setProgress(100, percent, unknownSize).setOngoing(true).build();
		nm.notify(NOTIFY_ID, n);
	}

	private void notifyText(int iconRes, String text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFY_ID, builder(iconRes).setContentText(text).setAutoCancel(true).build());
	}

	/**
	 * 交给系统安装：5.0以下直接打开安装包，5.0及以上通过PackageInstaller提交，
	 * 需要用户确认时打开系统的确认界面
	 */
	private void install(File apk) {
		if (android.os.Build.VERSION.SDK_INT < 21) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		try {
			PackageInstaller installer = context.getPackageManager().getPackageInstaller();
			int sessionId = installer.createSession(new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			PackageInstaller.Session session = installer.openSession(sessionId);
			try {
				OutputStream out = session.openWrite("update.apk", 0, apk.length());
				InputStream in = new FileInputStream(apk);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
					session.fsync(out);
				} finally {
					in.close();
					out.close();
				}
				registerInstallResult();
				Intent result = new Intent(ACTION_INSTALL).setPackage(context.getPackageName());
				int flags = PendingIntent.FLAG_UPDATE_CURRENT;
				if (android.os.Build.VERSION.SDK_INT >= 31) {
					flags |= PendingIntent.FLAG_MUTABLE;
				}
				PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, result, flags);
				session.commit(pending.getIntentSender());
			} finally {
				session.close();
			}
		} catch (IOException e) {
			Logger.e(TAG, "install failed: " + e);
			Toast.makeText(context, R.string.app_update_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private boolean receiverRegistered = false;

	/**
	 * 安装结果：需要用户确认时打开系统确认界面，失败时提示
	 */
	private void registerInstallResult() {
		if (receiverRegistered) {
			return;
		}
		receiverRegistered = true;
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
				if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
					Intent confirm = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
					if (confirm != null) {
						confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(confirm);
					}
				} else if (status != PackageInstaller.STATUS_SUCCESS) {
					Logger.e(TAG, "install status " + status + ": "
							+ intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
					Toast.makeText(ctx, R.string.app_update_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_INSTALL);
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
