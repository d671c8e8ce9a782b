/*
 * Shows the user's fixed goods entries in a pull-to-refresh list, loaded page by page over HTTP
 * and deleted by long press. getData stores the requested offset in currentIndex and sends a
 * request tagged for updateGetData, which replaces mData for offset 0 and appends otherwise; the
 * adapter reads that same list. A long press stores the row and opens DeleteOptionDialog, whose
 * buttons report to onClick. A confirmed delete sends a request tagged for updateDelFixedGoods,
 * which reloads from offset 0, as do onResume and receiveMessage.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BroadCastBaseActivity;
import com.dorvevel.dwuliu.dialog.DeleteOptionDialog;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 
 * @ClassName: FixedGoodsListActivity
 * 
 * @Description: 固定货源list页
 */
public class FixedGoodsListActivity extends BroadCastBaseActivity implements
		View.OnClickListener {
	/**
	 * Rows taken from each response's "data" entry; MyAdapter holds this same list object, so
	 * changes made here appear after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private MyAdapter mAdapter;
	/**
	 * Offset of the latest request; updateGetData reads it to choose between replacing and
	 * appending, so getData sets it before the request goes out.
	 */
	private int currentIndex;
	private DeleteOptionDialog deleteOptionDialog;
	/**
	 * Row picked by the last long press, kept because the dialog's confirm click arrives later in
	 * onClick, which reads its "id".
	 */
	private Map<String, Object> map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedgoodslist);
		// Registration comes before any request, since every result arrives through this object's
		// @Subscriber methods.
		EventBus.getDefault().register(this);
		initViews();
		addListener();
		initAdapter();
	}

	/** 
	 * 
	 * @Title: initViews 
	 * 
	 * @Description: 初始化view    void
	 */
	public void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_fixedgoods);
		// BOTH enables pull down, which reloads from offset 0, and pull up, which loads the next
		// page.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops later responses from reaching this finished
		// screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {// 加载数据
		super.onResume();
		// Runs on every return to the screen, for example after AddFixedGoodsActivity closes, so
		// the list is always reloaded from the first page.
		getData(0, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 
	 * 
	 * @Title: initAdapter 
	 * 
	 * @Description: 初始化适配器   void
	 */
	private void initAdapter() {
		// The null check keeps a single adapter bound to listView even if this is called again.
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, this);
			listView.setAdapter(mAdapter);
		}
	}

	/**
	 * 
	 * @Title: getData
	 * 
	 * @Description: 数据加载
	 * @param index
	 * @param isRefresh
	 *            void
	 */
	private void getData(int index, boolean isRefresh) {
		if (isRefresh) {
			// Shows the spinner; onRefreshComplete in updateGetData hides it again.
			mPullListView.setRefreshing();
		}
		RequestParams param = new RequestParams();
		param.put("index", index);
		// Example: a pull up with 20 rows held sends index 20 and leaves currentIndex at 20, so
		// the response is appended.
		currentIndex = index;
		HttpUtilNew.getInstance().billCustmoPositionList(param, context,
				"/openapi2/bill_custmo_position_list/FixedGoodsListActivity");
	}

	@Subscriber(tag = "/openapi2/bill_custmo_position_list/FixedGoodsListActivity")
	private void updateGetData(Map<String, Object> maps) {
		mPullListView.onRefreshComplete(true);
		// Offset 0 means a fresh first page, so the old rows are dropped; any other offset keeps
		// them and appends.
		if (currentIndex == 0) {
			mData.clear();
		}

		mData.addAll((ArrayList<Map<String, Object>>) maps.get("data"));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @Title: back
	 * 
	 * @Description: 返回
	 */
	public void back(View v) {
		finish();

	}

	public void addClick(View view) {
		startActivity(new Intent(this, AddFixedGoodsActivity.class));
	}

	/**
	 * 
	 * @Title: addListener
	 * @Description: 设置刷新监听和长按删除监听 void
	 */
	public void addListener() {
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> adView) {
				getData(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> adView) {
				// Offset paging: the next page starts at the number of rows already held.
				getData(mData.size(), true);
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("unchecked")
			public boolean onItemLongClick(AdapterView<?> adView, View arg1,
					int position, long arg3) {
				ListView ll = (ListView) adView;
				map = (Map<String, Object>) ll
						.getItemAtPosition(position);
				deleteOptionDialog = new DeleteOptionDialog(
						FixedGoodsListActivity.this);
				// The activity itself handles both dialog buttons in onClick.
				deleteOptionDialog.setOnClickListener(FixedGoodsListActivity.this);
				deleteOptionDialog.show();
				// Returning true consumes the long press.
				return true;
			}

		});
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_ok){						//删除
			deleteOptionDialog.dismiss();
			delFixedGoods(String.valueOf(map.get("id")));
		}else if(view.getId() == R.id.btn_cancel){
			deleteOptionDialog.dismiss();
		}
	}
	
	/** 
	 * 
	 * @Title: delFixedGoods 
	 * 
	 * @Description: 删除固定货源
	 * @param id    void
	 */
	private void delFixedGoods(String id){
		RequestParams params = new RequestParams();
		params.put("custmo_position_id", id);
		HttpUtilNew.getInstance().billCustmoPositionDelete(params, context,
				"/openapi2/bill_custmo_position_delete/FixedGoodsListActivity");
	}
	
	@Subscriber(tag = "/openapi2/bill_custmo_position_delete/FixedGoodsListActivity")
	private void updateDelFixedGoods(Map<String, Object> maps) {
		// After a delete the first page is fetched again, which also clears the old rows in
		// updateGetData.
		getData(0, true);
	}

	/**
	 * Holds a row's child views and is stored as the row view's tag, so a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		private RelativeLayout parent_rl;
		private ImageView iv_avatar;
		private TextView tv_name, tv_time, tv_unread;
	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;

		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			// A null view means no recycled row is available, so one is inflated and its holder
			// created; otherwise the holder is read back from the tag.
			if (view == null) {
				view = LayoutInflater.from(FixedGoodsListActivity.this).inflate(R.layout.item_long_goods, null);
				viewHolder = new ViewHolder();
				viewHolder.parent_rl = (RelativeLayout) view.findViewById(R.id.parent_rl);
				viewHolder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				viewHolder.tv_unread = (TextView) view.findViewById(R.id.tv_unread);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final Map<String, Object> map = list.get(position);
			viewHolder.parent_rl.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {					
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			// Listeners are set again on every bind, so a recycled row opens the entry it now
			// shows, captured through the final map.
			viewHolder.parent_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent longGoods = new Intent(
							FixedGoodsListActivity.this, NearGoodsListActivity.class);
					Bundle bundle = new Bundle();
					// Opens the nearby goods list with type 4 and this entry's range and
					// coordinates, each passed as a string.
					bundle.putInt("type", 4);
					bundle.putString("range", String.valueOf(map.get("range")));
					bundle.putString("lat", String.valueOf(map.get("lat")));
					bundle.putString("lng", String.valueOf(map.get("lng")));
					longGoods.putExtras(bundle);
					startActivity(longGoods);
				}
			});
			viewHolder.iv_avatar.setImageResource(R.drawable.fixgoods);
			viewHolder.tv_name.setText(
					String.valueOf(map.get("areaname")) + "周边" + String.valueOf(map.get("range")) + "公里");
			viewHolder.tv_time.setText(String.valueOf(map.get("addtime")));
			
			// The badge is hidden only when total_records reads exactly "0"; any other value is
			// shown as its text.
			if(String.valueOf(map.get("total_records")).equals("0")){
				viewHolder.tv_unread.setVisibility(View.GONE);					
			}else{
				viewHolder.tv_unread.setVisibility(View.VISIBLE);
				viewHolder.tv_unread.setText(String.valueOf(map.get("total_records")));
			}
			
			return view;
		}
		
	}
	
	@Override
	protected void receiveMessage(int type, Intent intent) {
		super.receiveMessage(type, intent);
		// Any broadcast reloads the first page without showing the refresh spinner.
		getData(0, false);
	}
}
