// Stand-in for xUtils' RequestParams (com.lidroid.xutils.http); xUtils is not served by any package
// registry. It keeps the body fields in order; a File field makes HttpUtils send multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** 文本字段，按加入顺序 */
	private final List<String[]> stringParams = new ArrayList<String[]>();
	/** 文件字段（name, file），按加入顺序 */
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		stringParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}

	/** HttpUtils 组装请求体时读取 */
	public List<String[]> getStringParams() {
		return stringParams;
	}

	public List<Object[]> getFileParams() {
		return fileParams;
	}
}
