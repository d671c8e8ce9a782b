/*
 * Lists the user's saved long-distance car-source routes in a pull-to-refresh list and lets the
 * user add a route by picking two cities or delete one after a long-press. Each server call goes
 * through HttpUtilNew with a tag string, and the @Subscriber method on this activity with the same
 * tag handles the event EventBus delivers for it, so registration must be in place before the
 * first request. Listing is paged by offset: currentIndex records the offset of the latest request
 * so the list handler knows whether to replace or extend mData. Adding or deleting a route ends
 * with a reload from offset 0. The map field carries the long-pressed row to the dialog's confirm
 * button.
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
 * One onClick serves the three header buttons and the delete dialog's OK and Cancel buttons, told
 * apart by view id.
 */
public class LongCarsActivity extends BroadCastBaseActivity implements
		OnClickListener {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private MyAdapter mAdapter;
	/**
	 * Shared by reference with MyAdapter and changed in place before notifyDataSetChanged, so it
	 * must never be reassigned or the adapter would keep showing the old list.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private Button start_btn;
	private Button end_btn;
	private Button add_longgoods_btn;
	private TextView long_tv;

	private DeleteOptionDialog deleteOptionDialog;
	/**
	 * Row chosen by the last long-press; onClick reads its id when OK is pressed. It stays null
	 * until the first long-press.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longgoods);
		// Registered before initAdapter sends the first request, so the tagged handlers below can
		// receive its result.
		EventBus.getDefault().register(this);

		initView();
		addListeners();
		initAdapter();
	}

	/**
	 * The adapter is built once over mData, then the first page (offset 0) is always requested
	 * with the refresh indicator shown.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, LongCarsActivity.this);
			listView.setAdapter(mAdapter);
		}
		getData(0, true);
	}

	public void back(View v) {
		finish();
	}

	private void initView() {
		long_tv = (TextView) findViewById(R.id.long_tv);
		long_tv.setText("长途车源");
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_longgoods);
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
		// page.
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
						// The offset is the number of rows already held. For example, with 20 rows
						// it sends index 20, and the handler appends because currentIndex is not
						// 0.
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
				showDeleteDialog((Map<String, Object>) ll.getItemAtPosition(position));
				// Returning true consumes the press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	/**
	 * A new dialog is built on each call. The activity is its click listener, so OK and Cancel
	 * reach onClick.
	 */
	private void showDeleteDialog(Map<String, Object> row) {
		map = row;
		deleteOptionDialog = new DeleteOptionDialog(LongCarsActivity.this);
		deleteOptionDialog.setOnClickListener(LongCarsActivity.this);
		deleteOptionDialog.show();
	}

	/**
	 * Offset of the most recent list request: 0 makes the response replace mData, and any other
	 * value appends to it.
	 */
	private int currentIndex;

	/**
	 * Sends only the offset. Passing needShowLoading false skips setRefreshing, which
	 * receiveMessage uses for a quiet reload.
	 */
	private void getData(int index, boolean needShowLoading) {
		if (needShowLoading)
			mPullListView.setRefreshing();
		RequestParams params = new RequestParams();
		params.put("index", index);
		currentIndex = index;
		HttpUtilNew.getInstance().carCustmoLineList(params, context,
				"/openapi2/car_custmo_line_list/LongCarsActivity");

	}

	/**
	 * Stops the refresh animation, then clears old rows only for an offset-0 request before adding
	 * the "data" list. A pull-down therefore replaces the list and a pull-up extends it.
	 */
	@Subscriber(tag = "/openapi2/car_custmo_line_list/LongCarsActivity")
	private void updateDelLongGoods(Map<String, Object> map) {
		mPullListView.onRefreshComplete(true);
		if (currentIndex == 0)
			mData.clear();
		mData.addAll((ArrayList<Map<String, Object>>) map.get("data"));
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * id(自身)
	 * 
	 * @param id
	 */
	private void delCarGoods(String id) {
		// The row id goes out as custmo_line_id. updateDelCarGoods handles the result through the
		// matching tag.
		RequestParams params = new RequestParams();
		params.put("custmo_line_id", id);
		HttpUtilNew.getInstance().carCustmoLineDelete(params, context,
				"/openapi2/car_custmo_line_delete/LongCarsActivity");
	}

	/**
	 * Any event under the delete tag triggers a reload from offset 0; its map payload is not read.
	 */
	@Subscriber(tag = "/openapi2/car_custmo_line_delete/LongCarsActivity")
	private void updateDelCarGoods(Map<String, Object> map) {
		getData(0, true);
	}

	/**
	 * Sends the city names currently shown on the two buttons. onClick calls this only after both
	 * labels differ from their placeholders.
	 */
	private void addLongGoods() {
		RequestParams params = new RequestParams();
		params.put("startunit", start_btn.getText());
		params.put("endunit", end_btn.getText());
		HttpUtilNew.getInstance().carCustmoLineAdd(params, context,
				"/openapi2/car_custmo_line_add/LongCarsActivity");
	}

	/**
	 * After an add, the list reloads from offset 0 and the placeholder labels return, so the add
	 * button refuses another add until both cities are picked again.
	 */
	@Subscriber(tag = "/openapi2/car_custmo_line_add/LongCarsActivity")
	private void updateAddLongGoods(Map<String, Object> map) {
		getData(0, true);
		start_btn.setText("出发地");
		end_btn.setText("目的地");
	}

	@Override
	public void onClick(View v) {
		// The origin is checked before the destination, so with neither picked only the origin
		// prompt appears.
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
			// Request code 4 marks the origin pick and 5 the destination pick. onActivityResult
			// uses the code to decide which button gets the returned city.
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
			// The dialog is dismissed, then the delete request uses the id of the row stored by
			// showDeleteDialog.
			delCarGoods(String.valueOf(map.get("id")));
		} else if (v.getId() == R.id.btn_cancel) {
			deleteOptionDialog.dismiss();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the button text unchanged. Only RESULT_OK with code 4 or 5
		// copies the "result" extra.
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
	 * Reads straight from the activity's mData. The Context argument is not kept; rows inflate
	 * from the outer activity.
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
			// Position doubles as the id, so ids shift whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled view is offered. The holder stored as the view's tag
			// saves repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(LongCarsActivity.this)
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
			// The row's own long-click stores the selected row and opens the delete dialog.
			holder.parent_rl.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(map);
					return true;
				}
			});
			// Listeners are reattached on every bind, so a recycled row opens the route it shows
			// now rather than the one it was first built for.
			holder.parent_rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LongCarsActivity.this,
							NearCarsListActivity.class);
					Bundle bundle = new Bundle();
					// Passes type 3 with the route's start and end city to NearCarsListActivity.
					bundle.putInt("type", 3);
					bundle.putString("startunit", String.valueOf(map.get("startunit")));
					bundle.putString("endunit", String.valueOf(map.get("endunit")));
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});
			holder.tv_name.setText(String.valueOf(map.get("startunit"))
					+ "——" + String.valueOf(map.get("endunit")));
			holder.tv_time.setText(String.valueOf(map.get("addtime")));
			// The count is compared as text, so the badge hides only when the value prints as
			// exactly "0".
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
		// Unregisters before the base teardown, so tagged results stop reaching this activity once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
