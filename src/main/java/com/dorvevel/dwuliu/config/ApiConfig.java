package com.dorvevel.dwuliu.config;

import com.dorvevel.dwuliu.comm.Constant;

/**
 * 网页地址，都在应用自己的服务器上（Constant.getUrl()，与各接口同一台）。
 * 取值在第一次用到时按当时的服务器地址算出。
 */
public class ApiConfig {

	/**
	 * 电子运单合同页（ElectronicWaybill 的“合同详情”），后面直接接参数：
	 * sessionid=...&billno=电子运单id&apptype=70
	 */
	public static String baseUrl = Constant.getUrl() + "/files/electronic_bill_contract.html?";

	/**
	 * 运费支付协议页（AlertDialog_new 里的 WebView）
	 */
	public static String protocolUrl = Constant.getUrl() + "/files/pay_protocol.html";
}
