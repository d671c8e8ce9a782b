/*
 * Shows a paged feed from /openapi2/dynamic_list/, sending the device latitude and longitude from
 * ScreenLockLocation. getData only sends the request; the result comes back through EventBus to
 * updateTrendsList or onFail, whose tags are built from mPageName. Paging state lives in
 * pageindex, pageSize and totalSize. Each handled response advances pageindex, and onPause and
 * onResume enlarge the first page so that returning to the screen reloads the rows already shown
 * in one request. The first load happens in onResume, not in onCreate.
 */
package com.dorvevel.dwuliu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.dynamic.ItemEntity;
import com.dorvevel.dwuliu.activity.dynamic.PublicLogisticsDynamic;
import com.dorvevel.dwuliu.adapter.TrendsListAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.Comment;
import com.dorvevel.dwuliu.bean.Praise;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LogisticsTrendsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullListView;
	private ListView listview;
	private TrendsListAdapter mAdapter;
	private ArrayList<ItemEntity> mData = new ArrayList<ItemEntity>();
	private RelativeLayout rl_publish;
	private final String mPageName = "LogisticsTrendsActivity";
	/**
	 * Pages received since the last reset to 0. It also decides whether the next response replaces
	 * mData or extends it.
	 */
	private int pageindex = 0;
	/**
	 * Page size sent to the server: 10 normally, enlarged in onResume to bring back rows loaded
	 * earlier.
	 */
	private int pageSize = 10;
	/**
	 * Row count stored by onPause; it stays 0 until a page has loaded before a pause.
	 */
	private int totalSize = 0;
	
	/**
	 * Set to this in onCreate before initAdapter hands it to TrendsListAdapter.
	 */
	LogisticsTrendsActivity instance =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_trends);
		// Registering before any getData call ensures the subscriber methods are in place when a
		// response is posted.
		EventBus.getDefault().register(this);
		instance =this;
		initViews();
		addListener();
		initAdapter();
	}

	private void initViews() {
		rl_publish = (RelativeLayout)this.findViewById(R.id.rl_publish);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_logtrends);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
	}

	private void addListener() {
		
		rl_publish.setOnClickListener(new View.OnClickListener() {		
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LogisticsTrendsActivity.this,PublicLogisticsDynamic.class));
				
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting both fields makes pull-down fetch a fresh 10-row first page, undoing
				// any larger size set in onResume.
				pageindex = 0;
				pageSize = 10;
				getData(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> rsefreshView) {
				// The request is built from the pageindex and pageSize fields, so this continues
				// with the page after the last one received.
				getData(mData.size(), true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: after three 10-row pages, onPause stored 30. pageSize becomes 30 and page 0
		// returns all 30 rows in one request, after which pageindex becomes 1.
		if(totalSize!=0)
		{
			pageSize = totalSize;
		}
		pageindex = 0;
		// Passing false skips showing the refresh header for this reload.
		getData(0, false);
	}

	/**
	 * Public entry point that reloads from the first page without the header, keeping the current
	 * pageSize.
	 */
	public void UpdataData() {
		pageindex = 0;
		getData(0, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(pageindex!=0)
		{
			// Skipped when pageindex is 0, so the previously stored totalSize stays.
			totalSize = pageindex*pageSize;
		}
	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new TrendsListAdapter(this, mData,instance);
			listview.setAdapter(mAdapter);
		}
	}

	/**
	 * 请求物流动态列表数据
	 * 
	 * @param index
	 * @param isRefresh
	 */
	public void getData(final int index, boolean isRefresh) {
		// Without a network the header is closed and nothing is sent, so the paging fields stay as
		// they were.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context,
					context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			return;
		}
		if (isRefresh) {
			mPullListView.setRefreshing();
		}
		RequestParams params = new RequestParams();
		params.put("lat", ScreenLockLocation.getInstance().getLat());
		params.put("lng", ScreenLockLocation.getInstance().getLng());
		params.put("pageindex", pageindex);
		params.put("pagesize", pageSize);
		// This tag string must equal the @Subscriber tag on updateTrendsList. The failure handler
		// listens on the same string with "failure_subscriber" appended.
		HttpUtilNew.getInstance()
				.dynamic_list(params, context, "/openapi2/dynamic_list/"+mPageName);
	}

	/**
	 * 物流动态列表数据
	 * 
	 * @param response
	 */
	@Subscriber(tag="/openapi2/dynamic_list/"+mPageName)
	private void updateTrendsList(Map<String, Object> response) {
		// The header is closed first, whatever the response holds.
		mPullListView.onRefreshComplete(false);
		// A pageindex of 0 means a first-page response, so it replaces the list instead of
		// appending to it.
		if (pageindex == 0) {
			mData.clear();
		}
		JSONArray josnArray = new JSONArray();
		JSONObject jsonb = new JSONObject(response);
		josnArray = jsonb.getJSONArray("data");
		for (int i = 0; i < josnArray.size(); i++) {
			// The try wraps each item separately: a missing field or bad value drops only that
			// entry, and the rest of the page is still added.
			try {
				ItemEntity itemEntity = new ItemEntity();
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> bigUrls = new ArrayList<String>();
				ArrayList<Praise> praiseList = new ArrayList<Praise>();
				ArrayList<Comment> commentList = new ArrayList<Comment>();

				JSONObject json = josnArray.getJSONObject(i);
				String id = json.getString("id");
				String content = json.getString("content");
				String userid = json.getString("userid");
				String name = json.getString("name");
				String createtime = json.getString("createtime");
				String praise_times = json.getString("praise_times");
				String comment_times = json.getString("comment_times");
				String face_url = json.getString("face_url");
				String praise_type = json.getString("praise_type");
				JSONArray imgList = json.getJSONArray("img_list");
				for (int j = 0; j < imgList.size(); j++) {
					urls.add(imgList.getJSONObject(j).getString("img_path"));
					// The full-size path replaces every "small" in the thumbnail path with "big",
					// so ".../small/a.jpg" becomes ".../big/a.jpg".
					bigUrls.add(imgList.getJSONObject(j).getString("img_path")
							.replace("small", "big"));
				}

				JSONArray praiseArray = json.getJSONArray("praise_list");
				for (int j = 0; j < praiseArray.size(); j++) {
					Praise praise = new Praise();
					praise.setUserid(praiseArray.getJSONObject(j).getString(
							"userid"));
					praise.setName(praiseArray.getJSONObject(j)
							.getString("name"));
					praiseList.add(praise);
				}

				JSONArray commentArray = json.getJSONArray("comment_list");
				for (int j = 0; j < commentArray.size(); j++) {
					Comment comment = new Comment();
					comment.setId(commentArray.getJSONObject(j)
							.getString("id"));
					comment.setUserid(commentArray.getJSONObject(j).getString(
							"userid"));
					comment.setName(commentArray.getJSONObject(j).getString(
							"name"));
					comment.setReply_userid(commentArray.getJSONObject(j)
							.getString("reply_userid"));
					comment.setReply_name(commentArray.getJSONObject(j)
							.getString("reply_name"));
					comment.setContent(commentArray.getJSONObject(j)
							.getString("content"));

					commentList.add(comment);
				}

				itemEntity.setId(id);
				itemEntity.setContent(content);
				itemEntity.setUserid(userid);
				itemEntity.setName(name);
				itemEntity.setCreatetime(createtime);
				itemEntity.setPraise_times(praise_times);
				itemEntity.setComment_times(comment_times);
				itemEntity.setFace_url(face_url);
				itemEntity.setPraise_type(praise_type);
				itemEntity.setImageUrls(urls);
				itemEntity.setBigUrls(bigUrls);
				itemEntity.setPraiseList(praiseList);
				itemEntity.setCommentList(commentList);
				mData.add(itemEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Incremented only after a response is handled, so the next getData asks for the following
		// page. onFail leaves it unchanged, so a retry fetches the same page again.
		pageindex++;
	}

	/**
	 * Receives the failure event and leaves mData and the paging fields untouched.
	 */
	@Subscriber(tag="/openapi2/dynamic_list/"+mPageName+"failure_subscriber")
	private void onFail(Map<String, Object> response) {
		mPullListView.onRefreshComplete(false);
		Toast.makeText(this, R.string.connect_failure, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Has the public (View) signature that Android requires for a layout onClick handler, and ends
	 * the activity.
	 */
	public void back(View view) {
		finish();
	}

}
