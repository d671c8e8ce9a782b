// Stand-in for xUtils' HttpUtils (com.lidroid.xutils); xUtils is not served by any package registry.
// send() and download() do real HTTP with HttpURLConnection on a background thread and report to the
// RequestCallBack on the main thread (onStart, onLoading, then onSuccess or onFailure).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** 进度回调的最小间隔（毫秒），最后一次总会回调 */
	private static final long PROGRESS_INTERVAL = 200;
	private static final int TIMEOUT = 15000;

	public HttpUtils() {
	}

	/** 发送请求，结果（响应文本）经 callBack 在主线程返回 */
	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		postStart(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					if (params != null) {
						writeBody(conn, params, callBack);
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						postFailure(callBack, code, code + " " + conn.getResponseMessage(), null);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					copy(in, bos, conn.getContentLengthLong(), 0, callBack);
					in.close();
					final String body = bos.toString(charsetOf(conn.getContentType()));
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (IOException e) {
					postFailure(callBack, 0, String.valueOf(e.getMessage()), e);
				} finally {
					if (conn != null) conn.disconnect();
				}
			}
		});
	}

	/**
	 * 下载 url 到 target。autoResume：target 已有部分内容时用 Range 续传；
	 * autoRename：响应给出文件名（Content-Disposition）时改用该名字，结果里是实际写入的文件。
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		postStart(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					long have = autoResume && file.isFile() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = conn.getResponseCode();
					if (code == 416 && have > 0) {
						// 文件已完整
						postDownloaded(callBack, file);
						return;
					}
					if (code >= 300) {
						postFailure(callBack, code, code + " " + conn.getResponseMessage(), null);
						return;
					}
					boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
					if (!append) have = 0;
					if (autoRename) {
						String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
						if (name != null) {
							File renamed = new File(file.getParentFile(), name);
							if (!append || renamed.equals(file)) {
								file = renamed;
							}
						}
					}
					File dir = file.getAbsoluteFile().getParentFile();
					if (dir != null && !dir.exists()) dir.mkdirs();
					long len = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(in, out, len < 0 ? -1 : len + have, have, callBack);
					} finally {
						out.close();
						in.close();
					}
					postDownloaded(callBack, file);
				} catch (IOException e) {
					postFailure(callBack, 0, String.valueOf(e.getMessage()), e);
				} finally {
					if (conn != null) conn.disconnect();
				}
			}
		});
	}

	/** 写请求体：有文件字段时 multipart/form-data，否则 x-www-form-urlencoded；上传进度 isUploading=true */
	private static void writeBody(HttpURLConnection conn, RequestParams params,
			RequestCallBack<?> callBack) throws IOException {
		conn.setDoOutput(true);
		List<String[]> fields = params.getStringParams();
		List<Object[]> files = params.getFileParams();
		if (files.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String[] f : fields) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(f[1] == null ? "" : f[1], "UTF-8"));
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			postLoading(callBack, body.length, body.length, true);
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (String[] f : fields) {
			head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (f[1] == null ? "" : f[1]) + "\r\n").getBytes("UTF-8"));
		}
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		long total = head.size();
		for (Object[] f : files) {
			File file = (File) f[1];
			String type = URLConnection.guessContentTypeFromName(file.getName());
			byte[] h = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8");
			fileHeads.add(h);
			// 文件不存在时在这里抛出 FileNotFoundException，作为 onFailure 返回
			if (!file.isFile()) throw new java.io.FileNotFoundException(file.getPath());
			total += h.length + file.length() + 2;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		total += tail.length;
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		head.writeTo(out);
		long done = head.size();
		long last = 0;
		byte[] buf = new byte[8192];
		for (int i = 0; i < files.size(); i++) {
			out.write(fileHeads.get(i));
			done += fileHeads.get(i).length;
			InputStream in = new FileInputStream((File) files.get(i)[1]);
			try {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (now - last >= PROGRESS_INTERVAL && done < total) {
						last = now;
						postLoading(callBack, total, done, true);
					}
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
			done += 2;
		}
		out.write(tail);
		out.close();
		postLoading(callBack, total, total, true);
	}

	/** 读响应并回报进度（isUploading=false）；total 未知时为 -1 */
	private static void copy(InputStream in, OutputStream out, long total, long start,
			RequestCallBack<?> callBack) throws IOException {
		byte[] buf = new byte[8192];
		long done = start;
		long last = 0;
		long reported = -1;
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (now - last >= PROGRESS_INTERVAL) {
				last = now;
				reported = done;
				postLoading(callBack, total, done, false);
			}
		}
		if (reported != done) {
			postLoading(callBack, total < 0 ? done : total, done, false);
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static String fileNameOf(String disposition) {
		if (disposition == null) return null;
		int i = disposition.toLowerCase().indexOf("filename=");
		if (i < 0) return null;
		String name = disposition.substring(i + 9).trim();
		int semi = name.indexOf(';');
		if (semi >= 0) name = name.substring(0, semi);
		name = name.replace("\"", "").trim();
		name = new File(name).getName();
		return name.length() == 0 ? null : name;
	}

	private static void postStart(final RequestCallBack<?> callBack) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private static void postLoading(final RequestCallBack<?> callBack, final long total,
			final long current, final boolean isUploading) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private static void postDownloaded(final RequestCallBack<File> callBack, final File file) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<File>(file));
			}
		});
	}

	private static void postFailure(final RequestCallBack<?> callBack, final int code,
			final String msg, final Throwable cause) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(code, msg, cause), msg);
			}
		});
	}
}
