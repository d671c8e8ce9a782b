package com.dorvevel.dwuliu.net;

import java.util.Map;

/**
 * 服务器应答。包着 JsonMessageConverter 解析出的应答 Map（resid、resmsg 和其余字段都在顶层，
 * 与 HttpUtilNew 投递给各页面的 Map 相同）以及原始的 JSON 文本。
 */
public class ServerResponse {

	private Map<String, Object> data;
	private String json;

	public ServerResponse(Map<String, Object> data, String json) {
		this.data = data;
		this.json = json;
	}

	/**
	 * 应答码 resid，"0" 为成功；应答中没有 resid 时为 "null"。
	 */
	public String getStatus() {
		return String.valueOf(data.get("resid"));
	}

	/**
	 * 服务器的提示信息 resmsg，没有时为空串。
	 */
	public String getMsg() {
		Object msg = data.get("resmsg");
		return msg == null ? "" : msg.toString();
	}

	public String getMessage() {
		return getMsg();
	}

	/**
	 * 整个应答 Map，列表在其 "data" 项里，其余字段直接按名字取。
	 */
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * 原始应答文本，供需要 Gson 按类型解析的页面使用。
	 */
	public String getJson() {
		return json;
	}
}
