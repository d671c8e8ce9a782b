package com.dorvevel.dwuliu.activity.add.goods;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import java.util.Map;

import org.dwuliu.utils.ToastUtil;

/**
 * 电子运单（get_electronicbill_detail）的应答：依次填入运单页的 18 栏。
 */
class DetailCallback implements ApiClient.Callback {

	/** 各栏对应的应答字段，顺序同 textview_waybill_01 … 18 */
	static final String[] FIELDS = { "billno", "bill_username", "bill_mobileno", "car_username", "car_mobileno",
			"platenumber", "start_addr", "start_detailaddr", "end_addr", "end_detailaddr", "goodstype",
			"goods_detaildesc", "goods_amount", "start_date", "reach_date", "shipping_charge", "receiver_name",
			"receiver_mobileno" };

	private final ElectronicWaybill activity;

	DetailCallback(ElectronicWaybill activity) {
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
		android.widget.TextView[] views = { activity.waybillText01, activity.waybillText02, activity.waybillText03,
				activity.waybillText04, activity.waybillText05, activity.waybillText06, activity.waybillText07,
				activity.waybillText08, activity.waybillText09, activity.waybillText10, activity.waybillText11,
				activity.waybillText12, activity.waybillText13, activity.waybillText14, activity.waybillText15,
				activity.waybillText16, activity.waybillText17, activity.waybillText18 };
		for (int i = 0; i < views.length; i++) {
			views[i].setText(text(data, FIELDS[i]));
		}
	}

	/** 字段的文字，缺少时为空串 */
	private static String text(Map<String, Object> data, String key) {
		Object v = data == null ? null : data.get(key);
		return v == null ? "" : String.valueOf(v);
	}
}
