package com.dorvevel.dwuliu.searchcity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.bean.City;

import java.util.List;

/**
 * 城市搜索结果列表：一行一个地区（如 “江苏.南京.鼓楼区”），点一行即选中该地区，
 * 交给搜索页返回给调用它的页面。
 */
public class SearchCityAdapter extends BaseAdapter {

	private List<City> list;
	private Context context;
	private SearchCityActivity activity;

	public SearchCityAdapter(List<City> list, Context context, SearchCityActivity activity) {
		this.list = list;
		this.context = context;
		this.activity = activity;
	}

	public void setList(List<City> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_city, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.search_city_tv);
		final String area = list.get(position).getCity();
		tv.setText(area);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectCityItem(area);
			}
		});
		return convertView;
	}
}
