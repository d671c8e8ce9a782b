package com.dorvevel.dwuliu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的车队 - 我的司机：车主车队里的司机（姓名、手机号），每次回到这一页时向服务器重新取。
 */
public class CarTeamDriverFragment extends BaseFragment {

	private ListView listView;
	private TextView emptyView;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private RowAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_carteam_list);
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(R.id.listview_carteam);
		emptyView = (TextView) findViewById(R.id.textview_carteam_empty);
		emptyView.setText(emptyText());
		adapter = new RowAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/** 车队列表的接口路径 */
	protected String path() {
		return "/openapi2/cararmy_driver_list/";
	}

	/** 应答里列表所在的项 */
	protected String listKey() {
		return "data";
	}

	protected String emptyText() {
		return "车队里还没有司机，点右上角“添加”添加司机";
	}

	/** 一行的主文字：司机姓名 */
	protected String title(Map<String, Object> row) {
		return String.valueOf(row.get("driver_name"));
	}

	/** 一行的副文字：司机手机号 */
	protected String info(Map<String, Object> row) {
		return String.valueOf(row.get("driver_mobileno"));
	}

	private void load() {
		if (!bShowNetWorkOk()) {
			return;
		}
		DialogLoading.getInstance().showLoading(getActivity());
		ApiClient.post(getActivity(), path(), new RequestParams(), new ApiClient.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ServerResponse response) {
				DialogLoading.getInstance().dimissLoading();
				if (getActivity() == null) {
					return;
				}
				if (!"0".equals(response.getStatus())) {
					myToast(response.getMsg());
					return;
				}
				rows.clear();
				Object list = response.getData().get(listKey());
				if (list instanceof List) {
					rows.addAll((List<Map<String, Object>>) list);
				}
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_carteam, parent, false);
			}
			Map<String, Object> row = rows.get(position);
			((TextView) convertView.findViewById(R.id.textview_carteam_item_title)).setText(title(row));
			((TextView) convertView.findViewById(R.id.textview_carteam_item_info)).setText(info(row));
			return convertView;
		}
	}
}
