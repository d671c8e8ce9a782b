/*
 * Shows the current located position and the saved city, and lets the user pick a new city.
 * Tapping the area row opens SearchCityActivity with select_flag 1 under request code 4, and the
 * chosen city comes back through onActivityResult to updateMyPosition. updateMyPosition posts the
 * city to the server as the position field. Only when the server confirms does it update the label
 * and the stored location, so the screen and the preferences stay in step with the server. A
 * failed or rejected request shows a toast and leaves both unchanged.
 */
package com.dorvevel.dwuliu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

public class SelectedPositionActivity extends BaseActivity {
	private TextView currentPosition;
	private TextView selectCity;
	private RelativeLayout rl_seleposi_allarea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_position);
		currentPosition = (TextView) findViewById(R.id.tv_seleposi_positoin);
		currentPosition.setText(ScreenLockLocation.getInstance().getLocalPosition());
		selectCity = (TextView) findViewById(R.id.tv_seleposi_city);
		selectCity.setText(SharedPreferencesUtil.getMyUserLocation(getApplicationContext()));
		rl_seleposi_allarea = (RelativeLayout) findViewById(R.id.rl_seleposi_allarea);
		rl_seleposi_allarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchCityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("select_flag", 1);
				intent.putExtras(bundle);
				// Request code 4 must match the check in onActivityResult, so changing one means
				// changing both.
				startActivityForResult(intent, 4);

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a code other than RESULT_OK, and nothing is updated.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 4) {
				// The picked city comes back in the "result" extra set by the search screen.
				final String result = data.getStringExtra("result");
				updateMyPosition(result);
			}
		}
	}

	public void updateMyPosition(final String position) {
		// When bShowNetWorkOk returns false, no request is sent and no dialog is shown.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("fieldsname", "position");
			params.put("fieldsvalue", position);
			HttpUtil.post(this, "/openapi2/updateuserinfo/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					// Turns the raw body into a map with converter; the handler passes that map on
					// to onSuccess or onFailure.
					return converter.convertStringToMap(rawJsonData);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					// An HTTP success alone is not enough: HttpUtil.isSuccess must also accept the
					// response body before anything is saved.
					if(HttpUtil.isSuccess(rawJsonResponse, SelectedPositionActivity.this, false))//成功
					{
						SelectedPositionActivity.this.selectCity.setText(position);
						SharedPreferencesUtil.saveMyUserLocation(getApplicationContext(), position);
					}
					else{
						Toast.makeText(getApplicationContext(), R.string.connect_failure, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
					// The dialog is dismissed on both paths, so it never stays up after the
					// request ends.
					DialogLoading.getInstance().dimissLoading();
					Toast.makeText(getApplicationContext(), R.string.connect_failure, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
}
