/*
 * Shows the current user's own card: name, phone, a sex icon, an avatar loaded through Universal
 * Image Loader, and a QR code built from the stored user id. It subclasses Dialog, so the views
 * are built in onCreate, and every value is read from SharedPreferencesUtil at that point. Tapping
 * the QR image closes the dialog.
 */
package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.message.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyselfQRCodeDialog extends Dialog {
	/**
	 * The constructor overwrites this with the loader it is given.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView bigImageView, m_sex_img, m_avt_img;
	private TextView m_name_tv, m_tel_tv;
	private Context mContext;
	private DisplayImageOptions options;

	public MyselfQRCodeDialog(Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(context, R.style.MyDialogStyle);
		mContext = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	/**
	 * The platform calls this once, before the dialog is first shown, so the stored profile values
	 * are read at that moment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_pic_dialog);
		m_avt_img = (ImageView) this.findViewById(R.id.m_avt_img);
		bigImageView = (ImageView) findViewById(R.id.bigPic);
		m_name_tv = (TextView) findViewById(R.id.m_name_tv);
		m_tel_tv = (TextView) findViewById(R.id.m_tel_tv);
		m_name_tv.setText(SharedPreferencesUtil.getMyUserName(mContext));
		m_tel_tv.setText(SharedPreferencesUtil.readPhoneNum(mContext));
		m_sex_img = (ImageView) findViewById(R.id.m_sex_img);
		// Any stored sex value other than exactly "男" selects girl_img.
		if (SharedPreferencesUtil.getMyUserSex(mContext).equals("男")) {
			m_sex_img.setBackgroundResource(R.drawable.man_img);
		} else {
			m_sex_img.setBackgroundResource(R.drawable.girl_img);
		}
		// Loads the avatar asynchronously with the display options the caller passed in.
		imageLoader.displayImage(
				SharedPreferencesUtil.getMyFaceUrl(mContext), m_avt_img,
				options);
		// The QR payload is the fixed prefix plus the user id, so id 1024 encodes
		// "qrcode_makefrends1024". The generated drawable becomes the background, not the image
		// source.
		bigImageView.setBackgroundDrawable(ImageUtils.generateQRCode(
				"qrcode_makefrends" + SharedPreferencesUtil.readUserid(mContext),
				mContext));
		bigImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
