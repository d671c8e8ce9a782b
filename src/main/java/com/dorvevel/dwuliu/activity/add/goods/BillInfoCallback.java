package com.dorvevel.dwuliu.activity.add.goods;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.util.InputValidator;

import java.util.Map;

import org.dwuliu.utils.ToastUtil;

/**
 * 电子运单填写内容（get_electronicbill_info）的应答：起运日期、起止地和已填（或按货源预填）的各栏。
 */
class BillInfoCallback implements ApiClient.Callback {

	private final PerfectGoodsInfo activity;

	BillInfoCallback(PerfectGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		if (!"0".equals(response.getStatus())) {
			ToastUtil.showMessage(activity, response.getMessage());
			return;
		}
		Map<String, Object> data = response.getData();
		String id = text(data, "electronic_bill_id");
		if (!InputValidator.isEmpty(id)) {
			activity.electronicBillId = id;
		}
		activity.pickupDateView.setText(text(data, "start_date"));
		activity.startAddrLabel.setText(text(data, "start_addr"));
		activity.endAddrLabel.setText(text(data, "end_addr"));
		activity.startAddrInput.setText(text(data, "start_detailaddr"));
		activity.endAddrInput.setText(text(data, "end_detailaddr"));
		activity.goodsDescInput.setText(text(data, "goods_detaildesc"));
		activity.reachDateView.setText(text(data, "reach_date"));
		activity.shippingChargeInput.setText(text(data, "shipping_charge"));
		activity.receiverNameInput.setText(text(data, "receiver_name"));
		activity.receiverPhoneInput.setText(text(data, "receiver_mobileno"));
	}

	/** 字段的文字，缺少时为空串 */
	private static String text(Map<String, Object> data, String key) {
		Object v = data == null ? null : data.get(key);
		return v == null ? "" : String.valueOf(v);
	}
}
