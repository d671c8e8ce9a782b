/*
 * Lists a user's reviews in a pull-to-refresh list, loading them in chunks by offset. getData
 * sends a request through HttpUtilNew under a tag. The reply arrives through EventBus at
 * updateServerInfo, whose @Subscriber tag matches, so the fragment must be registered; onCreate
 * registers it and onDestroy unregisters it. currentIndex carries the requested offset to that
 * handler, which clears mData when the offset is 0 and otherwise appends. The inner adapter reads
 * mData directly and draws each review's name, time, text and star rating.
 */
package com.dorvevel.dwuliu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BadPraiseFragment extends BaseFragment {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private MyAdapter mAdapter;
	private Bundle bundle;
	/**
	 * Offset of the latest request; read when the reply arrives to choose between replacing and
	 * appending.
	 */
	private int currentIndex;
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before initAdapter sends the first request, so its reply can be delivered to
		// updateServerInfo.
		EventBus.getDefault().register(this);
		setContentView(R.layout.fragment_bad_praise);
		initAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_bad_praiselist);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
	}

	@Override
	public void addListener() {
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up uses the number of rows already held as the offset; with 20 rows
						// loaded it asks for index 20.
						getData(mData.size(), true);
					}
				});
	}

	/**
	 * 服务器返回用户评论列表
	 * 
	 * @param response
	 */
	@Subscriber(tag = "/openapi2/bill_assessment_list/BadPraiseFragment")
	private void updateServerInfo(Map<String, Object> response) {
		// No result code is checked here. The handler expects the map to hold a data list and ends
		// the refresh as successful.
		mPullListView.onRefreshComplete(true);
		if (currentIndex == 0) {
			mData.clear();
		}
		mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 评论列表
	 * 
	 * @param index
	 */
	protected void getData(int index, boolean isRefresh) {
		if (bShowNetWorkOk()) {
			if (isRefresh) {
				mPullListView.setRefreshing();
			}
			RequestParams params = new RequestParams();
			// Lists the reviews for the user id passed in the activity extras, or for the
			// logged-in user if none is given. A missing extra is checked first, since
			// String.valueOf would turn it into the text "null", which is not blank.
			if (bundle != null
					&& bundle.getString("getuserid") != null
					&& !StringUtil.isBlank(String.valueOf(bundle
							.getString("getuserid")))) {
				params.put("getuserid",
						String.valueOf(bundle.getString("getuserid")));
			} else {
				params.put("getuserid",
						SharedPreferencesUtil.readUserid(getActivity()));
			}
			params.put("assessment_type", 0);
			params.put("index", index);
			// Stored before sending, so updateServerInfo can tell a first load from a following
			// chunk.
			currentIndex = index;
			HttpUtilNew.getInstance().bill_assessment_list(params, getActivity(), "/openapi2/bill_assessment_list/BadPraiseFragment");
		} else {
			mPullListView.onRefreshComplete(false);
		}
	}

	private void initAdapter() {

		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, getActivity());
			listView.setAdapter(mAdapter);
		}

		// The extras are read before the first getData call, which needs them to pick the user id.
		bundle = getActivity().getIntent().getExtras();
		getData(0, true);
	}

	@Override
	public void onDestroy() {
		// Unregistering stops replies from reaching this fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<Map<String, Object>> list;
		private Context context;

		/**
		 * Keeps the list passed in rather than a copy, so it sees every change the fragment makes
		 * to mData.
		 */
		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			super();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// Rows are recycled. A view is inflated and its child views cached in a ViewHolder
			// only when convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.praise_list_item, null);
				holder = new ViewHolder();
				holder.praised_name_tv = (TextView) view
						.findViewById(R.id.praised_name_tv);
				holder.praise_time_tv = (TextView) view
						.findViewById(R.id.praise_time_tv);
				holder.praise_content_tv = (TextView) view
						.findViewById(R.id.praise_content_tv);
				holder.account_star_bar = (RatingBar) view
						.findViewById(R.id.account_star_bar);
				holder.bar_num_tv = (TextView) view
						.findViewById(R.id.bar_num_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Map<String, Object> map = list.get(position);
			holder.praised_name_tv.setText(String.valueOf(map.get("username")));
			holder.praise_time_tv.setText(String.valueOf(map.get("addtime")));
			holder.praise_content_tv.setText(String
					.valueOf(map.get("content")));
			// The star value is parsed as a float for the rating bar, so "4" gives 4.0. It is also
			// shown as text followed by 星.
			holder.account_star_bar.setRating(Float.parseFloat(map.get("star")
					.toString()));
			holder.bar_num_tv.setText(String.valueOf(map.get("star")) + "星");
			return view;
		}

		class ViewHolder {
			private TextView praised_name_tv;
			private TextView praise_time_tv;
			private TextView praise_content_tv;
			private RatingBar account_star_bar;
			private TextView bar_num_tv;
		}
	}
}
