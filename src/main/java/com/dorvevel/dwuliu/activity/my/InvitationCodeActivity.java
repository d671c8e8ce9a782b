/*
 * Asks for a customer-manager code, reusing the feedback layout's title, text field and submit
 * button with new text and a phone keypad. While open, a Baidu LocationClient keeps latitude and
 * longitude current, and Submit sends the code with the stored phone number and the latest
 * coordinates. When the reply arrives, the islogin extra decides the next step: from login it goes
 * on to SelIdentifyActivity, otherwise the screen closes.
 */
package com.dorvevel.dwuliu.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class InvitationCodeActivity extends BaseActivity {
	private TextView textview_title;
	private Button button_setting_submit;
	private EditText et_sc;
	/**
	 * Stay 0.0 until the first location fix arrives, and are sent as such if the user submits
	 * before then.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private LinearLayout ll_back;
	private Button btn_hulue;

	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private final String TAG = "InvitationCodeActivity";

	/**
	 * From the islogin extra: true shows the skip button, hides the back control and routes a
	 * reply to SelIdentifyActivity instead of just closing.
	 */
	boolean bLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoqingma);
		EventBus.getDefault().register(this);
		button_setting_submit = (Button) findViewById(R.id.button_setting_submit);
		et_sc = (EditText) findViewById(R.id.editview_feedback);
		textview_title = (TextView) findViewById(R.id.textview_feedback_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		btn_hulue = (Button)findViewById(R.id.btn_hulue);
		bLogin = getIntent().getBooleanExtra("islogin", false);
		if ( bLogin )
		{
			btn_hulue.setVisibility(View.VISIBLE);
			ll_back.setVisibility(View.INVISIBLE);
		}else{
			btn_hulue.setVisibility(View.GONE);
			ll_back.setVisibility(View.VISIBLE);
		}
		textview_title.setText("客户经理代码");
		et_sc.setHint("请输入客户经理代码");
		// Phone input type brings up a numeric keypad for the code.
		et_sc.setInputType(InputType.TYPE_CLASS_PHONE);
		button_setting_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (StringUtil.isBlank(et_sc.getText().toString())) {
					myToast("请先输入客户经理代码");					
				}else{
					Submit();
				}
			}
		});
		
		// The listener is registered before InitLocation starts the client.
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		// High-accuracy mode with addresses and bd09ll coordinates, requesting a fix every 500 ms
		// until onStop stops the client.
		option.setScanSpan(500);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * Submit posts its reply under the fpassword tag, so that is the tag listened for here.
	 */
	@Subscriber(tag = "/openapi2/fpassword/" + "InvitationCodeActivity")
	private void updateServerInfo(Map<String, Object> response) {
		if ( bLogin )
		{
			goToSelIdentify();
		}else{
			finish();
		}
	}
	
	public void Submit() {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams par = new RequestParams();
			par.put("mobileno",
					SharedPreferencesUtil.readPhoneNum(this));
			// The typed code is sent as fmobileno alongside the user's own stored mobileno.
			par.put("fmobileno", et_sc.getText().toString());
			par.put("lat", Double.valueOf(latitude));
			par.put("lng", Double.valueOf(longitude));
			HttpUtilNew.getInstance().fpassword(par, context,
					"/openapi2/fpassword/" + "InvitationCodeActivity");
		}
	}

	@Override
	protected void onStop() {
		// Stops location updates when the screen leaves view; only onCreate starts the client.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onStop();		
	}

	public void back(View v) {
		finish();
	}

	private void goToSelIdentify(){
		Intent intent = new Intent();
		intent.setClass(this,SelIdentifyActivity.class);
		startActivity(intent);
		// Finishing after starting the next screen keeps this one off the back stack.
		finish();
		return;
	}
	public void OnBtnHuLue(View v)
	{
		// Skip handler: moves on without sending any code.
		goToSelIdentify();
	}
	
	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites both fields, so Submit uses whichever fix came last.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
