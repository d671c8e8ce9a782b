package com.dorvevel.dwuliu.activity.add.goods;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.util.InputValidator;

import org.dwuliu.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 货主的货源详情里接单车主的列表（getgoodsdetail 的 car_persons）。每行可打电话、发消息，
 * 操作按钮按运单进展变化：待成交时“成交”（先填电子运单 PerfectGoodsInfo，确认后成交），
 * 成交的车主开始运输后“确认收货”，收货后“支付运费”，付过后显示“已付运费”。
 * 运单进展取自详情页最近一次的应答 pendingInfo。
 */
class GoodsDetailAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Map<String, Object>> list;
	private final GoodsDetaillActivity activity;

	GoodsDetailAdapter(Context context, ArrayList<Map<String, Object>> list, GoodsDetaillActivity activity) {
		this.context = context;
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_carperson, null);
			holder = new ViewHolder();
			holder.face = (ImageView) convertView.findViewById(R.id.imageview_carperson_face);
			holder.name = (TextView) convertView.findViewById(R.id.textview_carperson_name);
			holder.money = (TextView) convertView.findViewById(R.id.textview_carperson_money);
			holder.time = (TextView) convertView.findViewById(R.id.textview_carperson_time);
			holder.status = (TextView) convertView.findViewById(R.id.textview_carperson_status);
			holder.mobile = (TextView) convertView.findViewById(R.id.textview_carperson_mobileno);
			holder.call = (Button) convertView.findViewById(R.id.button_carperson_call);
			holder.message = (Button) convertView.findViewById(R.id.button_carperson_message);
			holder.action = (Button) convertView.findViewById(R.id.button_carperson_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> person = list.get(position);
		final String carUserId = GoodsDetailCallback.text(person, "userid");
		final String name = GoodsDetailCallback.text(person, "name");
		final String mobile = GoodsDetailCallback.text(person, "mobileno");
		String status = GoodsDetailCallback.text(person, "confirm_status");
		holder.name.setText(InputValidator.isEmpty(name) ? "未知" : name);
		holder.mobile.setText(mobile);
		String money = GoodsDetailCallback.text(person, "car_money");
		holder.money.setText("报价" + (InputValidator.isEmpty(money) ? "0" : money) + "元");
		String addtime = GoodsDetailCallback.text(person, "addtime");
		holder.time.setText(InputValidator.isEmpty(addtime) ? ""
				: TimeUtils.formatTimeStampStringExtend(context, TimeUtils.changeToLong(addtime)));
		holder.status.setText(status);
		activity.imageLoader.displayImage(GoodsDetailCallback.text(person, "face_url"), holder.face,
				activity.imageOptions);

		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
				context.startActivity(intent);
			}
		});
		holder.message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PraiseSetInterface.intentToChat(context, carUserId, name);
			}
		});

		Map<String, Object> info = activity.pendingInfo;
		if ("待成交".equals(status)) {
			action(holder.action, "成交", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 先填写电子运单，车主信息随运单带过去，运单确认后成交
					Intent intent = new Intent(context, PerfectGoodsInfo.class);
					intent.putExtra("billno", activity.billNo);
					intent.putExtra("car_userid", carUserId);
					intent.putExtra("electronic_bill_id", GoodsDetailCallback.text(person, "electronic_bill_id"));
					context.startActivity(intent);
				}
			});
		} else if ("已成交".equals(status) && InputValidator.isEmpty(GoodsDetailCallback.text(info, "shipping_time"))) {
			action(holder.action, "等待运输", null);
		} else if ("已成交".equals(status) && InputValidator.isEmpty(GoodsDetailCallback.text(info, "verify_time"))) {
			action(holder.action, "确认收货", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showReceiveCheckDialog();
				}
			});
		} else if ("已成交".equals(status) && !"1".equals(GoodsDetailCallback.text(info, "is_pay"))) {
			action(holder.action, "支付运费", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.requestPayAccount(carUserId);
				}
			});
		} else if ("已成交".equals(status)) {
			action(holder.action, "已付运费", null);
		} else {
			holder.action.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 按钮文字和点击；没有点击时按钮不可用 */
	private static void action(Button button, String label, View.OnClickListener listener) {
		button.setVisibility(View.VISIBLE);
		button.setText(label);
		button.setEnabled(listener != null);
		button.setOnClickListener(listener);
	}

	private static class ViewHolder {
		ImageView face;
		TextView name, money, time, status, mobile;
		Button call, message, action;
	}
}
