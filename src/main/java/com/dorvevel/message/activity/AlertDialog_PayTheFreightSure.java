package com.dorvevel.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.my.fund.PayTheFreightMoneyActivity;
import com.dorvevel.dwuliu.base.BaseActivity;

/**
 * A confirmation screen for paying freight. It shows the payee name, account and amount taken from
 * the launching intent. ok forwards the car user id, amount and bill number to
 * PayTheFreightMoneyActivity and closes this screen; cancel, or any touch the views do not handle,
 * closes it.
 */
public class AlertDialog_PayTheFreightSure extends BaseActivity{

    private Button cancelButton;
    private TextView goodsNameView;

    private TextView startingView;

    private TextView endingView;

    /**
     * These three values are kept from onCreate only so ok can forward them.
     */
    private String payeeMoney;
    private String carUserId;
    private String billNo;

    public void cancel(View view) {  
        finish(); 
    }  
      
    public void ok(View view) {  
    	Intent intent = new Intent(AlertDialog_PayTheFreightSure.this,PayTheFreightMoneyActivity.class);
    	// The extra keys written here must match what PayTheFreightMoneyActivity reads.
    	intent.putExtra("car_userid", carUserId);
    	intent.putExtra("payeeMoney", payeeMoney);
    	intent.putExtra("billNo", billNo);
		startActivity(intent);
		// Finishing here means pressing back from the payment screen skips this confirmation.
		finish();
    }  

    @Override 
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_dialog_paythefreight_sure);
        goodsNameView = (TextView) findViewById(R.id.goodsname_query);
        startingView = (TextView) findViewById(R.id.textview_delivergoods_starting);
        endingView= (TextView) findViewById(R.id.edittext_delivergoods_ending);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        String payeeName = getIntent().getStringExtra("payeeName");
		String payeeAcount = getIntent().getStringExtra("payeeAcount");
		payeeMoney = getIntent().getStringExtra("payeeMoney");
		carUserId = getIntent().getStringExtra("car_userid");
		// Read under "billno" but forwarded under "billNo" in ok.
		billNo = getIntent().getStringExtra("billno");
		goodsNameView.setText(payeeName);
		startingView.setText(payeeAcount);
		// The amount is shown with the currency suffix "元", while the raw string is what ok
		// forwards.
		endingView.setText(payeeMoney+"元");
        
        
    }  
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
      
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches no view consumed, so tapping outside the
        // dialog content dismisses it.
        finish(); 
        return true;  
    }  
}
