/*
 * Binds a list of map rows to certification-item views: each row's TextView shows "auditing_name"
 * with a top icon chosen by whether "checkresult" equals 1. Only a fresh row inflates its layout;
 * a recycled row reuses the holder kept in its tag.
 */
package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FrendsCertifiedAdapter extends BaseAdapter {
	private Context mContext; // 定义Context
	private ArrayList<HashMap<String, Object>> data;

	public FrendsCertifiedAdapter(Context context,
			ArrayList<HashMap<String, Object>> certifiedList) {
		mContext = context;
		this.data = certifiedList;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_frends_certified_list, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the value 1 counts as certified. A missing "checkresult" throws
		// NullPointerException, and non-numeric text throws NumberFormatException.
		if (Integer.parseInt(data.get(position).get("checkresult").toString()) == 1) {
			Drawable top = mContext.getResources().getDrawable(
					R.drawable.certified_tag);
			// setCompoundDrawables draws with the bounds the drawable already has, so they are set
			// to its minimum size first.
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			holder.tv_city.setCompoundDrawables(null, top, null, null);
			// Unlike CertifiedCenterAdapter, which uses String.valueOf, calling toString here
			// throws NullPointerException when "auditing_name" is missing.
			holder.tv_city.setText(data.get(position).get("auditing_name")
					.toString());

		} else {
			Drawable top = mContext.getResources().getDrawable(
					R.drawable.unauthorized_tag);
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			holder.tv_city.setCompoundDrawables(null, top, null, null);
			holder.tv_city.setText(data.get(position).get("auditing_name")
					.toString());
		}

		return convertView;
	}

	// 定义view holder
	private class ViewHolder {
		private TextView tv_city;

		public ViewHolder(View itemView) {
			if (tv_city == null) {
				tv_city = (TextView) itemView.findViewById(R.id.certifiedName);
			}

		}

	}
}
