// Stand-in for the phone's camera as the QR scanner (CaptureActivity) uses it: opening the camera
// and taking a preview frame for the decoder. There is no camera here, so the frame the camera
// "sees" is a picture handed to the scanner: a Bitmap in the scanner intent's extra "picture", or
// the picture (file:// or content:// URI) in the intent's data, or else the picture file named by
// the system property dwuliu.camera. With none of these the camera sees nothing (no frame) and the
// scanner keeps waiting.
package com.dorvevel.dwuliu.zxing.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorvevel.dwuliu.zxing.decode.QRCodeDecoder;

import java.io.File;

public final class CameraManager {
	/** Intent extra: the Bitmap the camera sees. */
	public static final String EXTRA_PICTURE = "picture";

	private final Activity activity;
	private boolean open;

	public CameraManager(Activity activity) {
		this.activity = activity;
	}

	public void openDriver() {
		open = true;
	}

	public void closeDriver() {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	/** The current preview frame, or null when the camera is closed or sees nothing. */
	public Bitmap requestPreviewFrame() {
		if (!open) {
			return null;
		}
		Intent intent = activity.getIntent();
		if (intent != null) {
			Object picture = intent.getParcelableExtra(EXTRA_PICTURE);
			if (picture instanceof Bitmap) {
				return (Bitmap) picture;
			}
			if (intent.getData() != null) {
				return QRCodeDecoder.loadPicture(activity, intent.getData());
			}
		}
		String path = System.getProperty("dwuliu.camera");
		if (path != null && path.trim().length() > 0 && new File(path.trim()).isFile()) {
			return QRCodeDecoder.loadPicture(activity, Uri.fromFile(new File(path.trim())));
		}
		return null;
	}
}
