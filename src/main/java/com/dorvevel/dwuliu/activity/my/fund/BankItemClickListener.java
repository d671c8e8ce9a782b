package com.dorvevel.dwuliu.activity.my.fund;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 选中一家银行：记下它的简称（shortBankName），下单时提交。
 */
class BankItemClickListener implements AdapterView.OnItemClickListener {

	private final FillBankCardInfo activity;

	BankItemClickListener(FillBankCardInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<?, ?> bank = (Map<?, ?>) activity.bankAdapter.getItem(position);
		activity.bankName = String.valueOf(bank.get("shortBankName"));
	}
}
