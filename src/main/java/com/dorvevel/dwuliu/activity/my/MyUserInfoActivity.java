/*
 * Shows and edits the signed-in user's profile: avatar, nickname, region, sex and role, plus a
 * QR-code card. Displayed values are read from SharedPreferencesUtil in initData, which runs at
 * creation and again whenever a launched editor activity returns. Sex and role are picked in
 * custom AlertDialogs that post one field to the server and, only when HttpUtil.isSuccess accepts
 * the reply, update both the label and the stored preference. Avatar changes start with the
 * inherited showWnd, and the overridden upload callbacks at the end refresh the image. initView
 * must run before initData, since initData writes into the views initView looks up.
 */
package com.dorvevel.dwuliu.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.SelectedPositionActivity;
import com.dorvevel.dwuliu.base.BasePhotoTempActivity;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.dialog.MyselfQRCodeDialog;
import com.dorvevel.dwuliu.http.XUtilsFileEx;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.FileUtils;
import org.dwuliu.utils.ToastUtil;

@SuppressLint("SdCardPath")
public class MyUserInfoActivity extends BasePhotoTempActivity {
	private RelativeLayout re_avatar;// 头像
	private RelativeLayout re_name;// 用户昵称
	private RelativeLayout re_sex;// 性别
	private RelativeLayout re_region;// 所在地区
	private RelativeLayout re_identity;// 身份
	private ImageView iv_avatar;
	private TextView tv_name;
	private TextView tv_sex;
	/**
	 * Despite its name, this label shows the stored role (identity), both in initData and after
	 * updateMyIdentity succeeds.
	 */
	private TextView tv_sign;
	private TextView tv_region;
	private RelativeLayout re_rqCode;// 二维码名片

	String TAG = "MyUserInfoActivity";

	/**
	 * Shared singleton loader; the same instance is also handed to the QR-code dialog.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Turns raw JSON reply text into a map in the parseResponse of both HTTP handlers below.
	 */
	protected MessageConverter converter = new JsonMessageConverter();

	private ImageView iv_QRcode;

	/**
	 * Used as the request code for both the nickname and the region editor; onActivityResult never
	 * checks it, so either return triggers the same refresh.
	 */
	private static final int UPDATE_NICK = 5;// 标检修改昵称

