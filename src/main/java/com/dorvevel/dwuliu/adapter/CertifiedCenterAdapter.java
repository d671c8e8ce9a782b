/*
 * Binds a list of map rows to certification-item views, one TextView per row, with a top icon
 * chosen by the row's "checkresult" value and the row's "auditing_name" as text. The flag, set in
 * the constructor or later through setFlag, picks which pair of item names is drawn in red.
 * setFlag does not notify the list, so rows already on screen keep their old styling until getView
 * runs for them again.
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
import com.dorvevel.dwuliu.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 认证信息Adapter
 * 
 * */
public class CertifiedCenterAdapter extends BaseAdapter {
	private Context mContext; // 定义Context
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Zero selects the first pair of highlighted names in getView; any other value selects the
	 * second pair.
	 */
	private int flag = 0;

	public CertifiedCenterAdapter(Context context,
			ArrayList<HashMap<String, Object>> certifiedList, int flag) {
		mContext = context;
		this.data = certifiedList;
		this.flag = flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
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

		// Only a fresh row inflates the layout and finds its TextView; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_frends_certified_list, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// "checkresult" must be present and numeric: a missing key throws NullPointerException on
		// toString, and text such as "yes" throws NumberFormatException. A missing "auditing_name"
		// does not throw, because String.valueOf turns null into the text "null".
		int checkResult = Integer.parseInt(data.get(position)
				.get("checkresult").toString());
		String auditingName = String.valueOf(data.get(position).get(
				"auditing_name"));

		// Only the value 1 gets the certified icon; 0, 2 or any other number gets the unauthorized
		// icon.
		if (checkResult == 1) {
			Drawable top = mContext.getResources().getDrawable(
					R.drawable.certified_tag);
			// setCompoundDrawables draws with the bounds the drawable already has, so they are set
			// to its minimum size first.
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			holder.tv_city.setCompoundDrawables(null, top, null, null);

		} else {
			Drawable top = mContext.getResources().getDrawable(
					R.drawable.unauthorized_tag);
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			holder.tv_city.setCompoundDrawables(null, top, null, null);
		}

		// 指定的认证项名称标红显示
		if (flag == 0) {
			// Matching is exact string equality, so a name with extra spaces is not highlighted.
			if (auditingName.equals("车头照") || auditingName.equals("行驶证")) {
				holder.tv_city.setText(StringUtil.formatTextRed(auditingName));
			} else {
				holder.tv_city.setText(auditingName);
			}
		} else {
			if (auditingName.equals("门头") || auditingName.equals("名片")) {
				holder.tv_city.setText(StringUtil.formatTextRed(auditingName));
			} else {
				holder.tv_city.setText(auditingName);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_city;

		public ViewHolder(View itemView) {
			if (tv_city == null) {
				tv_city = (TextView) itemView.findViewById(R.id.certifiedName);
			}

		}
	}
}
