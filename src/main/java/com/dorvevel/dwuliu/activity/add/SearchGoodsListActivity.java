/*
 * Lists goods from the server in a pull-to-refresh list, choosing query parameters by the type
 * extra; for type 8 the user can pick start and end cities to search. requestGoods builds the
 * parameters and calls ApiClient2 with a tag string, and updateNearGoodsList subscribes on
 * EventBus with that same tag. For that reason onCreate registers before the first load. pageIndex
 * is shared state: it is reset to 0 for a fresh search, raised by one for each successful page,
 * and a reply arriving while it is 0 clears the list first. The adapter is built over goodsList,
 * so rows are appended there and then the adapter is notified.
 */
package com.dorvevel.dwuliu.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.GoodsListAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.net.ApiClient2;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.receiver.LocationHelper;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.widget.pull.PullMode;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 查询货源列表
 */
public class SearchGoodsListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView pullListView;
	private ListView listView;
	private GoodsListAdapter goodsAdapter;
	private Bundle extras;

	private LinearLayout linesLayout;
	private RelativeLayout startAddressLayout;
	TextView startSearchText;
	private RelativeLayout endAddressLayout;
	TextView endSearchText;
	private ImageButton searchButton;
	ImageView startClearView;
	ImageView endClearView;

	private String startCity;
	private String endCity;

	/**
	 * Owned here and shared with the adapter, which is built over this same list.
	 */
	private ArrayList<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
	/**
	 * Overwritten from the extras on every request; getInt gives 0 for a missing key, which
	 * matches no branch, so only type, pageindex and pagesize are sent.
	 */
	private int goodsType = 7;

	/**
	 * Zero-based page to request next.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Rows loaded when the screen was last paused, computed as pageIndex times pageSize; for
	 * example, three pages of 10 give 30.
	 */
	int savedCount = 0;

	private Handler handler = new GoodsListHandler(this);

	final void requestGoods(boolean isByClick, int housekeeper_orgid) {
		// With no network, the refresh spinner is stopped with false and no request is sent.
		if (!org.dwuliu.utils.NetWorkTool.isNetworkAvailable(context)) {
			org.dwuliu.utils.ToastUtil.showMessage(context, context.getString(R.string.net_err));
			pullListView.onRefreshComplete(false);
		} else {
			// 数据连接正常
			if (isByClick) {

				pullListView.setRefreshing();// 点击刷新的时候，滚轮变动
			}
			// Without extras no request is made.
			if (extras != null) {
				RequestParams params_goods = new RequestParams();
				goodsType = extras.getInt("type");
				params_goods.put("type", goodsType);// 货源类型,7：附近货源
				// 7:附近货源
				if (goodsType == 7) {
					// Type 7 sends the device location from LocationHelper as Double values, while
					// type 4 forwards lat and lng strings from the extras.
					params_goods.put("lat", Double.valueOf(LocationHelper.getInstance().getLatitude()));// 纬度
					params_goods.put("lng", Double.valueOf(LocationHelper.getInstance().getLongitude()));// 经度
				}
				// 3：（线路查询）xx线路查询,
				else if (goodsType == 3) {
					params_goods.put("startunit", extras.getString("startunit"));// 起点单位
					params_goods.put("endunit", extras.getString("endunit"));// 目标单位
				}
				// 4：附近市区货源
				else if (goodsType == 4) {
					params_goods.put("lat", extras.getString("lat"));// 纬度
					params_goods.put("lng", extras.getString("lng"));// 经度
					params_goods.put("range", extras.getString("range"));// 搜索半径范围
				}
				// 5：xx地区货源查询
				else if (goodsType == 5) {
					params_goods.put("area_name", extras.getString("area_name"));// 地区名称
				}
				// 6：xx关注货源查询
				else if (goodsType == 6) {
					params_goods.put("focus_userid", extras.getString("focus_userid"));// 关注人id
				}
				// 8：查询货源
				else if (goodsType == 8) {
					// Type 8 also shows the city search row; startCity and endCity stay null until
					// the search button has been tapped, as on the first load from onCreate.
					linesLayout.setVisibility(View.VISIBLE);
					params_goods.put("search_begincity", startCity);// 起点城市
					params_goods.put("search_endcity", endCity);// 目标城市
				}
				params_goods.put("pageindex", pageIndex);
				params_goods.put("pagesize", pageSize);
				// This string is the same as the @Subscriber tag on updateNearGoodsList.
				ApiClient2.getInstance().getGoodsList(params_goods, context, "/openapi2/getgoodslist/NearGoodsListActivity");
			}
		}
	}

	private void reloadGoods() {
		// Rows saved by onPause are fetched as one page: with savedCount 30 the request asks for
		// page 0 with size 30, and pageSize keeps 30 for later pages.
		if (savedCount != 0) {
			pageSize = savedCount;
		}
		pageIndex = 0;
		requestGoods(false, 0);
	}

	private void initAdapter() {
		// Created once; repeated calls keep the existing adapter.
		if (goodsAdapter == null) {
			// 数据是用HashMap列表存放
			goodsAdapter = new GoodsListAdapter(goodsList, this, handler, 8);
			listView.setAdapter(goodsAdapter);
		}
	}

	@Subscriber(tag = "/openapi2/getgoodslist/NearGoodsListActivity")
	private void updateNearGoodsList(ServerResponse response) {
		// Stops the spinner before checking the status, so it ends on failure too.
		pullListView.onRefreshComplete(true);

		// A reply for page 0 replaces the list; it is cleared even when the status turns out to be
		// a failure, which leaves the list empty.
		if (pageIndex == 0) {
			// 清空表
			goodsList.clear();
			if (goodsAdapter != null) {
				goodsAdapter.notifyDataSetChanged();
			}
		}
		String status = response.getStatus();
		Logger.d(TAG, "updateNearGoodsList status:" + status + "   msg:" + response.getMessage());
		// Status "0" means success here; the data map must hold the rows under the key data.
		if (status.equals("0")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) response.getData();
			goodsList.addAll((ArrayList<Map<String, Object>>) result.get("data"));

			if (goodsAdapter != null) {
				goodsAdapter.notifyDataSetChanged();
			}

			// Raised only on success, so a failed load-more asks for the same page again.
			pageIndex++;
		} else {
			org.dwuliu.utils.ToastUtil.showMessage(context, response.getMessage());
		}
	}

	public void initViews() {
		linesLayout = (LinearLayout) this.findViewById(R.id.linesView);
		startAddressLayout = (RelativeLayout) this.findViewById(R.id.startAddressView);
		startSearchText = (TextView) this.findViewById(R.id.start_search_content);
		startClearView = (ImageView) this.findViewById(R.id.start_search_clear);
		endAddressLayout = (RelativeLayout) this.findViewById(R.id.endAddressView);
		endSearchText = (TextView) this.findViewById(R.id.end_search_content);
		endClearView = (ImageView) this.findViewById(R.id.end_search_clear);
		searchButton = (ImageButton) this.findViewById(R.id.s_btn);
		pullListView = (PullToRefreshListView) this.findViewById(R.id.listview_neargoods);
		// 设置模式
		pullListView.setMode(PullMode.BOTH);
		listView = (ListView) pullListView.getRefreshableView();

		// Read here and reused by requestGoods for every later request.
		extras = this.getIntent().getExtras();
		if (extras != null) {
			// When logged in to chat, the conversation for the userId extra is marked read;
			// String.valueOf turns a missing userId into "null".
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				// 去掉消息提醒
				EMConversation conversation = EMChatManager.getInstance().getConversationByType(
						String.valueOf(extras.getString("userId")), EMConversationType.Chat);
				conversation.markAllMessagesAsRead();
			}
		}

	}

	public void bindListeners() {
		// 下拉刷新 --- 上拉加载更多
		pullListView.setOnRefreshListener(new GoodsListRefreshListener(this));
		startAddressLayout.setOnClickListener(this);
		startSearchText.setOnClickListener(this);
		endAddressLayout.setOnClickListener(this);
		endSearchText.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		startClearView.setOnClickListener(this);
		endClearView.setOnClickListener(this);

		startSearchText.addTextChangedListener(new StartCityTextWatcher(this));
		endSearchText.addTextChangedListener(new EndCityTextWatcher(this));
	}

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// Codes 4 and 5 match the start and end city pickers launched in onClick; the chosen
			// city arrives in the result extra and is shown in the matching field.
			if (requestCode == 4) {
				String result = data.getStringExtra("result");
				startSearchText.setText(result);

			} else if (requestCode == 5) {
				String result = data.getStringExtra("result");
				endSearchText.setText(result);

			}
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.startAddressView || view.getId() == R.id.start_search_content) {
			Intent intent = new Intent(getApplicationContext(), SearchCityActivity.class);
			Bundle bundle = new Bundle();
			// Both pickers use select_flag 3, so only the request code tells their results apart.
			bundle.putInt("select_flag", 3);
			intent.putExtras(bundle);
			startActivityForResult(intent, 4);
		} else if (view.getId() == R.id.endAddressView || view.getId() == R.id.end_search_content) {
			Intent intent = new Intent(getApplicationContext(), SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 3);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		} else if (view.getId() == R.id.s_btn) {
			String search_startcity = String.valueOf(startSearchText.getText());
			String search_endcity = String.valueOf(endSearchText.getText());
			// Both fields are copied as typed; an empty field gives an empty city filter.
			if (search_startcity.equals("")) {
				startCity = "";
			} else {
				startCity = search_startcity;
			}
			if (search_endcity.equals("")) {
				endCity = "";
			} else {
				endCity = search_endcity;
			}
			// A new search restarts at page 0, so the reply clears the old rows; the true flag
			// shows the spinner first.
			pageIndex = 0;
			requestGoods(true, 0);
		} else if (view.getId() == R.id.start_search_clear) {
			// Clears only the displayed city; no request is made here.
			startSearchText.setText("");
		} else if (view.getId() == R.id.end_search_clear) {
			endSearchText.setText("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goodslist);
		// Registered before reloadGoods so the reply to the first request can be delivered.
		EventBus.getDefault().register(this);
		initViews();
		bindListeners();
		// Built before the first request; updateNearGoodsList only notifies a non-null adapter.
		initAdapter();
		reloadGoods();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records the loaded row count: after two successful pages of 10, pageIndex is 2 and
		// savedCount becomes 20; nothing is recorded if no page has loaded.
		if (pageIndex != 0) {
			savedCount = pageIndex * pageSize;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
