package com.dorvevel.dwuliu.activity.my.fund;

/**
 * 充值结果查询的应答，同 StateQueryCallback，结果显示在 FillBankCardInfo 的对话框里。
 */
class FillBankCardStateQueryCallback extends StateQueryCallback {

	private final FillBankCardInfo activity;

	FillBankCardStateQueryCallback(FillBankCardInfo activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void showMessageDialog(String msg) {
		activity.showMessageDialog(msg);
	}
}
