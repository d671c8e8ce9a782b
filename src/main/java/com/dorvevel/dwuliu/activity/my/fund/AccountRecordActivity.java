/*
 * Shows the account's flow records as a paged list that refreshes from both ends. Pulling down
 * asks for records from index 0, and pulling up asks from the number of rows already loaded. The
 * reply reaches the EventBus subscriber, which either replaces or extends mData depending on the
 * offset stored in currentIndex. MyAdapter holds the same list object, so notifyDataSetChanged is
 * enough to redraw. Rows are grouped under a date header that appears only where the formatted
 * finish_time differs from the row above. Tapping a row opens AccountRecordDetailActivity with the
 * record's flow fields.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

import org.dwuliu.utils.TimeUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 账户记录
 * 
 */
public class AccountRecordActivity extends BaseActivity {
	private PullToRefreshListView mPullListView;

	/**
	 * Shared by reference with MyAdapter, so it is only changed in place with clear and addAll;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	private ListView listView;
	/**
	 * Offset of the last request sent; the reply handler reads it to decide between replacing and
	 * appending.
	 */
	private int currentIndex;// 当前下拉刷新位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_record);
		EventBus.getDefault().register(this);
		initViews();
		addListener();
		initAdapter();
	}

	public void initViews() {
		mPullListView = (PullToRefreshListView) this
				.findViewById(R.id.listview_record);
		// BOTH enables pull-down and pull-up, which map to the two callbacks in addListener.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
	}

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
						// The count of loaded rows is the next index, e.g. with 20 rows loaded it
						// asks for index 20 and the reply is appended after them.
						getData(mData.size(), true);
					}

				});
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initAdapter() {
		// The guard keeps the adapter from being created and set twice if initAdapter runs again.
		if (null == mAdapter) {
			mAdapter = new MyAdapter(mData, this);
			listView.setAdapter(mAdapter);
		}
		getData(0, true);// 默认刷新
	}

	@Subscriber(tag = "/openapi2/pay_useraccount_flow/AccountRecordActivity")
	private void updateServerInfo(Map<String, Object> response) {
		// 账户记录流水
		mPullListView.onRefreshComplete(true);
		// An offset of 0 means a fresh load, so old rows are dropped. Any other offset keeps them
		// and adds the new page.
		if (currentIndex == 0) {
			mData.clear();
		}
		// The reply's data value must be an ArrayList of maps. If it is missing, addAll receives
		// null and throws NullPointerException.
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> arr = (ArrayList<Map<String, Object>>) response
				.get("data");
		mData.addAll(arr);
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	// 从指定位置加载账户记录
	private void getData(int posta, boolean isNotify) {
		// If the check fails, no request is sent, currentIndex keeps its old value, and the
		// indicator is ended at once.
		if (bShowNetWorkOk()) {
			if (isNotify) {
				mPullListView.setRefreshing();
			}
			RequestParams params = new RequestParams();
			params.put("index", posta);
			// Stored before sending so the reply handler sees the offset of this request.
			currentIndex = posta;
			HttpUtilNew.getInstance().pay(params, context,
					"/openapi2/pay_useraccount_flow/", "AccountRecordActivity");

		} else {
			mPullListView.onRefreshComplete(false);
		}
	}

	/**
	 * Reads rows straight from the activity's list and uses the position as the item id.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;

		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			this.list = list;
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (view == null) {
				view = LayoutInflater.from(AccountRecordActivity.this)
						.inflate(R.layout.account_record_item, null);
				holder = new ViewHolder();
				holder.account_time_ll = (LinearLayout) view
						.findViewById(R.id.account_time_ll);
				holder.item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
				holder.account_time = (TextView) view
						.findViewById(R.id.account_time);
				holder.account_type_tv = (TextView) view
						.findViewById(R.id.account_type_tv);
				holder.account_type_value_tv = (TextView) view
						.findViewById(R.id.account_type_value_tv);
				holder.account_type_time_tv = (TextView) view
						.findViewById(R.id.account_type_time_tv);
				holder.account_type_state_tv = (TextView) view
						.findViewById(R.id.account_type_state_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Map<String, Object> map = list.get(position);
			// The header decision compares this row's date, formatted by TimeUtils.setDateToShow2,
			// with the previous row's date. time2 stays "" for the first row.
			String time1 = TimeUtils.setDateToShow2(String.valueOf(map
					.get("finish_time")));
			String time2 = "";
			if (position != 0) {
				time2 = TimeUtils.setDateToShow2(String.valueOf(list.get(
						position - 1).get("finish_time")));
			}
			// Trace for dates A, A, B: position 0 has blank time2, so its header shows A. Position
			// 1 equals the row above and is not blank, so its header is hidden. Position 2
			// differs, so it falls to the last branch and shows B.
			if (position == 0 || time1.equals(time2)) {
				if (StringUtil.isBlank(time2)) {
					holder.account_time.setText(time1);
					holder.account_time_ll.setVisibility(View.VISIBLE);

				} else {
					// Every branch sets the header visibility explicitly because views are
					// recycled. A reused row would otherwise keep the previous row's header state.
					holder.account_time_ll.setVisibility(View.GONE);

				}

			} else if (time1.equals(time2)) {
				holder.account_time_ll.setVisibility(View.GONE);

			} else {
				holder.account_time.setText(time1);
				holder.account_time_ll.setVisibility(View.VISIBLE);
			}
			holder.account_time_ll.setEnabled(false);//时间控件不让点击
			holder.account_type_tv.setText(String.valueOf(map.get("flow_name")));
			holder.account_type_value_tv.setText(String.valueOf(map
					.get("amounts")) + "元");
			holder.account_type_time_tv.setText(String.valueOf(map
					.get("finish_time")));
			holder.account_type_state_tv.setText(String.valueOf(map
					.get("current_state")));

			// The listener is set again on every bind so it captures this position's map rather
			// than the one the recycled view last showed.
			holder.item_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AccountRecordActivity.this,
							AccountRecordDetailActivity.class);
					// Missing keys reach the detail screen as the text "null", because each value
					// goes through String.valueOf.
					intent.putExtra("flow_name",
							String.valueOf(map.get("flow_name")));
					intent.putExtra("flow_type",
							String.valueOf(map.get("flow_type")));
					intent.putExtra("flow_id",
							String.valueOf(map.get("flow_id")));
					intent.putExtra("flow_orderno",
							String.valueOf(map.get("flow_orderno")));
					AccountRecordActivity.this.startActivity(intent);

				}
			});

			return view;
		}

		private class ViewHolder {
			private TextView account_time, account_type_tv,
					account_type_value_tv, account_type_time_tv,
					account_type_state_tv;
			private LinearLayout account_time_ll, item_ll;
		}
	}
}
