/*
 * Searches for a user by mobile number and, when one is found, lets the user add them to a car
 * group through MyCarsSelectGroupActivity. The number can arrive prefilled from the "phoneNum"
 * extra. A search hides the keyboard, shows the progress bar and posts the number, and the reply
 * fills the owner, phone and plate lines. car_info_id carries the found user id from the reply to
 * the add button, which stays hidden until a search succeeds.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * 查询;
 * 
 */
public class QueryActivity extends Activity implements View.OnClickListener {
	private EditText mEditInput;
	private ImageButton mSearch;
	private ProgressBar mPB;
	private String keyWords;
	private ImageButton mBackButton;
	private final String mPageName = "QueryActivity";
	private String TAG = "QueryActivity";
	private TextView nameTV, telTV, carNOTV;
	String tempStr = "";
	private Button mAddButton;// 加入通讯录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_mobile_no);
		initViews();
		addListener();
	}

	private void addListener() {
		mSearch.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		mEditInput = (EditText) findViewById(R.id.et_search_edit);
		mSearch = (ImageButton) findViewById(R.id.search_btn);
		mBackButton = (ImageButton) findViewById(R.id.imagebutton_mycar_back);
		mPB = (ProgressBar) findViewById(R.id.groupmanager_progress);
		nameTV = (TextView) findViewById(R.id.nametv);
		telTV = (TextView) findViewById(R.id.teltv);
		carNOTV = (TextView) findViewById(R.id.car_no_tv);
		mAddButton = (Button) findViewById(R.id.button_add_car);
		// Hidden at first, so nothing can be added before a user id is known.
		mAddButton.setVisibility(View.GONE);
		
		String phoneNum = getIntent().getStringExtra("phoneNum");
		mEditInput.setText(phoneNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_mycar_back:
			finish();
			break;
		case R.id.search_btn:
			keyWords = mEditInput.getText().toString();
			// Empty input sends no request and leaves the progress bar hidden.
			if (!TextUtils.isEmpty(keyWords)) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(QueryActivity.this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				mPB.setVisibility(View.VISIBLE);
				queryNumber(keyWords);
				tempStr = keyWords;
			}
			break;
		case R.id.button_add_car:
			goToSelectGroup();
			break;
		default:
			break;
		}
	}

	/**
	 * Id of the last user found. It is reset to empty after a failed search.
	 */
	private String car_info_id = "";

	/**
	 * groupId 0 preselects the default group, and isAddCars switches that screen to its add-car
	 * message. This screen then closes, so going back skips it.
	 */
	private void goToSelectGroup() {
		Intent intent = new Intent(getApplicationContext(),
				MyCarsSelectGroupActivity.class);
		intent.putExtra("carId", car_info_id);
		intent.putExtra("groupId", 0);
		intent.putExtra("isAddCars", true);

		startActivity(intent);
		finish();
	}

	private void generateship() {

	}

	private void queryNumber(String phone) {
		RequestParams params = new RequestParams();
		params.put("search_mobileno", phone);
		ApiClient.post(this, "/openapi2/searchuserlist/", params, new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				// The progress bar is hidden before the status check, so it goes away on both
				// success and failure.
				mPB.setVisibility(View.GONE);
				Map<String, Object> user = response.getData();
				// On failure the server message replaces the owner line, the other lines are
				// cleared and the add button is hidden, so an earlier result cannot be added.
				if (!"0".equals(response.getStatus())) {
					// 没有这个车主：显示原因，不能加入
					car_info_id = "";
					nameTV.setText(response.getMsg());
					telTV.setText("");
					carNOTV.setText("");
					mAddButton.setVisibility(View.GONE);
					return;
				}
				car_info_id = String.valueOf(user.get("userid"));
				// Values are joined by string concatenation, so a field absent from the map prints
				// as "null".
				nameTV.setText("车主：" + user.get("nickname"));
				telTV.setText("手机：" + user.get("mobileno"));
				carNOTV.setText("车牌：" + user.get("platenumber"));
				mAddButton.setVisibility(View.VISIBLE);
			}
		});
	}

	private void share(String tomobileno) {

	}

}
