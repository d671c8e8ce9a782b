package org.dwuliu.utils;

import java.io.File;

/**
 * 文件操作。路径可以是普通路径，也可以是 "file://" 开头的文件地址。
 */
public class FileUtils {

	private static final String FILE_SCHEME = "file://";

	private static File toFile(String path) {
		if (path.startsWith(FILE_SCHEME)) {
			path = path.substring(FILE_SCHEME.length());
		}
		return new File(path);
	}

	public static boolean isFileExist(String path) {
		return path != null && path.length() > 0 && toFile(path).isFile();
	}

	/**
	 * 删除文件，文件不存在时返回false
	 */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = toFile(path);
		return file.isFile() && file.delete();
	}

	/**
	 * 文件大小(字节)，文件不存在时为0
	 */
	public static long getFileSize(String path) {
		if (path == null || path.length() == 0) {
			return 0;
		}
		File file = toFile(path);
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * 目录下的文件，目录不存在时先创建
	 */
	public static File getFilePath(String folder, String fileName) {
		File dir = toFile(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}

	/**
	 * 路径或网址中的文件名，如 http://host/a/b.jpg?x=1 得到 b.jpg
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		String name = path;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * 扩展名(小写，不带点)，如 a/b.JPG 得到 jpg；没有扩展名时为空串
	 */
	public static String getFileExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase();
	}
}
