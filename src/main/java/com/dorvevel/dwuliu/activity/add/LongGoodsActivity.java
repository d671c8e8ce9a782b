/*
 * Shows the user's saved long-distance goods routes in a pull-to-refresh list and lets the user
 * add one from two picked cities or delete one after a long-press. Requests go out through
 * HttpUtilNew's bill_custmo_line calls, each with a tag string that matches one @Subscriber method
 * here. EventBus registration spans onCreate to onDestroy so those methods can be reached.
 * currentIndex ties each list response to its request: offset 0 replaces mData, and a larger
 * offset appends a page. Adding or deleting a route ends with a reload from offset 0, and the map
 * field hands the long-pressed row to the dialog's OK handler.
 */
package com.dorvevel.dwuliu.activity.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BroadCastBaseActivity;
import com.dorvevel.dwuliu.dialog.DeleteOptionDialog;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase.Mode;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase.OnRefreshListener2;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements OnClickListener so that a single onClick can dispatch, by view id, for both the
 * header buttons and the delete dialog.
 */
public class LongGoodsActivity extends BroadCastBaseActivity implements
		OnClickListener {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private MyAdapter mAdapter;
	/**
	 * The same list object backs MyAdapter. It is only cleared and appended to, which keeps the
	 * adapter and the activity looking at one list.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private Button start_btn;
	private Button end_btn;
	private Button add_longgoods_btn;
	private DeleteOptionDialog deleteOptionDialog;
	/**
	 * Holds the long-pressed row until OK is pressed. It is null before any long-press.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longgoods);
		// Registration happens before the first getData in initAdapter, so the first list response
		// can reach updateData.
		EventBus.getDefault().register(this);

		initView();
		addListeners();
		initAdapter();
	}

	/**
	 * Guards against building a second adapter, then always requests offset 0 with the spinner.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, LongGoodsActivity.this);
			listView.setAdapter(mAdapter);
		}

		getData(0, true);

	}

	public void back(View v) {
		finish();
	}

	private void initView() {

		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_longgoods);
		// Both pull directions are active: down restarts at offset 0 and up continues from the
		// current row count.
		mPullListView.setMode(Mode.BOTH);
		listView = mPullListView.getRefreshableView();

		start_btn = (Button) findViewById(R.id.start_btn);
		end_btn = (Button) findViewById(R.id.end_btn);
		add_longgoods_btn = (Button) findViewById(R.id.add_longgoods_btn);
	}

	private void addListeners() {
		mPullListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, with 40 rows loaded the request carries index 40, and
						// updateData appends the reply instead of clearing.
						getData(mData.size(), true);
					}

				});
		this.start_btn.setOnClickListener(this);
		this.end_btn.setOnClickListener(this);
		this.add_longgoods_btn.setOnClickListener(this);

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adView,
					View arg1, int position, long arg3) {
				ListView ll = (ListView) adView;
				// Remembers the pressed row and builds a fresh dialog whose buttons report back to
				// this activity's onClick. Returning true keeps a normal click from also firing.
				map = (Map<String, Object>) ll.getItemAtPosition(position);
				deleteOptionDialog = new DeleteOptionDialog(
						LongGoodsActivity.this);
				deleteOptionDialog.setOnClickListener(LongGoodsActivity.this);
				deleteOptionDialog.show();
				return true;
			}
		});

	}

	private void delLongGoods(String id) {
		RequestParams params = new RequestParams();
		// The route's id is sent as custmo_line_id. updateDelLongGoods handles the reply by tag.
		params.put("custmo_line_id", id);
		HttpUtilNew.getInstance().billCustmoLineDelete(
				params,
				context,
				"/openapi2/bill_custmo_line_delete/LongGoodsActivity");
	}

	@Subscriber(tag = "/openapi2/bill_custmo_line_delete/LongGoodsActivity")
	private void updateDelLongGoods(Map<String, Object> map) {
		// Whatever the delete reply contains, the first page is requested again.
		getData(0, true);
	}

	/**
	 * Latest requested offset. updateData clears mData only when it is 0.
	 */
	private int currentIndex;

	/**
	 * The setRefreshing call is skipped when needShowLoading is false, as in receiveMessage.
	 */
	private void getData(int index, boolean needShowLoading) {
		if (needShowLoading)
			mPullListView.setRefreshing();
		RequestParams params = new RequestParams();
		params.put("index", index);
		currentIndex = index;
		HttpUtilNew.getInstance().billCustmoLineList(params, context,
				"/openapi2/bill_custmo_line_list/LongGoodsActivity");

	}

	@Subscriber(tag = "/openapi2/bill_custmo_line_list/LongGoodsActivity")
	private void updateData(Map<String, Object> map) {
		// Ends the pull animation first. An offset-0 reply then replaces the rows, while any other
		// offset adds the "data" list after the existing ones.
		mPullListView.onRefreshComplete(true);
		if (currentIndex == 0)
			mData.clear();
		mData.addAll((ArrayList<Map<String, Object>>) map.get("data"));
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void addLongGoods() {
		RequestParams params = new RequestParams();
		// The parameters are the texts now on the buttons, which onClick has already checked
		// against the placeholder labels.
		params.put("startunit", start_btn.getText());
		params.put("endunit", end_btn.getText());
		HttpUtilNew.getInstance().billCustmoLineAdd(params, context,
				"/openapi2/bill_custmo_line_add/LongGoodsActivity");
	}

	@Subscriber(tag = "/openapi2/bill_custmo_line_add/LongGoodsActivity")
	private void updateLongGoods(Map<String, Object> map) {
		// Reloads from offset 0 and puts back the placeholder labels, which forces a fresh city
		// pick before the next add.
		getData(0, true);
		start_btn.setText("出发地");
		end_btn.setText("目的地");
	}

	@Override
	public void onClick(View v) {
		// The origin placeholder is tested first, so only one prompt shows even if both cities are
		// missing.
		if (v.getId() == R.id.add_longgoods_btn) {
			if (String.valueOf(start_btn.getText()).equals("出发地")) {
				myToast("请选择出发地");
			} else {
				if (String.valueOf(end_btn.getText()).equals("目的地")) {
					myToast("请选择目的地");
				} else {
					addLongGoods();
				}
			}

		} else if (v.getId() == R.id.start_btn) {
			Intent intent = new Intent(getApplicationContext(),
					SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 1);
			intent.putExtras(bundle);
			// Codes 4 and 5 separate the origin and destination picks when the result returns.
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.end_btn) {
			Intent intent = new Intent(getApplicationContext(),
					SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		} else if (v.getId() == R.id.btn_ok) {
			deleteOptionDialog.dismiss();
			// After closing the dialog, deletes the route whose id came from the row saved on
			// long-press.
			delLongGoods(String.valueOf(map.get("id")));
		} else if (v.getId() == R.id.btn_cancel) {
			deleteOptionDialog.dismiss();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply with code 4 or 5 changes a button; other results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 4) {
				String source = data.getStringExtra("result");
				start_btn.setText(source);
			} else if (requestCode == 5) {
				String dest = data.getStringExtra("result");
				end_btn.setText(dest);
			}
		}
	}

	@Override
	protected void receiveMessage(int status, Intent intent) {
		super.receiveMessage(status, intent);
		getData(0, false);
	}

	/**
	 * Works directly on mData; the Context parameter is unused, and inflation uses the enclosing
	 * activity.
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
			// Returns the position itself as the id, which is not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and fills a holder only for a new view; a recycled view reuses the holder
			// from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(LongGoodsActivity.this)
						.inflate(R.layout.item_long_goods, null);
				holder = new ViewHolder();
				holder.parent_rl = (RelativeLayout) convertView
						.findViewById(R.id.parent_rl);
				holder.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_unread = (TextView) convertView
						.findViewById(R.id.tv_unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, Object> map = list.get(position);
			// This row-level long-click returns false and so does not consume the press.
			holder.parent_rl.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			// Rebound on each getView so the click uses this position's map even when the view is
			// recycled.
			holder.parent_rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LongGoodsActivity.this,
							NearGoodsListActivity.class);
					Bundle bundle = new Bundle();
					// NearGoodsListActivity gets type 3 plus the row's start and end city as
					// strings.
					bundle.putInt("type", 3);
					bundle.putString("startunit",
							String.valueOf(map.get("startunit")));
					bundle.putString("endunit",
							String.valueOf(map.get("endunit")));
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});

			holder.tv_name.setText(String.valueOf(map.get("startunit")) + "——"
					+ String.valueOf(map.get("endunit")));
			holder.tv_time.setText(String.valueOf(map.get("addtime")));
			// Text comparison means only a value printed as exactly "0" hides the badge; any other
			// value is shown as the count.
			if (String.valueOf(map.get("total_records")).equals("0")) {
				holder.tv_unread.setVisibility(View.GONE);
			} else {
				holder.tv_unread.setVisibility(View.VISIBLE);
				holder.tv_unread.setText(String.valueOf(map
						.get("total_records")));
			}
			return convertView;
		}

		private class ViewHolder {
			private RelativeLayout parent_rl;
			private ImageView iv_avatar;
			private TextView tv_name, tv_time, tv_unread;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so later tagged events are not delivered to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
