package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.bean.MyRegion;

import java.util.ArrayList;

/**
 * 选择地区的表格：一格一个省/市/区县名称，被点中的一格高亮显示。
 * 列表由页面持有并就地更新，页面改完后调用 notifyDataSetChanged。
 */
public class MyChooseAreaAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyRegion> list;
	/** 高亮的位置，-1 为没有 */
	private int selection = -1;

	public MyChooseAreaAdapter(Context context, ArrayList<MyRegion> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 设置高亮的一格，-1 取消高亮
	 */
	public void setSeclection(int position) {
		selection = position;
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
		TextView tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_area, parent, false);
		}
		tv = (TextView) convertView.findViewById(R.id.area_name_tv);
		tv.setText(list.get(position).getName());
		if (position == selection) {
			tv.setBackgroundColor(Color.parseColor("#2E7D32"));
			tv.setTextColor(Color.WHITE);
		} else {
			tv.setBackgroundResource(R.drawable.bg_gray_shape);
			tv.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}
}
