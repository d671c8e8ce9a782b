/*
 * Shows the comment list for one cargo bill or one vehicle and lets the user post a new comment to
 * it. The intent extras supply flag and billno, which are read again before every request. A flag
 * of 0 selects the bill endpoints and any other value selects the vehicle endpoints. getData
 * fetches a page into mData, and MyAdapter holds that same list, so clearing or appending there
 * and calling notifyDataSetChanged redraws the rows. After a successful post, comment clears the
 * input box and reloads the first page.
 */
package com.dorvevel.dwuliu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;

public class MoreCommentsActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	/**
	 * Backing list shared by reference with MyAdapter; each entry is one comment map from the
	 * server's data array, read through its nickname, userid and content keys.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	private LinearLayout write_comments_ll;
	private EditText comment_et;
	private Button comment_btn;
	private int flag;//判断是货源评论还是车源评论
		private Bundle bundle;
		private String billno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so this instance is subscribed only while
		// it is alive.
		EventBus.getDefault().register(this);
		setContentView(R.layout.more_comments_activity);
		inintView();
		initAdapter();
		addListener();
	}

	private void initAdapter() {

		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, this);
			listView.setAdapter(mAdapter);
		}
		// The first page is requested as soon as the adapter is attached, with the refresh
		// indicator shown.
		getData(0, true);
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
						// Pull-up sends the number of comments already held as index, and only
						// index 0 clears mData, so this page is appended; with 20 rows loaded,
						// index 20 is sent and the new rows follow them.
						getData(mData.size(), true);
					}
				});
		
		comment_btn.setOnClickListener(this);
	}

	private void inintView() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_more_comments);
		// BOTH enables pull-down to reload the first page and pull-up to load more.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
		write_comments_ll = (LinearLayout) findViewById(R.id.write_comments_ll);
		comment_et = (EditText) findViewById(R.id.comment_et);
		comment_btn = (Button) findViewById(R.id.comment_btn);
		write_comments_ll.setVisibility(View.VISIBLE);
		// When there are no extras, getData and comment build no request at all.
		bundle = getIntent().getExtras();
	}

	private void getData(int index, boolean post) {
		// When the network check fails, the refresh indicator is closed at once so the list does
		// not stay in its loading state.
		if (bShowNetWorkOk()) {
			// post only decides whether the indicator is shown; the reload after posting a comment
			// passes false and refreshes without it.
			if (post) {
				mPullListView.setRefreshing();
			}
			if(bundle != null){
				flag = bundle.getInt("flag");
				billno = bundle.getString("billno");
				RequestParams params = new RequestParams();
				String url;
				if(flag==0){
					params.put("billno", billno);
					url = "/openapi2/bill_comment_list/";
				}else{
					params.put("vehicleno", billno);
					url = "/openapi2/car_comment_list/";
				}
				params.put("index", index);
				HttpUtil.post(this,url, params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							String rawJsonData,
							Map<String, Object> errorResponse) {
						myToast(R.string.connect_failure);
						mPullListView.onRefreshComplete(false);
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							String rawJsonResponse,
							Map<String, Object> response) {
						if (response != null) {
							if (response.get("resid").toString().equals("0")) {
								mPullListView.onRefreshComplete(true);
								// index 0 replaces the whole list; any other index appends to it.
								if (index == 0) {
									mData.clear();

								}

								mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
								if (mAdapter != null)
									mAdapter.notifyDataSetChanged();
							} else if (response.get("resid").toString()
									.equals("-404")) {
									mPullListView.onRefreshComplete(false);
									// A resid of -404 clears the stored user ID and opens
									// LoginActivity on top of this screen.
									SharedPreferencesUtil.delUserID(MoreCommentsActivity.this);
									Intent intent = new Intent(
											MoreCommentsActivity.this,
											LoginActivity.class);
									startActivity(intent);

							} else{
								mPullListView.onRefreshComplete(false);
							}
						}else {
							mPullListView.onRefreshComplete(false);
						}
					}

					@Override
					protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						// Parses the raw body into a map, which both onSuccess and onFailure
						// receive.
						return converter.convertStringToMap(rawJsonData);
					}
				});
			}
		} else {
			mPullListView.onRefreshComplete(false);
		}
	}
	
	/**
	 * 发表评论
	 */
	public void comment(final Context context,String content) {
		if (bShowNetWorkOk()) {
			// The loading dialog is dismissed in both the success and failure callbacks.
			DialogLoading.getInstance().showLoading(context);
			if(bundle != null){
				flag = bundle.getInt("flag");
				billno = bundle.getString("billno");
				RequestParams params = new RequestParams();
				String url;
				if(flag==0){
					params.put("billno", billno);
					url = "/openapi2/bill_comment_add/";
				}else{
					params.put("vehicleno", billno);
					url = "/openapi2/car_comment_add/";
				}
				params.put("content", content);
				HttpUtil.post(context,url, params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {
		
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable throwable,
						String rawJsonData,
						Map<String, Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(context, R.string.connect_failure);
				}
		
				@Override
				public void onSuccess(int statusCode,
						Header[] headers,
						String rawJsonResponse,
						Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if (response != null) {
						// String.valueOf turns a missing resid into the text "null", which falls
						// to the branch that shows resmsg.
						if (String.valueOf(response.get("resid")).equals("0")){
							// 刷新评论列表
							comment_et.setText("");
							// Passing false reloads the first page without the pull indicator, and
							// index 0 replaces the list so the new comment appears as the server
							// orders it.
							getData(0,false);
						}
						else{
							ToastUtil.showMessage(context,String.valueOf(response.get("resmsg")));
						}
					}
					else {
						ToastUtil.showMessage(context, R.string.connect_failure);
					}
				}
		
				@Override
				protected Map<String,Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return converter.convertStringToMap(rawJsonData);
				}
				});
			}
		}
	}

	/**
	 * Adapter over the same list object as mData, reusing row views through ViewHolder tags.
	 */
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
			// Positions serve as IDs, so an ID names a row slot and not a particular comment
			// across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.more_comments_item, null);
				holder = new ViewHolder();
				holder.more_comments_name = (TextView) convertView
						.findViewById(R.id.more_comments_name);
				holder.more_comments_content = (TextView) convertView
						.findViewById(R.id.more_comments_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);
			String name;
			String nickName = String.valueOf(map.get("nickname"));
			if (StringUtil.isBlank(nickName)) 
				{
					// 没有昵称时显示用户ID的后六位
					String userId = String.valueOf(map.get("userid"));
					// For userid 100200345678 the length is 12, so substring(6, 12) gives 345678.
					name = userId.substring(userId.length()-6, userId.length());
			} else {
				name = String.valueOf(map.get("nickname"));
			}
			String content = String.valueOf(map.get("content"));//评论内容
		
			// A colon follows the name, for example 345678:.
			holder.more_comments_name.setText(name+":");
			holder.more_comments_content.setText(content);
			return convertView;
		}

		private class ViewHolder {
			TextView more_comments_name;
			TextView more_comments_content;
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_btn:// 评论
			String comment = String.valueOf(comment_et.getText());
			// Blank input only shows a prompt, and no request is sent.
			if (StringUtil.isBlank(comment)) {
				myToast("请输入评论");
			} else {
				comment(this,comment);
			}
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
