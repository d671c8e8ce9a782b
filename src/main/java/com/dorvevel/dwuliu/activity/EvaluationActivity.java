/*
 * Rates a bill with a star bar and a text review and posts them. The rating listener turns the
 * star value into a good or bad label and icon, with 3 stars as the threshold, and
 * commentEvaluation sends an assessment flag based on the same threshold. The request goes through
 * HttpUtilNew.bill_assessment after a loading dialog is shown, and updateServerInfo, subscribed on
 * EventBus under the tag passed with the request, shows a success toast and closes. Bill number
 * and roles come from the launching intent.
 */
package com.dorvevel.dwuliu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener{
	private Button evaluationBtn;
	private String billNO;
	private String roles;
	private EditText editEvaluation; 
	private TextView tvEvaluation;
	private TextView tvEvaluationAssess;
	private RatingBar rbEvaluationStar;
	private ImageView ivevaluation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_evaluation);
		billNO = getIntent().getStringExtra("billno");
		roles = getIntent().getStringExtra("roles");
		findViews();
	}

	private void findViews() {
		rbEvaluationStar = (RatingBar) findViewById(R.id.rb_evaluation_star);
		tvEvaluation = (TextView) findViewById(R.id.tv_evaluation);
		tvEvaluationAssess = (TextView) findViewById(R.id.tv_evaluation_assess);
		editEvaluation = (EditText) findViewById(R.id.edit_evaluation);
		ivevaluation = (ImageView) findViewById(R.id.iv_evaluation);
		rbEvaluationStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// Ratings below 3, e.g. 2.5, count as 差评, and 3 or more as 好评; the label also
				// shows the raw float, e.g. "4.0星级".
				if (rating<3) {
					tvEvaluationAssess.setText("差评");
					ivevaluation.setBackgroundResource(R.drawable.ee_25);
				}else if (rating>=3) {
					tvEvaluationAssess.setText("好评");
					ivevaluation.setBackgroundResource(R.drawable.ee_24);
				}
				tvEvaluation.setText(rating+"星级");
			}
		});
		evaluationBtn = (Button) findViewById(R.id.evaluationBtn);
		evaluationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty text blocks the request, so a rating alone is not enough.
				if (StringUtil.isBlank(editEvaluation.getText().toString())) {
					ToastUtil.showMessage(getApplicationContext(),
							"请先输入评价内容");
				} else {
					commentEvaluation();
				}
			}
		});
	}

    /**
     * Runs when a response is posted under the tag passed in commentEvaluation.
     */
    @Subscriber(tag = "/openapi2/bill_assessment/EvaluationActivity")
    private void updateServerInfo(Map<String, Object> response) {
        ToastUtil.showMessage(getApplicationContext(),"提交成功");
        finish();
    }

    private void commentEvaluation() {
        DialogLoading.getInstance().showLoading(context);
        RequestParams params = new RequestParams();
        params.put("billno", billNO);
        params.put("roles", roles);
        params.put("content", editEvaluation.getText().toString());
        // star is sent as the float rating; assessment is 1 for 3 stars or more and 0 below,
        // matching the label the listener showed.
        params.put("star", rbEvaluationStar.getRating());
        if (rbEvaluationStar.getRating() >= 3) {
            params.put("assessment", 1);
        } else {
            params.put("assessment", 0);
        }
        HttpUtilNew.getInstance().bill_assessment(params,
                context, "/openapi2/bill_assessment/EvaluationActivity");
    }

	@Override
	public void onClick(View arg0) {
	}

	public void back(View view){
		finish();
	}

	/**
	 * Unregisters so the subscriber is no longer called once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
