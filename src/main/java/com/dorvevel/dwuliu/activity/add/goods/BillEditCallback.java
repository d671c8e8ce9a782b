package com.dorvevel.dwuliu.activity.add.goods;

import android.content.Intent;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import java.util.Map;

import org.dwuliu.utils.ToastUtil;

/**
 * 保存电子运单（electronic_bill_edit）的应答：成功后进入电子运单页核对，确认即与该车主成交
 * （ElectronicWaybill 带着 billno 和 car_userid）；失败时提示服务器的信息。
 */
class BillEditCallback implements ApiClient.Callback {

	private final PerfectGoodsInfo activity;

	BillEditCallback(PerfectGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		if (!"0".equals(response.getStatus())) {
			ToastUtil.showMessage(activity, response.getMessage());
			return;
		}
		activity.electronicBillId = text(response.getData(), "electronic_bill_id");
		Intent intent = new Intent(activity, ElectronicWaybill.class);
		intent.putExtra("billno", String.valueOf(activity.extras.get("billno")));
		intent.putExtra("car_userid", String.valueOf(activity.extras.get("car_userid")));
		intent.putExtra("electronic_bill_id", activity.electronicBillId);
		// 货主这边未确认：显示确认按钮
		intent.putExtra("isAffirm", "0");
		activity.startActivity(intent);
	}

	/** 字段的文字，缺少时为空串 */
	private static String text(Map<String, Object> data, String key) {
		Object v = data == null ? null : data.get(key);
		return v == null ? "" : String.valueOf(v);
	}
}
