package com.dorvevel.dwuliu.activity.my.fund;

import com.dallanex.quickpay.DallanexQuickPay;
import com.dallanex.quickpay.UmpPayInfoBean;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

/**
 * 快捷充值下单的应答：成功时用订单号（tradeno）和填写的卡号、持卡人打开支付 SDK，
 * 结果回到 FillBankCardInfo.onActivityResult（请求码 8）；失败时提示并允许重新提交。
 */
class RechargeCallback implements ApiClient.Callback {

	private final FillBankCardInfo activity;

	RechargeCallback(FillBankCardInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		if ("0".equals(response.getStatus())) {
			String tradeNo = String.valueOf(response.getData().get("tradeno"));
			// 卡号和持卡人已在本页填好，SDK 页面里不再修改（editFlag "0"）
			DallanexQuickPay.requestPayWithBind(activity, tradeNo,
					activity.cardNumberEdit.getText().toString(), "0",
					activity.holderNameEdit.getText().toString(), new UmpPayInfoBean(), 8);
		} else {
			activity.submitting = false;
			activity.showToast(response.getMsg());
		}
	}
}
