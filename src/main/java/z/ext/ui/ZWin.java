package z.ext.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import z.ext.dlg.ZDlgCtrl;

/**
 * 对话框窗口：内容和点击都交给它的控制器 ZDlgCtrl（onCreate 时控制器布置界面）。
 * finish() 关闭窗口。
 */
public class ZWin extends Dialog {

	private final ZDlgCtrl mCtrl;

	public ZWin(Context context, ZDlgCtrl ctrl) {
		super(context);
		mCtrl = ctrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCtrl.onCreate(this, savedInstanceState);
	}

	public void finish() {
		if (isShowing()) {
			dismiss();
		}
	}
}
