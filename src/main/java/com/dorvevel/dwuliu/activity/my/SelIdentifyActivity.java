/*
 * Lets the user enter a name and pick one of four role codes ("car", "bill", "driver",
 * "forwarders"), sends both to the server and, once the server accepts them, stores them locally
 * and opens TipsActivity. Tapping a role row calls chooseMyRole, which records the code in m_role
 * and switches four icons and four selection markers. Saving checks the name, then treats a
 * visible marker as proof that a role is picked, and only then posts m_role. The extras "myrole"
 * and "name" pre-fill the same state. The back key and the back handler never just close the
 * screen: they ask to exit, and confirming logs out and finishes every activity.
 */
package com.dorvevel.dwuliu.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.AppManager;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.ToolUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.ToastUtil;

public class SelIdentifyActivity extends BaseActivity implements View.OnClickListener{

	EditText et_username;
	/**
	 * The four iv_sel_* markers are written by chooseMyRole, which shows one and hides the other
	 * three, and read by bSelIdentify to decide whether a role was picked.
	 */
	ImageView iv_sel_carowner;//车老板
	ImageView iv_sel_huozhu;//货主
	ImageView iv_sel_siji;//司机
	ImageView iv_sel_huodai;//货代
	private ImageView iv_carowners;
	private ImageView iv_huoowners;
	private ImageView iv_deliver;
	private ImageView iv_forwarder;
	private RelativeLayout rl_carowners;
	private RelativeLayout rl_huoowners;
	private RelativeLayout rl_deliver;
	private RelativeLayout rl_forwarder;
	/**
	 * This code is sent as myrole and is set only in chooseMyRole, so it stays null until a
	 * non-blank role arrives from the extras or a tap.
	 */
	private String m_role;
	private Bundle bundle;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_code);
		et_username = (EditText) findViewById(R.id.et_nick);
		iv_sel_carowner = (ImageView) findViewById(R.id.iv_sel_carowners);
		iv_sel_huozhu = (ImageView) findViewById(R.id.iv_sel_huoowners);
		iv_sel_siji = (ImageView) findViewById(R.id.iv_sel_siji);
		iv_sel_huodai = (ImageView) findViewById(R.id.iv_sel_huodai);
		iv_carowners = (ImageView) findViewById(R.id.iv_carowners);
		iv_huoowners = (ImageView) findViewById(R.id.iv_huoowners);
		iv_deliver = (ImageView) findViewById(R.id.iv_siji);
		iv_forwarder = (ImageView) findViewById(R.id.iv_huodai);
		rl_carowners = (RelativeLayout) findViewById(R.id.rl_carowners);
		rl_huoowners = (RelativeLayout) findViewById(R.id.rl_huoowners);
		rl_deliver = (RelativeLayout) findViewById(R.id.rl_siji);
		rl_forwarder = (RelativeLayout) findViewById(R.id.rl_huodai);
		rl_carowners.setOnClickListener(this);
		rl_huoowners.setOnClickListener(this);
		rl_deliver.setOnClickListener(this);
		rl_forwarder.setOnClickListener(this);
		
		bundle = getIntent().getExtras();
		if (bundle != null) {
			// String.valueOf turns a missing extra into the text "null". A missing name therefore
			// appears literally in the field, and a missing role reaches chooseMyRole as a code
			// that matches none of the four.
			this.chooseMyRole(String.valueOf(bundle.getString("myrole")));
			this.et_username.setText(String.valueOf(bundle.getString("name")));
		}
	}
	
	/**
	 * Returns true when any marker is shown and false when none is; a false result makes saving
	 * stop with the choose-identity toast. Markers are tested in the order iv_sel_carowner,
	 * iv_sel_huozhu, iv_sel_siji, iv_sel_huodai. The first one shown stays visible and the other
	 * three are hidden, so a true result leaves exactly one marker visible.
	 */
	private boolean bSelIdentify(){
		boolean ret = true;
		
		if(this.iv_sel_carowner.isShown()){
			iv_sel_carowner.setVisibility(View.VISIBLE);
			iv_sel_siji.setVisibility(View.INVISIBLE);
			iv_sel_huodai.setVisibility(View.INVISIBLE);
			iv_sel_huozhu.setVisibility(View.INVISIBLE);
		}
		else if(this.iv_sel_huozhu.isShown()){
			iv_sel_huozhu.setVisibility(View.VISIBLE);
			iv_sel_carowner.setVisibility(View.INVISIBLE);
			iv_sel_siji.setVisibility(View.INVISIBLE);
			iv_sel_huodai.setVisibility(View.INVISIBLE);
		}
		else if(iv_sel_siji.isShown()){
			iv_sel_siji.setVisibility(View.VISIBLE);
			iv_sel_huozhu.setVisibility(View.INVISIBLE);
			iv_sel_carowner.setVisibility(View.INVISIBLE);
			iv_sel_huodai.setVisibility(View.INVISIBLE);
		}
		else if(iv_sel_huodai.isShown()){
			iv_sel_huodai.setVisibility(View.VISIBLE);
			iv_sel_huozhu.setVisibility(View.INVISIBLE);
			iv_sel_carowner.setVisibility(View.INVISIBLE);
			iv_sel_siji.setVisibility(View.INVISIBLE);
		}
		else{
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Checks run in a fixed order: name, then role, then network. The method stops at the first
	 * check that fails, so no request is sent without a non-blank name and a visible marker.
	 */
	public void saveUserNameIdentify(){
		
		if ( StringUtil.isBlank(et_username.getText().toString()) ) {
			ToastUtil.showMessage(getApplicationContext(), "姓名不能为空");
			return;
		}
		
		if (!this.bSelIdentify()) {
			ToastUtil.showMessage(getApplicationContext(), "请选择身份");
			return;
		}
		
		if ( bShowNetWorkOk() ) {
			
			// Both onFailure and onSuccess dismiss this loading dialog before doing anything else,
			// so every completed request clears it.
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("myrole", m_role);
			params.put("name", et_username.getText().toString());
			HttpUtil.post(this, "/openapi2/login_updateuserinfo/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
					
					DialogLoading.getInstance().dimissLoading();
					Toast.makeText(SelIdentifyActivity.this.getApplicationContext(), R.string.connect_failure,
							Toast.LENGTH_SHORT).show();
				}
				
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					
					// The inherited converter parses the raw body into a map, and the handler
					// passes that map on to onSuccess or onFailure.
					return converter.convertStringToMap(rawJsonData);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					
					DialogLoading.getInstance().dimissLoading();
					// An HTTP success can still be rejected by HttpUtil.isSuccess. That case gets
					// the same connection-failure toast as a transport failure and stores nothing.
					if (HttpUtil.isSuccess(rawJsonResponse, SelIdentifyActivity.this, false)) {
						
						// Local copies are written only after the server accepts. The identity is
						// stored as StringUtil.getMyrole(m_role), not as the raw code that was
						// sent.
						SharedPreferencesUtil.saveMyUserName(getApplicationContext(), et_username.getText().toString());
						SharedPreferencesUtil.saveMyUserIdentity(getApplicationContext(), StringUtil.getMyrole(m_role));
						gotoTips();
					}
					else {
						Toast.makeText(SelIdentifyActivity.this.getApplicationContext(), R.string.connect_failure,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * This has the public (View) signature that a layout onClick handler needs, and it opens the
	 * exit confirmation instead of finishing the screen.
	 */
	public void back(View view) {
		exitApp(); 
	}
	
	private void exitApp() {
		exitDialog();
	}
	
	private void exitDialog() {
		// A new dialog is built on each call and kept in the field that the button listeners
		// dismiss.
		dialog = new Dialog(this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        tv_title.setText("您确定退出程序？");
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
				// Confirming runs the full logout and then dismisses the dialog; cancelling only
				// dismisses it.
				exit();
				dialog.dismiss();
			}
		});
        dialog.show();  
	}
	
	/**
	 * Overwrites the stored face URL, identity, name and location with empty strings and deletes
	 * the user ID. It then clears local notifications, resets the JPush alias with no tags and
	 * logs out through MyApplication. Finishing every AppManager activity comes last.
	 */
	private void exit() {
        SharedPreferencesUtil.saveMyFaceUrl(this, ""); //头像为空
        SharedPreferencesUtil.saveMyUserIdentity(this, "");//身份为空
        SharedPreferencesUtil.saveMyUserName(this, "");//名字为空
        SharedPreferencesUtil.saveMyUserLocation(this, "");
        SharedPreferencesUtil.delUserID(this); //清空用户ID
        ToolUtil.clearLocalNotification(getApplicationContext());
        JPushInterface.setAliasAndTags(this, "", null);
        MyApplication.getInstance().logout(null);
        AppManager.getAppManager().finishAllActivity();
	}
	
	private void gotoTips() {
		Intent intent = new Intent(SelIdentifyActivity.this,TipsActivity.class);
		startActivity(intent);
		// finish removes this screen, so returning from TipsActivity does not land here again.
		finish();
	}

	public void onClickSave(View view) {
		Logger.e(TAG, "onClickSave");
		this.saveUserNameIdentify();
	}
	
	//返回键弹出退出确认框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish never runs and the exit
		// dialog appears instead. All other keys fall through to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Each row maps to a fixed role code. These strings must match the ones chooseMyRole
		// compares, or a tap stores a code that changes no view.
		switch(v.getId()){
		case R.id.rl_carowners://车老板
			this.chooseMyRole("car");
			break;
		case R.id.rl_huoowners://货主
			this.chooseMyRole("bill");
			break;
		case R.id.rl_siji://司机
			this.chooseMyRole("driver");
			break;
		case R.id.rl_huodai://货代
			this.chooseMyRole("forwarders");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Blank input is ignored and leaves the previous role and views as they were. A non-blank code
	 * is stored in m_role first. For a known code, its icon gets the highlighted drawable, the
	 * other three icons get normal drawables, and only its marker stays visible. For example,
	 * "driver" sets iv_deliver to deliver_img and shows only iv_sel_siji. An unknown non-blank
	 * code is still stored but changes no view.
	 */
	private void chooseMyRole(String _role){
		if(!StringUtil.isBlank(_role)){
			m_role = _role;
			//根据身份设置相应的图标
			if(_role.equals("car")){
				iv_carowners.setImageResource(R.drawable.owners_img);
				iv_huoowners.setImageResource(R.drawable.shipper_normal_img);
				iv_deliver.setImageResource(R.drawable.deliver_normal_img);
				iv_forwarder.setImageResource(R.drawable.forwarder_normal_img);
				
				iv_sel_carowner.setVisibility(View.VISIBLE);
				iv_sel_huozhu.setVisibility(View.INVISIBLE);
				iv_sel_siji.setVisibility(View.INVISIBLE);
				iv_sel_huodai.setVisibility(View.INVISIBLE);
			}else if(_role.equals("bill")){
				iv_huoowners.setImageResource(R.drawable.shipper_img);
				iv_carowners.setImageResource(R.drawable.owners_normal_img);
				iv_deliver.setImageResource(R.drawable.deliver_normal_img);
				iv_forwarder.setImageResource(R.drawable.forwarder_normal_img);
				iv_sel_carowner.setVisibility(View.INVISIBLE);
				iv_sel_huozhu.setVisibility(View.VISIBLE);
				iv_sel_siji.setVisibility(View.INVISIBLE);
				iv_sel_huodai.setVisibility(View.INVISIBLE);
			}else if(_role.equals("driver")){
				iv_deliver.setImageResource(R.drawable.deliver_img);
				iv_huoowners.setImageResource(R.drawable.shipper_normal_img);
				iv_carowners.setImageResource(R.drawable.owners_normal_img);
				iv_forwarder.setImageResource(R.drawable.forwarder_normal_img);
				iv_sel_carowner.setVisibility(View.INVISIBLE);
				iv_sel_huozhu.setVisibility(View.INVISIBLE);
				iv_sel_siji.setVisibility(View.VISIBLE);
				iv_sel_huodai.setVisibility(View.INVISIBLE);
			}else if(_role.equals("forwarders")){
				iv_forwarder.setImageResource(R.drawable.forwarder_img);
				iv_huoowners.setImageResource(R.drawable.shipper_normal_img);
				iv_carowners.setImageResource(R.drawable.owners_normal_img);
				iv_deliver.setImageResource(R.drawable.deliver_normal_img);
				iv_sel_carowner.setVisibility(View.INVISIBLE);
				iv_sel_huozhu.setVisibility(View.INVISIBLE);
				iv_sel_siji.setVisibility(View.INVISIBLE);
				iv_sel_huodai.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
}
