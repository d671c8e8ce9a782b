package com.dorvevel.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.config.ApiConfig;
import com.dorvevel.dwuliu.net.ApiClient2;

/**
 * A dialog-style activity that loads the protocol page in a WebView and shows an optional title,
 * message and cancel button from intent extras. ok returns RESULT_OK with the position and an
 * empty "edittext" extra and updates ChatActivity.selectedPosition. When the activity is destroyed
 * with the protocol checkbox ticked, it reports the display setting to the server.
 */
public class AlertDialog_new extends BaseActivity{

    private TextView titleView;

    private Button cancelButton;

    /**
     * Defaults to -1 when the intent has no "position" extra, which ok treats as "do not update
     * the chat selection".
     */
    private int position;

    private WebView webView;//协议内容

    private CheckBox protocolCheckBox;//查看协议


    // 上报协议显示设置
    private void reportDisplayProtocol(){
        // Sends display_protocol 0 through ApiClient2 to the fixed path; the response is not
        // handled here.
        RequestParams params = new RequestParams();
        params.put("display_protocol", 0);
        ApiClient2.getInstance().sendRequest(params, context, "/openapi2/verify_bill/GoodsDetaillActivity");
    }

	public void cancel(View view) {
		finish();
	}

	public void ok(View view) {
		// The empty "edittext" extra is always sent; this dialog never collects text.
		setResult(RESULT_OK,
				new Intent().putExtra("position", position).putExtra("edittext", ""));
        if (position != -1) {
            // A static field, so the selection is shared with ChatActivity without going through
            // the result intent.
            ChatActivity.selectedPosition = position;
        }
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alert_dialog_new);
        webView = (WebView) findViewById(R.id.myWebView);
		titleView = (TextView) findViewById(R.id.title);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
        protocolCheckBox = (CheckBox) findViewById(R.id.checkBox);

        webView.loadUrl(ApiConfig.protocolUrl);

		String msg = getIntent().getStringExtra("msg");
		String title = getIntent().getStringExtra("title");
		 position = getIntent().getIntExtra("position", -1);
		boolean titleIsCancel = getIntent().getBooleanExtra("titleIsCancel",
				false);
		// The cancel button is only made visible here, never hidden, so its layout default applies
		// when the extra is false.
		boolean cancel = getIntent().getBooleanExtra("cancel", false);
		String forwardImage = getIntent().getStringExtra("forwardImage");
		String editText = getIntent().getStringExtra("edit_text");
		if (null != msg) {
			TextView tv = (TextView) findViewById(R.id.alert_message);
			tv.setText(msg);
		}

		if (null != title) {
			titleView.setText(title);
		}
		// Hides the title even when a title extra was supplied.
		if (titleIsCancel) {
			titleView.setVisibility(View.GONE);
		}

		if ( cancel) {
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // The report is sent on any destroy with the box ticked, whether the dialog closed through
        // ok, cancel or back.
        if(protocolCheckBox.isChecked()){
            reportDisplayProtocol();
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes unhandled touches without finishing, so tapping outside does not dismiss this
		// dialog.
		return true;
	}
}
