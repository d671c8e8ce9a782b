/*
 * Shows one verification document (its name, optional existing image and review state come from
 * Intent extras) and lets the user upload a replacement photo. onCreate reads the extras, then
 * builds the views, then sets the title and image, then sets the state text; the later steps
 * depend on the fields and views set up by the earlier ones. Tapping the image opens showWnd from
 * BasePhotoTempActivity, which reports the upload back through onLoading, onSuccess and onFailure;
 * these drive the BatteryView progress. A successful upload posts the type name and new remote URL
 * on the "updateRemoteUrl" EventBus tag, displays the image and switches the text to the
 * pending-review state.
 */
package com.dorvevel.dwuliu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BasePhotoTempActivity;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.http.XUtilsFileEx;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.view.BatteryView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.dwuliu.utils.FileUtils;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;

public class CertificationActivity extends BasePhotoTempActivity implements
		View.OnClickListener {
	private int m_type = 0;
	String verifyName = "";
	String typeName = "";
	/**
	 * Review state as received: "1" approved, "2" rejected, "0" pending. It is compared as a
	 * string in onClick and parsed to an int only when an image URL exists.
	 */
	String checkResult = "";
	String TAG = "CertificationActivity";
	String url = "";
	private TextView tv_title;
	private RelativeLayout rl_setmessage;
	private BatteryView bv_verify1;
	private ImageView iv_verify1;
	TextView tv_text1;
	TextView tv_text2;
	private ImageView iv_clickupload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifyinfo);
		verifyName = getIntent().getStringExtra(CommKey.key_name);
		typeName = getIntent().getStringExtra(CommKey.type_name);
		url = getIntent().getStringExtra(CommKey.url_path);
		checkResult = getIntent().getStringExtra(CommKey.check_result);
		// Paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		Logger.e(TAG, "verifyName:" + verifyName + "checkResult:" + checkResult
				+ "  url:" + url + "  typeName:" + typeName);
		initView();
		initData();
		// With no image URL, the state is forced to -1 (the upload prompt) whatever check_result
		// holds.
		if (url == null || url.length() == 0) {
			updateTextByState(-1);
		} else {
			updateTextByState(Integer.parseInt(checkResult));
		}

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title_verify);
		bv_verify1 = (BatteryView) findViewById(R.id.bv_verify1);
		iv_verify1 = (ImageView) findViewById(R.id.iv_verify1);
		tv_text1 = (TextView) findViewById(R.id.tv_text1);
		tv_text2 = (TextView) findViewById(R.id.tv_text2);
		iv_clickupload = (ImageView) findViewById(R.id.iv_clickupload);
		bv_verify1.setOnClickListener(this);
		iv_verify1.setOnClickListener(this);
		showlocapic();
	}

	/**
	 * Maps state 1, 2 and 0 to approved, rejected and pending texts; any other value, such as -1,
	 * shows the upload prompt and the "click to upload" hint. Only state 1 also makes the image
	 * non-clickable.
	 */
	private void updateTextByState(int state) {
		String[] arr = new String[2];
		switch (state) {
		case 1:
			arr[0] = getString(R.string.certifi_succ_text1);
			arr[1] = getString(R.string.certifi_succ_text2);
			iv_verify1.setClickable(false);
			iv_clickupload.setVisibility(View.GONE);
			break;
		case 2:
			arr[0] = getString(R.string.certifi_fail_text1);
			arr[1] = getString(R.string.certifi_fail_text2);
			iv_clickupload.setVisibility(View.GONE);
			break;
		case 0:
			arr[0] = getString(R.string.certifi_ing_text1);
			arr[1] = getString(R.string.certifi_ing_text2);
			iv_clickupload.setVisibility(View.GONE);
			break;
		default:
			arr[0] = getString(R.string.certification_text1);
			arr[1] = getString(R.string.certification_text2);
			iv_clickupload.setVisibility(View.VISIBLE);
			break;
		}

		tv_text1.setText(arr[0]);
		tv_text2.setText(arr[1]);
	}

	private void showlocapic() {
		// Chooses a placeholder by exact document name; an unknown name leaves the background
		// unchanged.
		if (verifyName.equals("身份证")) {
			iv_verify1.setBackgroundResource(R.drawable.identitycard);
		} else if (verifyName.equals("驾驶证")) {
			iv_verify1.setBackgroundResource(R.drawable.drive);
		} else if (verifyName.equals("行驶证")) {
			iv_verify1.setBackgroundResource(R.drawable.drivinglicense);
		} else if (verifyName.equals("营业执照")) {
			iv_verify1.setBackgroundResource(R.drawable.operatepic);
		} else if (verifyName.equals("名片")) {
			iv_verify1.setBackgroundResource(R.drawable.businesscard);
		} else if (verifyName.equals("门头")) {
			iv_verify1.setBackgroundResource(R.drawable.doorhead);
		} else if (verifyName.equals("车头照")) {
			iv_verify1.setBackgroundResource(R.drawable.carpic);
		}
	}

	private void initData() {
		tv_title.setText(verifyName + getString(R.string.verify));

		if (url == null || url.length() == 0) {
			// With no existing image, the progress is reset to 0 and the tip text has the document
			// name filled in.
			bv_verify1.setData(0);
			bv_verify1.setText(getString(R.string.certification_tip, verifyName));
			iv_verify1.setVisibility(View.VISIBLE);
		} else {
			iv_verify1.setVisibility(View.VISIBLE);
			// An existing image is loaded from its URL through the shared bitmap loader.
			MyApplication.getInstance().getBitMapUtils().display(iv_verify1, url);
		}
	}

	/**
	 * 点击事件返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 修改
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_verify1:
		case R.id.bv_verify1:
			// Approved documents cannot be replaced, so a tap on them only shows a toast.
			if("1".equals(checkResult)){
				ToastUtil.showMessage(this, "审核通过的不允许修改");
				return;
			}
			// The base class opens the photo picker for typeName; the picked image ends up in
			// iv_verify1 and the upload callbacks below.
			showWnd(v, iv_verify1, typeName, false);
			break;
		}
	}

	public void updateDataView(String localpath, String remotePath) {
		Logger.e(TAG, "updateDataView localpath:" + localpath + " remotepath:"
				+ remotePath);
		// Clears the previous drawable so the old photo is not shown while the new one loads.
		iv_verify1.setImageDrawable(null);
		iv_verify1.setVisibility(View.VISIBLE);
		// Prefers the local copy when it exists and falls back to the remote URL.
		boolean isFile = FileUtils.isFileExist(localpath);
		if (isFile) {
			MyApplication.getInstance().getBitMapUtils().display(iv_verify1, localpath);
		} else {
			MyApplication.getInstance().getBitMapUtils().display(iv_verify1, remotePath);
		}
	}

	@Override
	public void onSuccess(XUtilsFileEx.FileResult fileResult, int mImgID) {
		Logger.e(TAG, "onSuccess");
		// onSuccess can still carry an error: a non-zero mErrCode is handled like onFailure.
		if (0 != fileResult.mErrCode) {
			iv_verify1.setVisibility(View.GONE);
			bv_verify1.setFaild(true);
		} else {
			// The payload joins typeName and the remote URL with a fixed separator, and is posted
			// under the "updateRemoteUrl" tag.
			EventBus.getDefault().post(typeName + "!@#$"+fileResult.mRemoteUrl , "updateRemoteUrl");
			updateDataView(fileResult.mLocalPath, fileResult.mRemoteUrl);
		}
		// Runs on both branches, so even a failed result shows the pending-review text.
		updateTextByState(0);
	}

	@Override
	public void onFailure(XUtilsFileEx.FileResult fileResult, int mImgID) {
		iv_verify1.setVisibility(View.GONE);
		bv_verify1.setFaild(true);
	}

	@Override
	public void onLoading(XUtilsFileEx.FileResult fileResult, int mImgID) {
		double totalsize = (double) fileResult.mTotalSize;
		double cursize = (double) fileResult.mCurrentSize;
		Logger.e(TAG, "onLoading:" + cursize + "  totalsize:" + totalsize);
		// Locale.US forces a '.' decimal point, so parseDouble can read the formatted value in
		// locales that use a comma.
		DecimalFormat df = new DecimalFormat(("###.00"), new DecimalFormatSymbols(Locale.US));

		// The ratio is rounded to two places and turned into a percentage: 250 of 1000 bytes gives
		// 0.25, formatted as ".25", which becomes 25. A zero total gives 0.
		int val = totalsize > 0 ? (int) (Double.parseDouble(df.format(cursize / totalsize)) * 100) : 0;
		// Once progress reaches 1%, the image is hidden and the "uploading" text is shown in the
		// progress view.
		if (val >= 1) {
			iv_verify1.setVisibility(View.GONE);
			bv_verify1.setText("正在上传");
		}
		bv_verify1.setData(val);
		// Each progress update clears any earlier failure mark.
		bv_verify1.setFaild(false);

	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		Logger.e(TAG, "onDestroy()");
	}
}
