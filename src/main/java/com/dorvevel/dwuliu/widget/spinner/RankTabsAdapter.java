package com.dorvevel.dwuliu.widget.spinner;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * DropDownSpinner 的字符串选项（单位、银行名称等）。
 * 不按框里已有的文字过滤，下拉时总是列出全部选项。
 */
public class RankTabsAdapter extends ArrayAdapter<String> {
	private final int resource;
	private final List<String> items;

	/**
	 * @param resource 选项行的布局（根为 TextView），传 0 用内置的一行文字
	 * @param items 选项
	 */
	public RankTabsAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
		this.resource = resource;
		this.items = Arrays.asList(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			if (resource != 0) {
				row = (TextView) LayoutInflater.from(getContext()).inflate(resource, parent, false);
			} else {
				row = new TextView(getContext());
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getContext().getResources().getDisplayMetrics());
				row.setPadding(padding, padding, padding, padding);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				row.setTextColor(Color.parseColor("#333333"));
			}
		}
		row.setText(getItem(position));
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = items;
				results.count = items.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}
		};
	}
}
