/*
 * Shows a radar-style scanning screen, waits five seconds, then asks the server for nearby users
 * at the current location and hands the reply to RadarResultActivity. onCreate registers with
 * EventBus before the delayed request is scheduled, so the reply on the tag string given to
 * getRadarUserList can reach updateServerInfo. onDestroy drops the pending Handler callback and
 * unregisters, so a request still waiting on its delay is never sent after the screen is gone.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SerializableMap;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class RadarMainActivity extends BaseActivity {
	protected static final String tag = "RadarMainActivity";

	protected static final int SCAN_LODING = 0x01;
	protected static final int FINSH_SCAN = 0x02;
	private ImageView im_scan;
	private ImageView im_dian;
	private Handler mHandler = null;
	/**
	 * Set only in onDestroy; when true, a delivered reply just closes the screen instead of
	 * opening the results.
	 */
	boolean bClickBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setView();

		slip();
	}

	// Requests the nearby user list once the scan animation has run for a while
	private void slip() {
		// Kept in a field so onDestroy can drop the delayed Runnable if the user leaves within the
		// 5000 ms.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 5000);
	}

	public void setView() {
		setContentView(R.layout.activity_imitate_radar);
		im_scan = (ImageView) findViewById(R.id.im_scan);
		im_dian = (ImageView) findViewById(R.id.im_dian);
		// Spins the sweep image a full turn about its own centre every 2000 ms, forever; the dot
		// image below fades in from transparent over 3000 ms and repeats.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		im_scan.startAnimation(rotateAnimation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
		alphaAnimation.setDuration(3000);
		alphaAnimation.setRepeatCount(RotateAnimation.INFINITE);
		im_dian.startAnimation(alphaAnimation);
	}
	private void getData() {
		RequestParams par = new RequestParams();
		// Coordinates come from the ScreenLockLocation singleton as they stand when the delay
		// expires, boxed as Double for RequestParams.
		par.put("lng", Double.valueOf(ScreenLockLocation.getInstance().getLng()));
		par.put("lat", Double.valueOf(ScreenLockLocation.getInstance().getLat()));
		Logger.e(tag,"getData():" +ScreenLockLocation.getInstance().getLat());
		HttpUtilNew.getInstance().getRadarUserList(par, context,
				"/openapi2/getradaruserlist/RadarMainActivity");
	}
	
	
	@Subscriber(tag = "/openapi2/getradaruserlist/RadarMainActivity")
	private void updateServerInfo(Map<String, Object> response) {
		if ( bClickBack )
		{
			Logger.e(TAG, "bClickBack true");
			finish();
		}else{
			// The reply is both posted on the RadarResultData tag and passed in the Intent; the
			// results screen reads the Intent copy.
			EventBus.getDefault().post(response, "RadarResultData");
			Intent intent = new Intent();
			Bundle bData = new Bundle();  
			// Wrapped in SerializableMap so the Map can travel as a Serializable under jsonData,
			// the key RadarResultActivity reads back.
			SerializableMap tmpmap=new SerializableMap();   
			tmpmap.setMap(response);     
			bData.putSerializable("jsonData", tmpmap); 
			intent.putExtras(bData);
			intent.setClass(this, RadarResultActivity.class);
			startActivity(intent);
			// Finishing here means Back from the results screen skips the scanning screen.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		bClickBack = true;
		HttpUtil.canclePost();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	

	public void back(View v) {
		finish();
	}

}
