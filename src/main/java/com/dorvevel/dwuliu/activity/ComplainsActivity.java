/*
 * Collects complaint text about a bill and posts it with the bill number, complaint type and
 * complained-about user id from the launching intent. The request goes through
 * HttpUtilNew.complaint with a tag string, and the activity listens on EventBus under that same
 * tag, so updateSubmit closes the screen when a response is posted there. Registration in onCreate
 * is paired with unregistering in onDestroy.
 */
package com.dorvevel.dwuliu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 投诉页面
 *
 */
public class ComplainsActivity extends BaseActivity implements View.OnClickListener {
	private String userid;
	private String typename;
	private EditText inputContent;
	private Button sure;
	private String billNO;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complains);
		EventBus.getDefault().register(this);
		userid = getIntent().getStringExtra("userId");
		typename = getIntent().getStringExtra("typename");
		billNO = getIntent().getStringExtra("billno");
		findViews();
	}

	private void findViews() {
		sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		inputContent = (EditText) findViewById(R.id.input_content);

	}

	@Override
	public void onClick(View v) {
		// Blank text only shows a toast and sends nothing.
		if (v == sure) {
			String content = inputContent.getText().toString();
			if (StringUtil.isBlank(content)) {
				Toast.makeText(this, "请先输入投诉内容", Toast.LENGTH_LONG).show();
			} else {
				submit();
			}
		}
	}

	private void submit() {
        RequestParams params = new RequestParams();
        params.put("billno", billNO);
        params.put("content", inputContent.getText().toString());
        params.put("typename", typename);
        params.put("defendantuserid", userid);
        // The tag passed here is the same string as the Subscriber tag on updateSubmit below.
        HttpUtilNew.getInstance().complaint(params,
                context, "/openapi2/complaint/ComplainsActivity");
	}

    /**
     * Closes on any response map posted under this tag; its contents are not read.
     */
    @Subscriber(tag = "/openapi2/complaint/ComplainsActivity")
    private void updateSubmit(Map<String, Object> response) {
        finish();
    }

	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
