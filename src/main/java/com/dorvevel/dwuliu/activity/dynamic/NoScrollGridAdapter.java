package com.dorvevel.dwuliu.activity.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvevel.dwuliu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 动态图片九宫格：每格一张图片（小图地址），由 ImageLoader 加载
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> imageUrls;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NoScrollGridAdapter(Context ctx, ArrayList<String> urls, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.mContext = ctx;
		this.imageUrls = urls;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_trends_grid_image, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_trends_grid_image);
		imageLoader.displayImage(imageUrls.get(position), iv, options);
		return convertView;
	}
}
