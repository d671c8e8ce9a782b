package com.dorvevel.dwuliu.activity.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.comm.UrlConstant;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.ToastUtil;

/**
 * 发表评论：extras 里 "dynamic_id" 是评论的动态；有 "reply_userid" 时是回复那个人的评论。
 * 成功后关闭，回到的列表/详情页在 onResume 里重新加载。
 */
public class SendCommentActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_comment;
	private Button btn_send;
	private String dynamic_id;
	private String reply_userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_comment);
		dynamic_id = getIntent().getStringExtra("dynamic_id");
		reply_userid = getIntent().getStringExtra("reply_userid");
		et_comment = (EditText) findViewById(R.id.et_send_comment);
		btn_send = (Button) findViewById(R.id.btn_send_comment);
		if (!StringUtil.isBlank(reply_userid)) {
			et_comment.setHint("回复评论...");
		}
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_send) {
			String content = et_comment.getText().toString().trim();
			if (StringUtil.isBlank(content)) {
				myToast("请输入评论");
			} else {
				sendComment(content);
			}
		}
	}

	private void sendComment(String content) {
		if (!bShowNetWorkOk()) {
			return;
		}
		DialogLoading.getInstance().showLoading(context);
		btn_send.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("dynamic_id", dynamic_id);
		params.put("content", content);
		if (!StringUtil.isBlank(reply_userid)) {
			params.put("reply_userid", reply_userid);
		}
		HttpUtil.post(context, UrlConstant.DYNAMIC_COMMENT_ADD, params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, Map<String, Object> errorResponse) {
						DialogLoading.getInstance().dimissLoading();
						btn_send.setEnabled(true);
						ToastUtil.showMessage(context, R.string.connect_failure);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							Map<String, Object> response) {
						DialogLoading.getInstance().dimissLoading();
						btn_send.setEnabled(true);
						if (response == null) {
							ToastUtil.showMessage(context, R.string.connect_failure);
						} else if (String.valueOf(response.get("resid")).equals("0")) {
							ToastUtil.showMessage(context, "评论成功");
							finish();
						} else {
							ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
						}
					}

					@Override
					protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return converter.convertStringToMap(rawJsonData);
					}
				});
	}

	public void back(View view) {
		finish();
	}
}
