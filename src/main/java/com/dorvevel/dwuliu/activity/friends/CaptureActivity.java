package com.dorvevel.dwuliu.activity.friends;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.zxing.camera.CameraManager;
import com.dorvevel.dwuliu.zxing.decode.QRCodeDecoder;
import com.dorvevel.dwuliu.zxing.executor.AsyncTaskExecInterface;
import com.dorvevel.dwuliu.zxing.executor.DefaultAsyncTaskExecInterface;

/**
 * 扫一扫：识别相机看到的二维码。个人名片二维码("qrcode_makefrends"+用户id，
 * 见 MyselfQRCodeDialog)打开此人的资料(好友为详细资料，其他人为可加好友的资料)，
 * 其它内容显示在页面上。
 */
public class CaptureActivity extends BaseActivity {
	/** 个人名片二维码内容的前缀，后面是用户id */
	public static final String QRCODE_PREFIX = "qrcode_makefrends";
	/** 没有帧或没识别出二维码时，隔多久再取下一帧 */
	private static final long NEXT_FRAME_DELAY_MS = 500;

	private CameraManager cameraManager;
	private ImageView preview;
	private TextView tvState;
	private boolean decoding;
	private final AsyncTaskExecInterface taskExec = new DefaultAsyncTaskExecInterface();

	/** 取相机的当前帧来识别；相机开着而没有帧时稍后再取 */
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			preview.removeCallbacks(this);
			Bitmap frame = cameraManager.requestPreviewFrame();
			if (frame != null) {
				decode(frame);
			} else if (cameraManager.isOpen()) {
				preview.postDelayed(this, NEXT_FRAME_DELAY_MS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview = (ImageView) findViewById(R.id.iv_preview);
		tvState = (TextView) findViewById(R.id.tv_scan_state);
		cameraManager = new CameraManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager.openDriver();
		nextFrame.run();
	}

	@Override
	protected void onPause() {
		cameraManager.closeDriver();
		super.onPause();
	}

	/** 在后台识别，一次只识别一张 */
	private void decode(Bitmap picture) {
		if (decoding) {
			return;
		}
		decoding = true;
		preview.setImageBitmap(picture);
		tvState.setText("正在识别…");
		taskExec.execute(new DecodeTask(), picture);
	}

	private class DecodeTask extends AsyncTask<Bitmap, Void, String> {
		@Override
		protected String doInBackground(Bitmap... pictures) {
			return QRCodeDecoder.decode(pictures[0]);
		}

		@Override
		protected void onPostExecute(String text) {
			decoding = false;
			handleDecode(text);
		}
	}

	/** 识别结果交给对应的页面 */
	private void handleDecode(String text) {
		if (text == null || text.trim().length() == 0) {
			tvState.setText("未发现二维码，请对准二维码重新扫描");
			preview.postDelayed(nextFrame, NEXT_FRAME_DELAY_MS);
			return;
		}
		text = text.trim();
		if (text.startsWith(QRCODE_PREFIX)) {
			String userid = text.substring(QRCODE_PREFIX.length()).trim();
			if (userid.length() == 0) {
				tvState.setText("无效的二维码");
				return;
			}
			if (userid.equals(SharedPreferencesUtil.readUserid(this))) {
				tvState.setText("这是你自己的二维码");
				return;
			}
			Intent intent;
			if (MyApplication.getInstance().getContactList().containsKey(userid)) {
				intent = new Intent(this, FriendsDetailProfileActivity.class);
			} else {
				intent = new Intent(this, NoFriendsDetailProfileActivity.class);
			}
			intent.putExtra(CommKey.key_userid, userid);
			startActivity(intent);
			finish();
		} else {
			tvState.setText("扫描结果：" + text);
		}
	}

	public void back(View view) {
		finish();
	}
}
