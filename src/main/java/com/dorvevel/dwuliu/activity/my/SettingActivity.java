/*
 * Settings screen whose rows open the message settings, invitation code and complaints screens,
 * and whose location toggle is kept in step with the server. The toggle starts from the locally
 * saved preference and flips at once on tap. A delayed updateMyLocalPosition call then posts the
 * new value. The preference is saved only when the server accepts, and any failure sets the toggle
 * back. The exit button asks for confirmation, then logs the user out and finishes every activity.
 */
package com.dorvevel.dwuliu.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.AppManager;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.ToolUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.ToastUtil;

import z.ext.wrapper.ZUIThread;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_setmessage;
	private RelativeLayout rl_setting_cleanbuffer;
	private RelativeLayout rl_setting_numb;//邀请码RelativeLayout
	private RelativeLayout rl_setting_complain;
	private RelativeLayout rl_setting_feedback;//意见反馈RelativeLayout
	private RelativeLayout rl_setting_update;
	private Button btn_exit;
	private ToggleButton tbtn_setLocation ;
	private Dialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		initView();
		addListeners();
	}

	private void initView(){
		btn_exit = (Button) findViewById(R.id.button_setting_exit);
		rl_setmessage = (RelativeLayout) findViewById(R.id.rl_setting_setmessage);
		rl_setting_cleanbuffer = (RelativeLayout) findViewById(R.id.rl_setting_cleanbuffer);
		rl_setting_numb = (RelativeLayout) findViewById(R.id.rl_setting_numb);
		rl_setting_complain = (RelativeLayout) findViewById(R.id.rl_setting_complain);
		tbtn_setLocation = (ToggleButton) findViewById(R.id.togglebutton_setting_local_position);
		// The checked state is read when the tap arrives, after the toggle has already flipped. It
		// is captured as final, so the task posted through ZUIThread with a delay argument of 500
		// sends that value.
		tbtn_setLocation.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					final boolean isChecked = tbtn_setLocation.isChecked();
					Logger.e(TAG, "Location onClick:" + isChecked);
					
					ZUIThread.postDelayed(
						new Runnable(){
							@Override
							public void run() {
								updateMyLocalPosition(isChecked);
							}
						}, 500);
				}
			}
		);
		
		// setChecked does not fire the click listener, so restoring the saved state at startup
		// sends no request.
		boolean bret = SharedPreferencesUtil.getSetLocalPosition(this);
		Logger.e(TAG, "getSetLocalPosition:" + bret);
		tbtn_setLocation.setChecked( bret );
	}
	
	/**
	 * isAllow is the state the toggle now shows. Each failure path sets the toggle to !isAllow,
	 * undoing the tap, while success keeps it and saves isAllow. The value is sent as "1" or "0"
	 * under the field name get_position.
	 */
	public void updateMyLocalPosition(final boolean isAllow){
		Logger.e(TAG, "updateMyLocalPosition:" + isAllow );

		// With no network, no request is made and the tap is undone at once.
		if ( !bShowNetWorkOk() ) {
			tbtn_setLocation.setChecked( !isAllow );
			return;
		}
        
		RequestParams params = new RequestParams();
		params.put("fieldsname", "get_position");
		params.put("fieldsvalue", "" + (isAllow ? 1 : 0));
		HttpUtil.post(this, "/openapi2/updateuserinfo/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
				Toast.makeText(SettingActivity.this.getApplicationContext(), R.string.connect_failure,
						Toast.LENGTH_SHORT).show();
				tbtn_setLocation.setChecked( !isAllow );
			}
			
			@Override
			protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return converter.convertStringToMap(rawJsonData);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
				
				// A reply rejected by HttpUtil.isSuccess is handled like a transport failure: a
				// toast, the toggle reverted and the preference unchanged.
				if (HttpUtil.isSuccess(rawJsonResponse, SettingActivity.this, false)) {
					SharedPreferencesUtil.saveSetLocalPosition( SettingActivity.this, isAllow );
				} else {
					Toast.makeText(SettingActivity.this.getApplicationContext(), R.string.connect_failure,
							Toast.LENGTH_SHORT).show();
					tbtn_setLocation.setChecked( !isAllow );
				}
			}
		});
	}
	
	/**
	 * The location toggle is not registered here because initView gives it its own listener.
	 */
	private void addListeners(){
		btn_exit.setOnClickListener(this);
		rl_setmessage.setOnClickListener(this);
		rl_setting_cleanbuffer.setOnClickListener(this);
		rl_setting_numb.setOnClickListener(this);
		rl_setting_complain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_setting_setmessage:
				Intent intentSetMessage = new Intent(this,SettingMessageActivity.class);
				startActivity(intentSetMessage);
				break;
			case R.id.rl_setting_cleanbuffer:
				ToastUtil.showMessage(getApplicationContext(), "清除缓存成功");
				break;
			case R.id.rl_setting_numb:
				Intent intentSetNum = new Intent(this,InvitationCodeActivity.class);
				startActivity(intentSetNum);
				break;
			case R.id.rl_setting_complain:
				Intent intent =new Intent(SettingActivity.this,
						MyComplaintsActivity.class);
				startActivity(intent);
				break;
			case R.id.button_setting_exit:
				exitDialog();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Finishes only this screen, while the exit button ends every activity.
	 */
	public void back(View view) {
		this.finish();
	}
	
	/**
	 * A new dialog is built on each call. Both buttons dismiss the dialog held in the field, and
	 * OK runs exit before dismissing.
	 */
	private void exitDialog() {
		dialog = new Dialog(this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        tv_title.setText("您确定退出第一物流？");
        tv_title.setTextSize(16f);
        btn_cancel.setText("取消");
        btn_ok.setText("确定");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
				dialog.dismiss();
			}
		});
        dialog.show();  
	}
	
	/**
	 * The only stored value removed here is the user ID. Local notifications are cleared, the
	 * JPush alias is reset with no tags, and MyApplication logout runs before all activities are
	 * finished. Name, identity, face URL and location stay as stored.
	 */
	private void exit() {
		SharedPreferencesUtil.delUserID(this); //清空用户ID
		ToolUtil.clearLocalNotification(getApplicationContext());
	    JPushInterface.setAliasAndTags(this, "", null);
	    MyApplication.getInstance().logout(null);
        AppManager.getAppManager().finishAllActivity();
	}
}
