package com.dorvevel.dwuliu.widget.spinner;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * DropDownSpinner 的银行选项：银行列表接口返回的每一项是一个 Map，行里显示它的 "bankName"，
 * 选中后框里填的也是这个名字。getItem 返回整条 Map，供选中后取银行代码等字段。
 * 不按框里的文字过滤，下拉时总是列出全部银行。
 */
public class BankSpinnerAdapter extends BaseAdapter implements Filterable {
	private final Context context;
	private final List<Map<String, Object>> banks;

	public BankSpinnerAdapter(Context context, List<Map<String, Object>> banks) {
		this.context = context;
		this.banks = banks;
	}

	@Override
	public int getCount() {
		return banks == null ? 0 : banks.size();
	}

	@Override
	public Object getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					context.getResources().getDisplayMetrics());
			row.setPadding(padding, padding, padding, padding);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.setTextColor(Color.parseColor("#333333"));
		}
		row.setText(nameOf(banks.get(position)));
		return row;
	}

	private static String nameOf(Object bank) {
		Object name = bank instanceof Map ? ((Map<?, ?>) bank).get("bankName") : null;
		return name == null ? "" : String.valueOf(name);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = banks;
				results.count = getCount();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return nameOf(resultValue);
			}
		};
	}
}