	/**
	 * Built once in onCreate and reused for the avatar here and in the QR-code dialog.
	 */
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		// Must be built before initData, which passes it to displayImage; an empty face URL falls
		// back to default_avatar, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Order matters: initData writes into views that only exist after initView has looked them
		// up.
		initView();
		initData();
	}

	/**
	 * Copies five stored values into the views; because it rereads preferences each time, whatever
	 * an editor screen saved appears after it returns.
	 */
	private void initData() {
		imageLoader.displayImage(
				SharedPreferencesUtil.getMyFaceUrl(getApplicationContext()),
				iv_avatar, options);
		tv_name.setText(SharedPreferencesUtil
				.getMyUserName(getApplicationContext()));
		tv_region.setText(SharedPreferencesUtil
				.getMyUserLocation(getApplicationContext()));
		tv_sex.setText(SharedPreferencesUtil
				.getMyUserSex(getApplicationContext()));
		tv_sign.setText(SharedPreferencesUtil
				.getMyUserIdentity(getApplicationContext()));

	}

	/**
	 * 初始化控件
	 */

	private void initView() {
		// Each cast requires the layout to declare these ids as RelativeLayouts, otherwise a
		// ClassCastException is thrown at startup.
		re_avatar = (RelativeLayout) findViewById(R.id.re_avatar);
		re_name = (RelativeLayout) findViewById(R.id.re_name);
		re_sex = (RelativeLayout) findViewById(R.id.re_sex);
		re_region = (RelativeLayout) findViewById(R.id.re_region);
		re_rqCode = (RelativeLayout) findViewById(R.id.re_rqCode);
		re_identity = (RelativeLayout) findViewById(R.id.re_identity);
		// A separate MyListener per row is harmless because the listener holds no state and
		// dispatches purely on the clicked view's id.
		re_avatar.setOnClickListener(new MyListener());
		re_name.setOnClickListener(new MyListener());
		re_sex.setOnClickListener(new MyListener());
		re_region.setOnClickListener(new MyListener());
		re_rqCode.setOnClickListener(new MyListener());
		re_identity.setOnClickListener(new MyListener());

		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);// 头像
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_region = (TextView) findViewById(R.id.tv_region);
		iv_QRcode = (ImageView) findViewById(R.id.iv_myinfo_QRCode);
	}

	/**
	 * 编辑信息的监听事件
	 */

	class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on the id of the row that was tapped; ids not listed fall through to
			// default and do nothing.
			switch (v.getId()) {
			// 头像
			case R.id.re_avatar:
				System.out.println("android.os.Build.MODEL====" + Build.MODEL);
				// The new avatar is not applied here; it is applied later in the onSuccess upload
				// callback through updateAvatar.
				showWnd(iv_avatar, iv_avatar, "face", true);
				break;
			case R.id.re_name:// 姓名
				// No result data is read back; the nickname label changes only through what
				// initData finds in preferences on return.
				startActivityForResult(new Intent(MyUserInfoActivity.this,
						UpdateNickActivity.class), UPDATE_NICK);
				break;
			case R.id.re_region:// 所在地区
				startActivityForResult(new Intent(MyUserInfoActivity.this,
						SelectedPositionActivity.class), UPDATE_NICK);
				break;

			case R.id.re_sex:// 性别
				showSexDialog();
				break;
			case R.id.re_rqCode:
				// A fresh dialog is built on every tap, sharing this activity's ImageLoader and
				// display options.
				MyselfQRCodeDialog dialog = new MyselfQRCodeDialog(
						MyUserInfoActivity.this, imageLoader, options);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case R.id.re_identity:// 身份
				showIdentifyDlg_status();
				break;
			default:
				break;

			}
		}

	}

	/**
	 * 显示性别对话框
	 */
	private void showSexDialog() {
		// show() comes first because AlertDialog installs its own content when shown, which would
		// replace a layout set on the window earlier.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.alertdialog);
		TextView tv_content1 = (TextView) window
				.findViewById(R.id.tv_content1);
		TextView tv_content2 = (TextView) window
				.findViewById(R.id.tv_content2);
		TextView tv_content3 = (TextView) window
				.findViewById(R.id.tv_content3);
		RelativeLayout ll_content2 = (RelativeLayout) window
				.findViewById(R.id.ll_content2);
		RelativeLayout ll_content3 = (RelativeLayout) window
				.findViewById(R.id.ll_content3);
		ImageView iv_iamge2 = (ImageView) window
				.findViewById(R.id.iv_content_selected2);
		ImageView iv_iamge3 = (ImageView) window
				.findViewById(R.id.iv_content_selected3);
		// Any stored value other than "男", including an empty one, ticks the second option "女".
		if (SharedPreferencesUtil.getMyUserSex(getApplicationContext()).equals(
				"男")) {
			iv_iamge2.setVisibility(View.VISIBLE);
			iv_iamge3.setVisibility(View.INVISIBLE);
		} else {
			iv_iamge3.setVisibility(View.VISIBLE);
			iv_iamge2.setVisibility(View.INVISIBLE);
		}
		tv_content1.setText("性别");
		tv_content2.setText("男");
		ll_content2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes at once without waiting for the reply; the label changes only
				// if the server later reports success.
				updateSex("男");
				dlg.cancel();
			}
		});

		tv_content3.setText("女");

		ll_content3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSex("女");
				dlg.cancel();
			}
		});

	}

	/**
	 * 选择身份Dialog
	 */
	public void showIdentifyDlg_status() {
		// Same show-then-setContentView order as the sex dialog, for the same reason.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialogstatus);// 设置布局
		// 初始化控件------------------------------------
		RelativeLayout ll_owners = (RelativeLayout) window
				.findViewById(R.id.ll_owners);
		RelativeLayout ll_shipper = (RelativeLayout) window
				.findViewById(R.id.ll_shipper);
		RelativeLayout ll_driver = (RelativeLayout) window
				.findViewById(R.id.ll_driver);
		RelativeLayout ll_forwarder = (RelativeLayout) window
				.findViewById(R.id.ll_forwarder);
		ImageView iv_image1 = (ImageView) window.findViewById(R.id.image1);// 车主
		ImageView iv_image2 = (ImageView) window.findViewById(R.id.image2);// 货主
		ImageView iv_image3 = (ImageView) window.findViewById(R.id.image3);// 司机
		ImageView iv_image4 = (ImageView) window.findViewById(R.id.image4);// 运输商
		ImageView iv_iamge1 = (ImageView) window
				.findViewById(R.id.image_selected1);// 车主
		ImageView iv_iamge2 = (ImageView) window
				.findViewById(R.id.image_selected2);// 货主
		ImageView iv_iamge3 = (ImageView) window
				.findViewById(R.id.image_selected3);// 司机
		ImageView iv_iamge4 = (ImageView) window
				.findViewById(R.id.image_selected4);// 运输商

		// The stored value is the display text saved by updateMyIdentity; anything other than the
		// first three texts, including empty, falls to the last branch and ticks 运输商.
		if (SharedPreferencesUtil.getMyUserIdentity(getApplicationContext())
				.equals("车主")) {
			iv_iamge1.setVisibility(View.VISIBLE);
			iv_iamge2.setVisibility(View.INVISIBLE);
			iv_iamge3.setVisibility(View.INVISIBLE);
			iv_iamge4.setVisibility(View.INVISIBLE);
		} else if (SharedPreferencesUtil
				.getMyUserIdentity(getApplicationContext()).equals("货主")) {
			iv_iamge1.setVisibility(View.INVISIBLE);
			iv_iamge2.setVisibility(View.VISIBLE);
			iv_iamge3.setVisibility(View.INVISIBLE);
			iv_iamge4.setVisibility(View.INVISIBLE);
		} else if (SharedPreferencesUtil
				.getMyUserIdentity(getApplicationContext()).equals("司机")) {
			iv_iamge1.setVisibility(View.INVISIBLE);
			iv_iamge2.setVisibility(View.INVISIBLE);
			iv_iamge3.setVisibility(View.VISIBLE);
			iv_iamge4.setVisibility(View.INVISIBLE);
		} else {
			iv_iamge1.setVisibility(View.INVISIBLE);
			iv_iamge2.setVisibility(View.INVISIBLE);
			iv_iamge3.setVisibility(View.INVISIBLE);
			iv_iamge4.setVisibility(View.VISIBLE);
		}
		// 设置监听================================
		ll_owners.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row closes the dialog and sends the server code for its role: car, bill,
				// driver or forwarders.
				dlg.dismiss();
				updateMyIdentity("car");
			}
		});
		ll_shipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				updateMyIdentity("bill");
			}
		});
		ll_driver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				updateMyIdentity("driver");
			}
		});
		ll_forwarder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				updateMyIdentity("forwarders");
			}
		});

	}

	/**
	 * 从其他页面返回后，刷新显示
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither requestCode nor resultCode is checked, so even a cancelled editor leads to a
		// full reread of the stored profile.
		super.onActivityResult(requestCode, resultCode, data);
		Logger.e(TAG, "onActivityResult");

		initData();

	}

	/**
	 * Its public signature with a View argument is the one an XML android:onClick attribute needs.
	 */
	public void back(View view) {
		this.finish();
	}

	/**
	 * 性别上传
	 * 
	 * @param sexnum
	 */
	@SuppressWarnings("unchecked")
	public void updateSex(final String sexnum) {
		// Raw type paired with the unchecked suppression on the method so the generic handler can
		// be assigned.
		@SuppressWarnings("rawtypes")
		BaseJsonHttpResponseHandler handler;

		// Without network the method returns before any loading dialog is shown, so nothing needs
		// dismissing.
		if (bShowNetWorkOk() == false)
			return;

		// Every path through the handler below dismisses this loading dialog first, on failure and
		// on success alike.
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// The generic update endpoint takes a field name and value; the value sent is the display
		// text itself, so "男" is both sent and stored.
		params.put("fieldsname", "sex");
		params.put("fieldsvalue", sexnum);

		handler = new BaseJsonHttpResponseHandler<Map<String, Object>>() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Map<String, Object> errorResponse) {
				DialogLoading.getInstance().dimissLoading();
				Toast.makeText(getApplicationContext(),
						R.string.connect_failure, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Map<String, Object> response) {
				DialogLoading.getInstance().dimissLoading();
				// Success is judged from the body, not the HTTP status: a 2xx reply that
				// isHttpUtil rejects still shows the connect_failure toast and leaves label and
				// preference unchanged.
				if (HttpUtil.isSuccess(rawJsonResponse, MyUserInfoActivity.this,
						false)) {
					tv_sex.setText(sexnum);
					// 保存数据
					SharedPreferencesUtil
							.saveMyUserSex(getApplicationContext(), sexnum);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.connect_failure, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected Map<String, Object> parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Called for both success and failure bodies; isFailure is not consulted, so both
				// go through the same converter.
				return converter.convertStringToMap(rawJsonData);
			}
		};
		HttpUtil.post(MyUserInfoActivity.this, "/openapi2/updateuserinfo/",
				params, handler);

	}

	/**
	 * 上传身份信息
	 * 
	 * @param strRole
	 *            车：car 货:bill driver:司机 forwarders:运输商
	 */
	@SuppressWarnings("unchecked")
	public void updateMyIdentity(final String strRole) {
		@SuppressWarnings("rawtypes")
		BaseJsonHttpResponseHandler handler;

		if (bShowNetWorkOk() == false)
			return;

		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// Only the role code is sent; the display text is derived locally after success.
		params.put("myrole", strRole);

		handler = new BaseJsonHttpResponseHandler<Map<String, Object>>() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Map<String, Object> errorResponse) {
				DialogLoading.getInstance().dimissLoading();
				Toast.makeText(getApplicationContext(),
						R.string.connect_failure, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Map<String, Object> response) {
				DialogLoading.getInstance().dimissLoading();
				if (HttpUtil.isSuccess(rawJsonResponse, MyUserInfoActivity.this,
						false)) {
					// The code is mapped to display text and that text, not the code, is stored,
					// which is what showIdentifyDlg_status compares against.
					String myroleStr = StringUtil.getMyrole(strRole);
					tv_sign.setText(myroleStr);

					// 保存数据
					SharedPreferencesUtil.saveMyUserIdentity(
							getApplicationContext(), myroleStr);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.connect_failure, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected Map<String, Object> parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return converter.convertStringToMap(rawJsonData);
			}
		};
		// The same handler pattern as updateSex, posted to the role endpoint.
		HttpUtil.post(this, "/openapi2/setrole/", params, handler);

	}

	/**
	 * 头像更改后，更新界面显示
	 * 
	 * @param fileResult
	 */
	private void updateAvatar(XUtilsFileEx.FileResult fileResult) {
		// Shows the local file when it still exists, else the remote URL; either way the remote
		// URL is what gets stored, so later initData calls load it through ImageLoader.
		boolean isFile = false;
		Logger.e(TAG, "updateAvatar localpath:" + fileResult.mLocalPath
				+ " remotepath:" + fileResult.mRemoteUrl);
		isFile = FileUtils.isFileExist(fileResult.mLocalPath);
		if (isFile) {
			// Clearing first keeps the previous avatar from staying visible while the new bitmap
			// loads.
			iv_avatar.setImageDrawable(null);
			MyApplication.getInstance().getBitMapUtils()
					.display(iv_avatar, fileResult.mLocalPath);
		} else {
			MyApplication.getInstance().getBitMapUtils()
					.display(iv_avatar, fileResult.mRemoteUrl);
		}
		// Saved even when the local file was displayed, so the stored face URL always points at
		// the uploaded copy.
		SharedPreferencesUtil.saveMyFaceUrl(this, fileResult.mRemoteUrl);
	}

	@Override
	public void onSuccess(XUtilsFileEx.FileResult fileResult, int mImgID) {
		Logger.e(TAG, "onSuccess()");
		// A nonzero mErrCode counts as a failed upload even in this success callback; only 0
		// reaches updateAvatar.
		if (fileResult.mErrCode != 0) {
			ToastUtil.showMessage(MyUserInfoActivity.this,
					getString(R.string.uploadimage_fail_tip));
		} else {
			updateAvatar(fileResult);
		}
	}

	@Override
	public void onFailure(XUtilsFileEx.FileResult fileResult, int mImgID) {
		Logger.e(TAG, "onFailure()");
		// On failure the avatar view and the stored face URL are left untouched.
		ToastUtil.showMessage(MyUserInfoActivity.this,
				getString(R.string.uploadimage_fail_tip));
	}

	/**
	 * 上传过程中的回调
	 */
	@Override
	public void onLoading(XUtilsFileEx.FileResult fileResult, int mImgID) {
		// Upload progress is only logged; no progress is shown to the user.
		Logger.e(TAG, "onLoading()");
	}

}
