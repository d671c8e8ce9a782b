package com.dorvevel.dwuliu.activity.add.goods;

import android.view.View;

import com.dorvevel.dwuliu.util.InputValidator;

/**
 * 接单确认框的“确定”：关闭对话框，按货主的意向价格接单（没有价格或面议时不带报价）。
 */
class AcceptOrderListener implements View.OnClickListener {

	private final NewMyOrderGoodsDetailActivity activity;

	AcceptOrderListener(NewMyOrderGoodsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.orderAcceptDialog.dismiss();
		String carriage = String.valueOf(activity.orderInfo.get("carriage"));
		String carMoney = InputValidator.isNumber(carriage) && Double.parseDouble(carriage) > 0 ? carriage : "";
		activity.submitCarMoney(activity.billNo, carMoney);
	}
}
