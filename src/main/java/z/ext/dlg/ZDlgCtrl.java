package z.ext.dlg;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import z.ext.ui.ZWin;

/**
 * 对话框控制器：setLayout 指定布局，show 打开一个 ZWin 窗口显示它。
 * 布局里带 String 类型 tag 的 view 被点击时交给 onUIClicked；findViewByTag 按 tag 找 view。
 * 文字参数可以是字符串也可以是字符串资源 id（getRealString）。
 */
public class ZDlgCtrl {

	/** 点击后是否自动关闭窗口 */
	protected boolean mbAutoDismiss = false;
	/** 当前显示本控制器的窗口，show 之后才有 */
	protected ZWin mUI = null;
	protected int mLayout = 0;

	public ZDlgCtrl setLayout(int nLayout) {
		mLayout = nLayout;
		return this;
	}

	public ZDlgCtrl setAutoDismiss(boolean bDismiss) {
		mbAutoDismiss = bDismiss;
		return this;
	}

	/** Opens a new window on ctx showing this controller's layout. */
	public ZDlgCtrl show(Context ctx) {
		if (mLayout == 0) {
			throw new IllegalStateException("ZDlgCtrl: no layout set");
		}
		new ZWin(ctx, this).show();
		return this;
	}

	/** Called by the window while it is created: puts the layout in and hooks the tagged views. */
	public void onCreate(ZWin ui, Bundle savedInstanceState) {
		mUI = ui;
		ui.setContentView(mLayout);
		hookClicks(ui.getWindow().getDecorView());
	}

	private void hookClicks(View v) {
		if (v.getTag() instanceof String) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onUIClicked(view);
				}
			});
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				hookClicks(g.getChildAt(i));
			}
		}
	}

	/** A tagged view was clicked; by default the window closes when auto-dismiss is on. */
	public void onUIClicked(View v) {
		if (mbAutoDismiss && mUI != null) {
			mUI.finish();
		}
	}

	protected View findViewByTag(String tag) {
		if (mUI == null) {
			return null;
		}
		return mUI.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** An Integer is a string resource id; anything else is shown as its text. */
	protected String getRealString(Object txtOrId) {
		if (txtOrId == null) {
			return "";
		}
		if (txtOrId instanceof Integer) {
			return mUI.getContext().getString((Integer) txtOrId);
		}
		return txtOrId.toString();
	}

	protected void _log(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}
}
