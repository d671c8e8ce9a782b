package com.dorvevel.dwuliu.activity.add.goods;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.dialog.MobileContactDialog;
import com.dorvevel.dwuliu.util.InputValidator;

import org.dwuliu.utils.ToastUtil;

/**
 * 接单后的联系货主框：“拨打电话”打开拨号盘并填好货主电话，“稍后联系”只关闭。
 */
class MobileContactListener implements View.OnClickListener {

	private final NewMyOrderGoodsDetailActivity activity;
	private final MobileContactDialog dialog;
	private final String mobileNo;

	MobileContactListener(NewMyOrderGoodsDetailActivity activity, MobileContactDialog dialog, String mobileNo) {
		this.activity = activity;
		this.dialog = dialog;
		this.mobileNo = mobileNo;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (v.getId() == R.id.btn_ok) {
			if (InputValidator.isEmpty(mobileNo)) {
				ToastUtil.showMessage(activity, "电话号码为空");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNo));
			activity.startActivity(intent);
		}
	}
}
