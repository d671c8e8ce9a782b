/*
 * A two-button dialog controller. Chained setters store a text or resource value for the left,
 * right and tip views, plus a click listener for each button, and then the dialog is shown.
 * onCreate writes the stored values into the views tagged "l", "r" and "tip". onUIClicked sends
 * clicks on "l" or "r" to the matching listener and then finishes the window when auto-dismiss is
 * on.
 */
package z.ext.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import z.ext.ui.ZWin;

/**
 * 左右都是按钮的dialog，tag名为“l”和“r”
 */
public class ZDlgCtrlTwoButtons extends ZDlgCtrl {
    public static final String Tag_Left = "l";
    public static final String Tag_Right = "r";
    public static final String Tag_Tips = "tip";
    /**
     * Each value stays null until its setter runs, and a null keeps the layout's own text.
     * Non-null values are passed to getRealString before being displayed.
     */
    private Object mTxtLeft = null;
    private Object mTxtRight = null;
    private Object mTxtTips = null;
    private View.OnClickListener mActLeft = null;
    private View.OnClickListener mActRight = null;

    @Override
    public void onCreate(ZWin ui, Bundle savedInstanceState) {
        super.onCreate(ui, savedInstanceState);
        if (mTxtLeft != null) {
            // The cast assumes the view tagged "l" is a Button; if no view has that tag, the label
            // is skipped silently.
            Button btn = (Button) findViewByTag(Tag_Left);
            if (btn != null) {
                btn.setText(getRealString(mTxtLeft));
            }
        }
        if (mTxtRight != null) {
            Button btn = (Button) findViewByTag(Tag_Right);
            if (btn != null) {
                btn.setText(getRealString(mTxtRight));
            }
        }
        if (mTxtTips != null) {
            TextView tv_message = (TextView) findViewByTag(Tag_Tips);
            if (tv_message != null) {
                tv_message.setText(getRealString(mTxtTips));
            }
        }
    }

    public ZDlgCtrlTwoButtons setLTxt(Object txtOrId) {
        mTxtLeft = txtOrId;
        return this;
    }

    public ZDlgCtrlTwoButtons setRTxt(Object txtOrId) {
        mTxtRight = txtOrId;
        return this;
    }

    public ZDlgCtrlTwoButtons setTips(Object txtOrId) {
        mTxtTips = txtOrId;
        return this;
    }

    public ZDlgCtrlTwoButtons setLAct(View.OnClickListener act) {
        mActLeft = act;
        return this;
    }

    public ZDlgCtrlTwoButtons setRAct(View.OnClickListener act) {
        mActRight = act;
        return this;
    }

    /**
     * Overridden so the return type is this subclass and setter chains keep access to the
     * button-specific methods.
     */
    @Override
    public ZDlgCtrlTwoButtons setAutoDismiss(boolean bDismiss) {
        mbAutoDismiss = bDismiss;
        return this;
    }

    static public ZDlgCtrlTwoButtons showDialogAutoDismiss(Context ctx, int nLayout, Object tipsOrID, Object lTxtOrId, View.OnClickListener leftAct
            , Object rTxtOrId, View.OnClickListener rightAct
    ) {
        // The result of show is cast back to this subclass so callers get the concrete type.
        return (ZDlgCtrlTwoButtons) new ZDlgCtrlTwoButtons()
                .setTips(tipsOrID)
                .setLTxt(lTxtOrId)
                .setRTxt(rTxtOrId)
                .setLAct(leftAct)
                .setRAct(rightAct)
                .setLayout(nLayout)
                .setAutoDismiss(true)
                .show(ctx);
    }

    /**
     * Like the static variant, but it keeps whatever layout this instance already has instead of
     * setting one.
     */
    public ZDlgCtrlTwoButtons showAutoDismiss(Context ctx, Object tipsOrID, Object lTxtOrId, View.OnClickListener leftAct, Object rTxtOrId, View.OnClickListener rightAct) {
        return (ZDlgCtrlTwoButtons) setTips(tipsOrID)
                .setLTxt(lTxtOrId)
                .setRTxt(rTxtOrId)
                .setLAct(leftAct)
                .setRAct(rightAct)
                .setAutoDismiss(true)
                .show(ctx);
    }

    @Override
    public void onUIClicked(View v) {
        // Views without a String tag, or with tags other than "l" and "r" (including "tip"), fall
        // through and do nothing.
        Object o = v.getTag();
        if (o instanceof String) {
            String tag = (String) o;
            _log("onUIClicked:tag=" + tag);
            if (tag.equals(Tag_Left)) {
                if (mActLeft != null) {
                    // The listener runs before finish, so it acts while the window is still open.
                    mActLeft.onClick(v);
                }
                if (mbAutoDismiss) {
                    mUI.finish();
                }
            } else if (tag.equals(Tag_Right)) {
                if (mActRight != null) {
                    mActRight.onClick(v);
                }
                if (mbAutoDismiss) {
                    mUI.finish();
                }
            }
        }
    }
}
