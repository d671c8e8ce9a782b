/*
 * Shows a pull-to-refresh list filled from the /openapi2/getradaruserlist/ endpoint. onCreate
 * binds the views, then the listeners, then the adapter, and initAdapter sends the first request.
 * getData posts a start index; when a response arrives with resid "0", its "data" rows are added
 * to mData. The adapter reads mData directly, so notifyDataSetChanged is all the view needs.
 * Pulling down reloads from index 0, and pulling up asks for rows after the ones already held. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.dorvevel.dwuliu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.simple.eventbus.EventBus;

/**
 * 例子 
 *
 */
public class ExampleForListActivity extends BaseActivity{
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private MyAdapter mAdapter;
	private ImageButton imagebutton_back;
	/**
	 * MyAdapter holds this same list by reference, so it always renders the current contents.
	 * Assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exampleforlist);
		EventBus.getDefault().register(this);
		
		// initViews must run first, because addListener and initAdapter dereference mPullListView
		// and listView, which stay null until it has run.
		initViews();
		addListener();
		initAdapter();
	}
	
	public void initViews() {
		imagebutton_back = (ImageButton)this.findViewById(R.id.imagebutton_example_back);
		mPullListView = (PullToRefreshListView)findViewById(R.id.listview_example);
	    // BOTH enables pull-down and pull-up, which map to the two callbacks registered in
	    // addListener.
	    mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
	    listView = mPullListView.getRefreshableView();	    
	}
	
	public void addListener() {
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(0, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Uses the current row count as the next start index, so new rows are appended.
				// For example, with 20 rows loaded the request sends index 20.
				getData(mData.size(),true);
			}
		});
	    
	    imagebutton_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExampleForListActivity.this.finish();
			}
		});
	    
	}  
	
	private void initAdapter() {	
		// The null check stops a second call from creating another adapter, but the first-page
		// fetch below still runs every time.
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, this);
			listView.setAdapter(mAdapter);			
		}		
		
		getData(0, true);
	}
	
	private void getData(final int index,boolean showdialog){
		// When bShowNetWorkOk() returns false, no request is sent and the refresh indicator is
		// closed at once.
		if(bShowNetWorkOk()){
			if (showdialog) {
				mPullListView.setRefreshing();
			}
			// index is the row to start from, as in the app's other lists; 0 also clears the list.
			RequestParams params = new RequestParams();
			params.put("index", index);
			HttpUtil.post(this, "/openapi2/getradaruserlist/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					// converter turns the raw body into the Map that onSuccess receives as
					// response.
					return converter.convertStringToMap(rawJsonData);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, Map<String, Object> response) {
					if (response!=null && response.get("resid").toString().equals("0")) {
						// Any other resid, or a null parsed response, ends the refresh as
						// unsuccessful and leaves mData unchanged.
						mPullListView.onRefreshComplete(true);
						if (index == 0) {
							mData.clear();
						}
						// The "data" value is cast unchecked to a list of maps, so a differently
						// shaped value fails here at runtime.
						mData.addAll((ArrayList<Map<String, Object>>)response.get("data"));
					 	if (mAdapter!=null) {
							mAdapter.notifyDataSetChanged();
						}						 	
					}else {
						mPullListView.onRefreshComplete(false);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						Map<String, Object> errorResponse) {
					// Transport or parse failures land here: the user sees a toast and the pull
					// header is reset.
					myToast(R.string.connect_failure);
					mPullListView.onRefreshComplete(false);
				}
			});
		}else {
			mPullListView.onRefreshComplete(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private class MyAdapter extends BaseAdapter{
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered. On reuse, the
				// ViewHolder stored as the tag saves the findViewById lookup.
				convertView = LayoutInflater.from(ExampleForListActivity.this).inflate(R.layout.item_example_list, null);
				viewHolder = new ViewHolder();
				viewHolder.textView_01 = (TextView) convertView.findViewById(R.id.textView_example_msg);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Every row shows the same fixed text, whatever its position or its map.
			viewHolder.textView_01.setText("例子");
			return convertView;
		}
		private class ViewHolder{
			public TextView textView_01;
		}
	}
	
}
