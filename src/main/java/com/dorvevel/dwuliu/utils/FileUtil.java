package com.dorvevel.dwuliu.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 应用数据库(dywl.db)所在的目录，以"/"结尾；目录不存在时先创建
	 */
	public static String getDbPath(Context context) {
		File dir = context.getDatabasePath("dywl.db").getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 文件是否可用：存在、是普通文件且不为空。
	 * 
	 * @param path 文件路径
	 * @param deleteInvalid 为true时，不可用的文件(空文件或同名目录)会被删除，以便重新写入
	 */
	public static boolean isValidAttach(String path, boolean deleteInvalid) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		boolean valid = file.isFile() && file.length() > 0;
		if (!valid && deleteInvalid) {
			deleteAll(file);
		}
		return valid;
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/**
	 * 计算流内容的MD5(32位小写十六进制)，读完后关闭流
	 */
	public static String getFileMD5(InputStream in) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				md.update(buffer, 0, count);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
