/*
 * Shows the payee from the launching intent and lets the user enter a freight amount. Once the
 * amount passes validation, it opens AlertDialog_PayTheFreightSure with that amount. onCreate
 * registers with the default EventBus and sets the static instance before reading the extras and
 * filling the views; onDestroy unregisters. The amount field is prefilled from shipping_charge
 * when that extra is present.
 */
package com.dorvevel.dwuliu.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.util.InputValidator;
import com.dorvevel.message.activity.AlertDialog_PayTheFreightSure;

import org.simple.eventbus.EventBus;

/**
 * 支付车队运费
 */
public class PayTheFreightActivity extends BaseActivity implements View.OnClickListener {

	private EditText moneyEdit;
	private Button publishButton;
	private TextView payeeAccountView;
	private TextView payeeNameView;
	private String payeeName;
	private String payeeAccount;
	private String carUserId;
	private String shippingCharge;
	private String billNo;

	/**
	 * Points at the most recently created instance, assigned in onCreate.
	 */
	public static PayTheFreightActivity instance;

	private void readIntentExtras() {
		payeeName = this.getIntent().getStringExtra("payeeName");
		// The extra key is spelled payeeAcount, and the same key is used when forwarding to the
		// confirm screen.
		payeeAccount = this.getIntent().getStringExtra("payeeAcount");
		carUserId = this.getIntent().getStringExtra("car_userid");
		shippingCharge = this.getIntent().getStringExtra("shipping_charge");
		billNo = this.getIntent().getStringExtra("billno");
	}

	private void initViews() {
		payeeNameView = (TextView) this.findViewById(R.id.goodsname_query);
		if (!InputValidator.isEmpty(payeeName))
			payeeNameView.setText(payeeName);
		payeeAccountView = (TextView) this.findViewById(R.id.textview_delivergoods_starting);
		if (!InputValidator.isEmpty(payeeAccount))
			payeeAccountView.setText(payeeAccount);
		moneyEdit = (EditText) this.findViewById(R.id.edittext_delivergoods_ending);
		publishButton = (Button) this.findViewById(R.id.button_delivergoods_publish);
		publishButton.setOnClickListener(this);
		if (!InputValidator.isEmpty(shippingCharge)) {
			moneyEdit.setText(shippingCharge);
			// Puts the cursor after the prefilled amount, for example at 3 for "150".
			moneyEdit.setSelection(shippingCharge.length(), shippingCharge.length());
		}

	}

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view == publishButton) {
			String m = moneyEdit.getText().toString();
			// Checks run in order: empty, then numeric, then isValidAmount; each failure shows a
			// toast and stops.
			if (InputValidator.isEmpty(m)) {
				org.dwuliu.utils.ToastUtil.showMessage(this.getApplicationContext(), "请先输入运费金额");
			} else if (!InputValidator.isNumeric(m)) {
				org.dwuliu.utils.ToastUtil.showMessage(this.getApplicationContext(), "请先输入正确的金额");
			} else if (!InputValidator.isValidAmount(m)) {
				org.dwuliu.utils.ToastUtil.showMessage(this.getApplicationContext(), "请先输入正确的金额");
			} else {
				Double money = Double.parseDouble(m);
				// Accepted range is 0.01 to 100000 inclusive: 0.005 is too small, 100000 passes,
				// and 100000.01 is rejected.
				if (money < 0.01) {
					org.dwuliu.utils.ToastUtil.showMessage(this.getApplicationContext(), "金额不能小于0.01元");
				} else if (money > 100000) {
					org.dwuliu.utils.ToastUtil.showMessage(this.getApplicationContext(), "金额不能大于10万元");
				} else {
					Intent intent = new Intent(this, AlertDialog_PayTheFreightSure.class);
					this
							.startActivityForResult(
									intent.putExtra("payeeName", payeeName).putExtra("payeeAcount", payeeAccount).putExtra("payeeMoney", m).putExtra(
											"car_userid", carUserId).putExtra("billno", billNo), 1000);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_paythefreight);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		instance =this;
		readIntentExtras();
		initViews();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
