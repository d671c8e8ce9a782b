package com.dorvevel.dwuliu.activity.my;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

import java.util.List;
import java.util.Map;

/**
 * 我的悬赏(奖励流水)列表：每行显示奖励名称和说明，数据为服务器 pay_reward_flow 应答 data 中的项
 * (reward_name, remark)。列表与页面共用同一个 List，页面改动后调用 notifyDataSetChanged。
 */
public class RewardFlowAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	/**
	 * context 与 activity 在调用处是同一个页面，行布局用该页面的 LayoutInflater 生成
	 */
	public RewardFlowAdapter(Context context, List<Map<String, Object>> list, Activity activity) {
		this.list = list;
		this.inflater = activity.getLayoutInflater();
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
			convertView = inflater.inflate(R.layout.item_reward_flow, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_reward_name);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_reward_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		holder.tv_name.setText(text(item, "reward_name"));
		holder.tv_remark.setText(text(item, "remark"));
		return convertView;
	}

	private static String text(Map<String, Object> item, String key) {
		Object value = item.get(key);
		return value == null ? "" : value.toString();
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_remark;
	}
}
