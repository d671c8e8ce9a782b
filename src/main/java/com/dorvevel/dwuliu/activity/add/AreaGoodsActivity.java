/*
 * Shows the user's long-term area entries in a pull-to-refresh list and lets them add or delete
 * entries. Requests go out through HttpUtilNew with a path tag, and the matching Subscriber
 * methods receive the replies over EventBus. A list reply fills mData, while add and delete
 * replies reload the list from index 0. currentIndex records the offset of the last list request,
 * so a reply for offset 0 replaces mData and any other reply appends to it. An area is picked in
 * SearchCityActivity and carried in start_btn's text until it is submitted.
 */
package com.dorvevel.dwuliu.activity.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 长期区域货源
 */
public class AreaGoodsActivity extends BroadCastBaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView mPullListView;
	private ListView listView;
	private Button start_btn, add_areagoods_btn;
	/**
	 * Shared with MyAdapter by reference, so notifyDataSetChanged is enough to show changes made
	 * here.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	private DeleteOptionDialog deleteOptionDialog;
	/**
	 * Row chosen by the last long press; the dialog's confirm button reads its id.
	 */
	private Map<String, Object> map;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areagoods);
		EventBus.getDefault().register(this);
		initView();
		addListeners();
		initAdapter();
	}

	private void initAdapter() {
		// Creates and attaches the adapter only once, then loads the first page with the spinner.
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, this);
			listView.setAdapter(mAdapter);
		}
		getData(0, true);
	}

	public void back(View v) {
		finish();
	}

	private void initView() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_areagoods);
		// Both directions: pulling down reloads from offset 0, pulling up loads more after the
		// rows already shown.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
		start_btn = (Button) findViewById(R.id.start_btn);
		add_areagoods_btn = (Button) findViewById(R.id.add_areagoods_btn);
	}

	private void addListeners() {
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(0, true);
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The offset is the count already held, so with 20 rows loaded the request asks
				// from index 20 and its rows are appended.
				getData(mData.size(), true);
			}
		});
		start_btn.setOnClickListener(this);
		add_areagoods_btn.setOnClickListener(this);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adView, View arg1,
					int position, long arg3) {
				ListView ll = (ListView) adView;
				// Resolved through the ListView's own adapter, so header rows counted in position
				// are skipped; the row is kept for the delete confirmation.
				map = (Map<String, Object>) ll.getItemAtPosition(position);
				deleteOptionDialog = new DeleteOptionDialog(
						AreaGoodsActivity.this);
				// The activity itself handles the dialog's buttons, which is why onClick checks
				// btn_ok and btn_cancel.
				deleteOptionDialog.setOnClickListener(AreaGoodsActivity.this);
				deleteOptionDialog.show();
				return true;
			}
		});
	}

	private void getData(int index, boolean showRefresh) {
		if (showRefresh) {
			// Passing false lets a background reload skip the pull spinner.
			mPullListView.setRefreshing();
		}
		RequestParams params = new RequestParams();
		params.put("index", index);

		// Set before the request, since updateGetData uses it to choose between replacing and
		// appending.
		currentIndex = index;

		HttpUtilNew.getInstance().billCustmoCityList(params, context,
				"/openapi2/bill_custmo_city_list/AreaGoodsActivity");
	}

	@Subscriber(tag = "/openapi2/bill_custmo_city_list/AreaGoodsActivity")
	private void updateGetData(Map<String, Object> map) {

		mPullListView.onRefreshComplete(true);
		if (currentIndex == 0) {
			mData.clear();
		}
		// Expects the reply to carry its rows under "data" as a list of maps.
		mData.addAll((ArrayList<Map<String, Object>>) map.get("data"));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void delAreaGoods(String id) {
		RequestParams params = new RequestParams();
		params.put("custmo_city_id", id);
		HttpUtilNew.getInstance().billCustmoCityDelete(params, context,
				"/openapi2/bill_custmo_city_delete/AreaGoodsActivity");

	}

	@Subscriber(tag = "/openapi2/bill_custmo_city_delete/AreaGoodsActivity")
	private void updateDelAreaGoodss(Map<String, Object> map) {
		// After a deletion the whole list is fetched again from the start instead of removing the
		// row locally.
		getData(0, true);
	}

	private void addAreaGoods() {
		RequestParams params = new RequestParams();
		// The chosen text is split at dots: "A.B" gives unit "A" and city "B", while "A" or "A."
		// gives one part and an empty city; a third part, if any, is dropped.
		String[] strings = String.valueOf(start_btn.getText()).split("\\.");
		if (strings.length == 1) {
			params.put("unit", strings[0]);
			params.put("city", "");
		} else {
			params.put("unit", strings[0]);
			params.put("city", strings[1]);
		}
		HttpUtilNew.getInstance().billCustmoCityAdd(params, context,
				"/openapi2/bill_custmo_city_add/AreaGoodsActivity");
	}

	@Subscriber(tag = "/openapi2/bill_custmo_city_add/AreaGoodsActivity")
	private void updateAddAreaGoods(Map<String, Object> map) {
		getData(0, true);
		// Resets the button to its placeholder, which onClick treats as no area chosen.
		start_btn.setText("请选择地区");
	}

	public void onClick(View v) {
		if (v.getId() == R.id.add_areagoods_btn) {
			// The placeholder text means no area has been picked yet, so nothing is sent.
			if (String.valueOf(start_btn.getText()).equals("请选择地区")) {
				myToast("请选择地区");
			} else {
				addAreaGoods();
			}
		} else if (v.getId() == R.id.start_btn) {
			Intent start_intent = new Intent(getApplicationContext(),
					SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 1);
			start_intent.putExtras(bundle);
			// Request code 4 is the one onActivityResult copies into start_btn.
			startActivityForResult(start_intent, 4);
		} else if (v.getId() == R.id.end_btn) {
			Intent end_intent = new Intent(getApplicationContext(),
					SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 1);
			end_intent.putExtras(bundle);
			startActivityForResult(end_intent, 5);
		} else if (v.getId() == R.id.btn_ok) {
			deleteOptionDialog.dismiss();
			delAreaGoods(String.valueOf(map.get("id")));
		} else if (v.getId() == R.id.btn_cancel) {
			deleteOptionDialog.dismiss();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String name = "";
			switch (requestCode) {
			case 4:
				// The picked area name becomes the button text, which addAreaGoods later splits.
				name = data.getStringExtra("result");
				start_btn.setText(name);
				break;
			case 5:
				break;
			}
		}
	}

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
			// Rows have no stable id, so the position stands as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			ViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(AreaGoodsActivity.this).inflate(
						R.layout.item_long_goods, null);
				holder = new ViewHolder();

				holder.parent_rl = (RelativeLayout) view
						.findViewById(R.id.parent_rl);
				holder.iv_avatar = (ImageView) view
						.findViewById(R.id.iv_avatar);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_unread = (TextView) view.findViewById(R.id.tv_unread);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			final Map<String, Object> map = list.get(position);
			holder.parent_rl.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed by the row view.
					return false;
				}
			});
			holder.parent_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(AreaGoodsActivity.this,
							NearGoodsListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 5);
					// Passes the area in the same dotted unit.city form the picker produces,
					// together with type 5.
					bundle.putString("area_name", map.get("unit") + "."
							+ map.get("city"));
					it.putExtras(bundle);
					startActivity(it);
				}
			});

			holder.iv_avatar.setImageResource(R.drawable.region_goods);
			// Unit and city are shown joined with no separator.
			holder.tv_name.setText(map.get("unit") + String.valueOf(map.get("city")));
			holder.tv_time.setText(String.valueOf(map.get("addtime")));
			// A count of "0" hides the badge; any other value, compared as text, is shown
			// unchanged.
			if (String.valueOf(map.get("total_records")).equals("0")) {
				holder.tv_unread.setVisibility(View.GONE);
			} else {
				holder.tv_unread.setVisibility(View.VISIBLE);
				holder.tv_unread.setText(String.valueOf(map.get("total_records")));
			}
			return view;
		}

		private class ViewHolder {
			private RelativeLayout parent_rl;
			private ImageView iv_avatar;
			private TextView tv_name;
			private TextView tv_time;
			private TextView tv_unread;
		}
	}

	protected void receiveMessage(int requestCode, Intent data) {
		super.receiveMessage(requestCode, data);
		// Messages from the base class trigger a reload from offset 0 without the pull spinner.
		getData(0, false);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate so the bus stops delivering replies to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
