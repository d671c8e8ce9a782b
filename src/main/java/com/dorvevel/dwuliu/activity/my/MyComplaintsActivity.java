/*
 * Lists the user's complaints page by page. getData sends the starting index through HttpUtilNew,
 * and the reply comes back over EventBus to updateServerInfo under a tag made of the request path
 * and this class name. Pulling down reloads from index 0 and pulling up asks for the rows after
 * those already held; the stored currentIndex tells the subscriber whether to replace or append.
 * Tapping a row opens ComplaintsDetailActivity with that row's complaint_id.
 */
package com.dorvevel.dwuliu.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/** 我的投诉 */
public class MyComplaintsActivity extends BaseActivity {

	/**
	 * Backing list shared with MyAdapter; it is changed in place so the adapter sees every update.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	private PullToRefreshListView mPullListView;
	private MyAdapter mAdapter;
	private ListView listView;
	/**
	 * Index of the latest request; updateServerInfo reads it to decide between clearing and
	 * appending.
	 */
	private int currentIndex;
	
	private final String mPageName = "MyComplaintsActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before initAdapter sends the first request, so its reply has a subscriber.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_my_complaints);
		initViews();
		addListener();
		initAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_my_complaints);
		// BOTH enables pull-down refresh and pull-up loading.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
	}

	public void addListener() {

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> pullToRefreshBase) {
						getData(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> pullToRefreshBase) {
						// The next page starts after the loaded rows: with 20 rows held, the
						// request carries index 20 and the reply is appended.
						getData(mData.size(), true);

					}

				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView lv = (ListView) parent;
				Map<String, Object> item = (Map<String, Object>) lv
						.getItemAtPosition(position);
				Intent intent = new Intent(MyComplaintsActivity.this,
						ComplaintsDetailActivity.class);
				// Appending "" turns the id into a string; a missing id becomes "null".
				intent.putExtra("complaint_id", item.get("complaint_id") + "");
				startActivity(intent);
			}
		});

	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, this);
			listView.setAdapter(mAdapter);
		}

		getData(0, true);
	}

	/**
	 * The tag must equal the one getData passes to getcomplaintlist.
	 */
	@Subscriber(tag = "/openapi2/getcomplaintlist/MyComplaintsActivity")
	private void updateServerInfo(Map<String, Object> response) {
		mPullListView.onRefreshComplete(true);
		// Index 0 means a fresh load, so the old rows are dropped before the new page is added.
		if (currentIndex == 0) {
			mData.clear();
		}

		// The reply's "data" value must be a list of row maps.
		mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void getData(int currentIndex, boolean isdisplay) {
		if (bShowNetWorkOk()) {

			if (isdisplay) {
				mPullListView.setRefreshing();
			}

			RequestParams params = new RequestParams();
			params.put("index", currentIndex);
			// Saved before sending, so a later request overwrites it and the subscriber uses
			// whichever index was sent last.
			this.currentIndex = currentIndex;

			HttpUtilNew.getInstance().getcomplaintlist(params, context,
					"/openapi2/getcomplaintlist/MyComplaintsActivity");
		} else {
			// Without a network the refresh indicator is stopped at once.
			mPullListView.onRefreshComplete(false);
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private Context context;

		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			this.list = list;
			this.context = context;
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
		public View getView(int position, View convertView, final ViewGroup parent) {
			View view = convertView;
			ViewHolder iconViewHolder;
			// Rows are inflated once and their TextViews cached in the tag; recycled views reuse
			// them.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.my_complaints_listview_item, null);
				iconViewHolder = new ViewHolder();
				iconViewHolder.my_com_no_tv = (TextView) view.findViewById(R.id.my_com_no_tv);
				iconViewHolder.my_com_deal_state_tv = (TextView) view
						.findViewById(R.id.my_com_deal_state_tv);
				iconViewHolder.my_com_time_tv = (TextView) view
						.findViewById(R.id.my_com_time_tv);
				view.setTag(iconViewHolder);
			} else {
				iconViewHolder = (ViewHolder) view.getTag();
			}
			
			iconViewHolder.my_com_no_tv.setText("被投诉人：" + list.get(position).get("complaint_dename"));
			// state goes through String.valueOf, so a missing value shows as "null".
			iconViewHolder.my_com_deal_state_tv.setText(StringUtil.formatTextColor("处理状态：",
					String.valueOf(list.get(position).get("state"))));
			iconViewHolder.my_com_time_tv.setText("投诉时间："
					+ list.get(position).get("addtime"));

			return view;
		}

		private class ViewHolder {
			public TextView my_com_no_tv;
			public TextView my_com_deal_state_tv;
			public TextView my_com_time_tv;
		}

	}

}
