/*
 * Entry page that gathers the ways to add friends. The search bar and row open AddFriendsActivity,
 * the scan row opens CaptureActivity, the radar row opens RadarMainActivity, and the profile row
 * shows the user's own QR code in MyselfQRCodeDialog. addContact opens AddTelContactsActivity
 * directly unless the stored contact-access flag is "否". In that case a confirm dialog asks first,
 * and choosing allow stores "是", so later taps skip the dialog. The page also shows the user's own
 * account number and avatar from SharedPreferences.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.MyselfQRCodeDialog;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 添加好友页面1
 * 
 *
 */
public class AddFriendsOneActivity extends BaseActivity implements View.OnClickListener {

	private TextView query_tv;
	private RelativeLayout relativelayout_addfriend_capture;
	private RelativeLayout relativelayout_addfriend_radar;
	private LinearLayout add_ll;
	/**
	 * Kept as a field so onClick can dismiss the confirm dialog that notifyDialog creates.
	 */
	private Dialog dialog;
	private TextView mycount_tv;
	private ImageView qrCode;
	private RelativeLayout mySelfData;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageView iv_leida1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached, EXIF-aware options with the default avatar for an empty URL; they are also
		// passed to the QR code dialog.
		options = new DisplayImageOptions.Builder()

        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .showImageForEmptyUri(R.drawable.default_avatar)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        
        .build();
		setContentView(R.layout.activity_addfriendsone);
		add_ll=(LinearLayout) findViewById(R.id.add_ll);
		relativelayout_addfriend_radar = (RelativeLayout) findViewById(R.id.relativelayout_addfriend_radar);
		relativelayout_addfriend_capture = (RelativeLayout) findViewById(R.id.relativelayout_addfriend_capture);
		// Used only as a clickable search entry that opens AddFriendsActivity; nothing is typed
		// into it here.
		query_tv = (AutoCompleteTextView) findViewById(R.id.query_tv);
		
		mycount_tv=(TextView)findViewById(R.id.mycount_tv);
		// The saved phone number is shown as the user's account.
		mycount_tv.setText("我的账号："+SharedPreferencesUtil.readPhoneNum(getApplicationContext()));
		
		add_ll.setOnClickListener(this);
		query_tv.setOnClickListener(this);
		relativelayout_addfriend_capture.setOnClickListener(this);
		relativelayout_addfriend_radar.setOnClickListener(this);
		
		qrCode=(ImageView) findViewById(R.id.iv_QRCode);
		mySelfData=(RelativeLayout) findViewById(R.id.mySelfData);
		mySelfData.setOnClickListener(this);
		iv_leida1=(ImageView) findViewById(R.id.iv_leida1);
		// Loads the user's own avatar from the saved face URL.
		imageLoader.displayImage(SharedPreferencesUtil.getMyFaceUrl(getApplicationContext()),iv_leida1 , options);
		
		
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	public void addContact(View v) {
		// Only the stored value "否" triggers the confirm dialog; any other stored value goes
		// straight to the contacts page.
		if(SharedPreferencesUtil.getPhoneNumberPermisstion(context).equals("否")){
			notifyDialog();
		}else{
			startActivity(new Intent(this, AddTelContactsActivity.class));
		}
		
	}
	/**
	 * 通知dialog
	 *
	 */
	private void notifyDialog() {
		// The dialog's buttons share this activity's onClick, which handles them through their
		// btn_ok and btn_cancel ids.
		dialog = new Dialog(AddFriendsOneActivity.this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title=(TextView) dialog.findViewById(R.id.title);
		Button btn_cancel=(Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok=(Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("是否允许访问手机通讯录");
		btn_cancel.setText("不允许");
		btn_ok.setText("允许");
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v){
		// Each branch tests a different view id, so one click runs at most one of these
		// independent ifs.
		if(v.getId() == R.id.add_ll||v.getId() == R.id.query_tv){
			startActivity(new Intent(this, AddFriendsActivity.class));
		}
		if (v.getId() == R.id.relativelayout_addfriend_capture){//调用扫描
            Intent addfriend_capture = new Intent(this,CaptureActivity.class);
            startActivity(addfriend_capture);
		}
		if (v.getId() == R.id.relativelayout_addfriend_radar){//雷达
            Intent addfriend_radar = new Intent(this,RadarMainActivity.class);
            startActivity(addfriend_radar);
		}
		if(v.getId()==R.id.btn_ok){
			dialog.dismiss();
			// Stores the permission before opening the contacts page, so the next addContact call
			// skips the dialog.
			SharedPreferencesUtil.savePhoneNumberPermisstion(context,"是");
			startActivity(new Intent(this, AddTelContactsActivity.class));
		}
		if(v.getId()==R.id.btn_cancel){
			dialog.dismiss();
		}
		if(v.getId() == R.id.mySelfData){
			// This local dialog shadows the field, so the field keeps pointing at the permission
			// dialog; the shared loader and options are passed so the dialog can draw the avatar.
			MyselfQRCodeDialog dialog = new MyselfQRCodeDialog(this,imageLoader,options);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
}
