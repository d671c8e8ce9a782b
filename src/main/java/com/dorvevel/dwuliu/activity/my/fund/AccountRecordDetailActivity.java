/*
 * Shows the detail of one account flow record. initViews reads flow_type, flow_id, flow_name and
 * flow_orderno from the starting intent, sets the title and sends the detail request. The tagged
 * subscriber takes the reply and passes its fields to refreshUI. refreshUI uses the flow type code
 * ("1" to "14") to choose which rows are visible and what the amount, count and time captions say.
 * Any other code leaves the layout's default rows and captions.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AccountRecordDetailActivity extends BaseActivity {
	/**
	 * Taken from the intent and sent as flow_id with the request.
	 */
	private String flowId = "";
	private String flowName;
	private TextView account_detail_title_tv;
	private TextView account_detail_money_tv;
	private TextView account_detail_num_tv;
	private TextView account_detail_num_value_tv;
	private TextView account_detail_money_value_tv;
	private TextView account_detail_type_value_tv;
	private TextView account_detail_current_state_value_tv;
	private LinearLayout money_ll, bean_ll, linearlayout_record_form;
	private TextView account_detail_time_tv;
	private TextView account_detail_time_value_tv;
	private TextView account_remark__value_tv;
	private TextView textview_record_from;
	/**
	 * Kept in a field because refreshUI branches on it when the reply arrives. If the intent lacks
	 * flow_type, it is null and the first equals call in refreshUI throws NullPointerException.
	 */
	private String flowType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_record_detail);
		// Must come before initViews, because initViews already sends the request whose reply this
		// activity subscribes to.
		EventBus.getDefault().register(this);
		initViews();

	}

	@Subscriber(tag = "/openapi2/pay_get_useraccount_flowdetail/AccountRecordDetailActivity")
	private void updateServerInfo(Map<String, Object> response) {
		// String.valueOf makes any missing key appear as the text "null" on screen.
		String flow_name = String.valueOf(response.get("flow_name"));
		String amounts = String.valueOf(response.get("amounts"));
		String beans = String.valueOf(response.get("beans"));
		String finish_time = String.valueOf(response.get("finish_time"));
		String current_state = String.valueOf(response.get("current_state"));
		String remark = String.valueOf(response.get("remark"));
		String from_user = String.valueOf(response.get("from_user"));
		// The sender text is always filled in, but its row is made visible only in the type "14"
		// branch of refreshUI.
		textview_record_from.setText(from_user);
		refreshUI(flow_name, amounts, beans, finish_time, current_state, remark);

	}

	public void initViews() {
		account_detail_title_tv = (TextView) findViewById(R.id.account_detail_title_tv);
		account_detail_money_tv = (TextView) findViewById(R.id.account_detail_money_tv);
		account_detail_money_value_tv = (TextView) findViewById(R.id.account_detail_money_value_tv);
		account_detail_num_tv = (TextView) findViewById(R.id.account_detail_num_tv);
		account_detail_num_value_tv = (TextView) findViewById(R.id.account_detail_num_value_tv);
		textview_record_from = (TextView) findViewById(R.id.textview_record_from);

		account_detail_type_value_tv = (TextView) findViewById(R.id.account_detail_type_value_tv);
		account_detail_current_state_value_tv = (TextView) findViewById(R.id.account_detail_current_state_value_tv);
		money_ll = (LinearLayout) findViewById(R.id.money_ll);
		bean_ll = (LinearLayout) findViewById(R.id.bean_ll);
		linearlayout_record_form = (LinearLayout) findViewById(R.id.linearlayout_record_form);
		account_detail_time_tv = (TextView) findViewById(R.id.account_detail_time_tv);
		account_detail_time_value_tv = (TextView) findViewById(R.id.account_detail_time_value_tv);
		account_remark__value_tv = (TextView) findViewById(R.id.account_remark__value_tv);
		flowType = getIntent().getStringExtra("flow_type");
		flowId = getIntent().getStringExtra("flow_id");
		flowName = getIntent().getStringExtra("flow_name");
		// String concatenation turns a null flow_name into "null", so the title then reads
		// "null详情".
		account_detail_title_tv.setText("" + flowName + "详情");
		String flowOrderno = getIntent().getStringExtra("flow_orderno");
		getData(flowType, flowOrderno);

	}

	private void getData(String flowType, String flowOrderNo) {
		// Without the network check passing, no request is sent and the screen keeps the layout's
		// default text.
		if (bShowNetWorkOk()) {
			RequestParams params = new RequestParams();
			params.put("flow_orderno", flowOrderNo);
			params.put("flow_id", flowId);
			params.put("flow_type", flowType);
			HttpUtilNew.getInstance().pay(params, context,
					"/openapi2/pay_get_useraccount_flowdetail/",
					"AccountRecordDetailActivity");

		}
	}

	private void refreshUI(String flow_name, String amounts, String beans,
			String finish_time, String current_state, String remark) {
		account_detail_money_value_tv.setText(amounts + "元");
		// The text from StringUtil.formatTextRedColor2 replaces the plain "元" text set just above,
		// so it is what the screen shows.
		account_detail_money_value_tv.setText(StringUtil.formatTextRedColor2(
				context, String.valueOf(amounts), account_detail_money_value_tv));

		account_detail_type_value_tv.setText(flow_name);
		// Each branch sets bean_ll's visibility, but money_ll is only ever hidden (types 7 and 8)
		// and linearlayout_record_form only ever shown (type 14). These one-way changes hold
		// because the reply is handled once per screen. Type "5", for example, shows the count row
		// as beans followed by 个 and labels the amount 花费金额. Type "1" keeps the layout's own
		// amount and time captions.
		if (flowType.equals("1")) {// 充值

			bean_ll.setVisibility(View.GONE);

		} else if (flowType.equals("2")) {// 提现
			bean_ll.setVisibility(View.GONE);
			account_detail_money_tv.setText(getResources().getString(
					R.string.account_detail_out_money));
			account_detail_time_tv.setText(getResources().getString(
					R.string.account_detail_out_time));

		} else if (flowType.equals("3")) {// 保证金提现 ，没有数量
			bean_ll.setVisibility(View.GONE);
			account_detail_money_tv.setText("转入金额");
			account_detail_time_tv.setText("转入时间");

		} else if (flowType.equals("4")) {// 保证金充回 ，没有数量
			bean_ll.setVisibility(View.GONE);
			account_detail_money_tv.setText("转入金额");
			account_detail_time_tv.setText("转入时间");

		} else if (flowType.equals("5")) {// 购买平安豆 ,显示数量
			bean_ll.setVisibility(View.VISIBLE);
			account_detail_num_tv.setText(getResources().getString(
					R.string.account_detail_num));
			account_detail_num_value_tv.setText(beans + "个");
			account_detail_money_tv.setText("花费金额");
			account_detail_time_tv.setText("购买时间");

		} else if (flowType.equals("6")) {// 平安豆充回 ,显示数量
			bean_ll.setVisibility(View.VISIBLE);
			account_detail_num_tv.setText(getResources().getString(
					R.string.account_detail_out_num));
			account_detail_num_value_tv.setText(beans + "个");
			account_detail_money_tv.setText("充回金额");
			account_detail_time_tv.setText("充回时间");

		} else if (flowType.equals("7")) {// 平安豆赠送 没有金额

			bean_ll.setVisibility(View.VISIBLE);
			account_detail_num_tv.setText("赠送数量");
			account_detail_num_value_tv.setText(beans + "个");
			money_ll.setVisibility(View.GONE);
			account_detail_time_tv.setText("赠送时间");
		} else if (flowType.equals("8")) {// 平安豆扣除 没有金额

			bean_ll.setVisibility(View.VISIBLE);
			account_detail_num_tv.setText("扣除数量");
			account_detail_num_value_tv.setText(beans + "个");
			money_ll.setVisibility(View.GONE);
			account_detail_time_tv.setText("扣除时间");

		} else if (flowType.equals("9")) {// 提货保证金发放
			bean_ll.setVisibility(View.GONE);
			account_detail_money_tv.setText("发放金额");
			account_detail_time_tv.setText("发放时间");

		} else if (flowType.equals("10")) {// 担保保证金取消
			bean_ll.setVisibility(View.GONE);
			account_detail_money_tv.setText("取消金额");
			account_detail_time_tv.setText("取消时间");

		} else if (flowType.equals("11")) {// 退款保证金发放
			bean_ll.setVisibility(View.GONE);
			account_detail_money_tv.setText("发放金额");
			account_detail_time_tv.setText("发放时间");

		} else if (flowType.equals("12")) {// 担保赔付 ，转出
			bean_ll.setVisibility(View.GONE);
			account_detail_money_tv.setText("赔付金额");
			account_detail_time_tv.setText("赔付时间");

		} else if (flowType.equals("13")) {// 担保赔付 ，接收
			bean_ll.setVisibility(View.GONE);
			account_detail_money_tv.setText("接收金额");
			account_detail_time_tv.setText("接收时间");

		} else if (flowType.equals("14")) {// 担保转账 ，转出
			bean_ll.setVisibility(View.GONE);
			// 显示汇款方
			linearlayout_record_form.setVisibility(View.VISIBLE);
			account_detail_money_tv.setText("转账金额");
			account_detail_time_tv.setText("转账时间");

		}

		// These three fields are filled the same way for every flow type.
		account_detail_current_state_value_tv.setText(current_state);
		account_detail_time_value_tv.setText(finish_time);
		account_remark__value_tv.setText(remark);
	}

	/**
	 * 用自己的点击事件 back
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
