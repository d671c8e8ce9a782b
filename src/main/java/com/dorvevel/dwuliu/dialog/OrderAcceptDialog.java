package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

import java.util.Map;

/**
 * 接单确认框：显示运单的起止地、货物和运费，确认后由 setListener 设入的监听去接单。
 * 取消按钮自己关闭对话框；确定按钮(R.id.btn_ok) 只交给监听，监听负责 dismiss。
 * 运单字段与货源详情接口一致：beginunit/begincity/begincounty、endunit/endcity/endcounty、
 * goodstype、totaltone+weight、volume、carriage+carriageunit（-1 为面议）。
 */
public class OrderAcceptDialog {
	private Dialog dialog;
	private Button okButton;

	public OrderAcceptDialog(Context context, Map<String, Object> orderInfo) {
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.order_accept_dialog);
		TextView startView = (TextView) dialog.findViewById(R.id.textview_accept_start);
		TextView endView = (TextView) dialog.findViewById(R.id.textview_accept_end);
		TextView goodsView = (TextView) dialog.findViewById(R.id.textview_accept_goods);
		TextView carriageView = (TextView) dialog.findViewById(R.id.textview_accept_carriage);
		okButton = (Button) dialog.findViewById(R.id.btn_ok);
		Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		startView.setText("起始地：" + value(orderInfo, "beginunit") + value(orderInfo, "begincity")
				+ value(orderInfo, "begincounty"));
		endView.setText("目的地：" + value(orderInfo, "endunit") + value(orderInfo, "endcity")
				+ value(orderInfo, "endcounty"));
		String goods = "货物详情：" + value(orderInfo, "goodstype");
		if (number(orderInfo, "totaltone") != 0) {
			goods += " " + value(orderInfo, "totaltone") + value(orderInfo, "weight");
		}
		if (number(orderInfo, "volume") != 0) {
			goods += " " + value(orderInfo, "volume") + "立方";
		}
		goodsView.setText(goods);
		double carriage = number(orderInfo, "carriage");
		if (carriage == 0) {
			carriageView.setVisibility(View.GONE);
		} else if (carriage == -1) {
			carriageView.setText("意向价格：价格面议");
		} else {
			carriageView.setText("意向价格：" + value(orderInfo, "carriage")
					+ value(orderInfo, "carriageunit"));
		}
	}

	/** 确定（接单）按钮的监听 */
	public void setListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 字段的文字，缺少时为空串 */
	private static String value(Map<String, Object> map, String key) {
		Object v = map == null ? null : map.get(key);
		if (v == null || "null".equals(String.valueOf(v))) {
			return "";
		}
		return String.valueOf(v);
	}

	/** 字段的数值，缺少或不是数字时为 0 */
	private static double number(Map<String, Object> map, String key) {
		try {
			return Double.parseDouble(value(map, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
