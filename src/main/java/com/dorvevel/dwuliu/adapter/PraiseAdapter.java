package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.bean.Praise;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 动态详情里点赞的人：头像和名字（没有名字时取userid后6位）
 */
public class PraiseAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Praise> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PraiseAdapter(Context ctx, ArrayList<Praise> items, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.mContext = ctx;
		this.items = items;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	/** 只换引用，调用者再 notifyDataSetChanged */
	public void setItems(ArrayList<Praise> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_praise_grid, null);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_praise_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_praise_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Praise praise = items.get(position);
		String name = praise.getName();
		if (StringUtil.isBlank(name)) {
			name = praise.getUserid();
			if (name != null && name.length() > 6) {
				name = name.substring(name.length() - 6);
			}
		}
		holder.tv_name.setText(name);
		imageLoader.displayImage(praise.getFace_url(), holder.iv_avatar, options);
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_name;
	}
}
