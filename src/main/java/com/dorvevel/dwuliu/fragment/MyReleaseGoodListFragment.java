/*
 * Lists the goods the user has published (request type 1) in a pull-to-refresh list, with a
 * comment bar for posting on a row. Reloads and paging all go through getData, which posts
 * pageindex and pageSize to the goods-list endpoint. On success it empties mData when pageindex is
 * 0, appends the returned rows, refreshes the adapter and increments pageindex. onPause saves the
 * row count in totalSize, and onResume or receiveMessage use it as the page size for a single full
 * reload. comment posts text for the adapter's selected row and writes the returned comment count
 * back into that row.
 */
package com.dorvevel.dwuliu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.LoginActivity;
import com.dorvevel.dwuliu.adapter.GoodListAdapter;
import com.dorvevel.dwuliu.base.BaseFragment;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.dwuliu.utils.ToastUtil;

/**
 * 我发布的货源列表
 * 
 */
public class MyReleaseGoodListFragment extends BaseFragment implements View.OnClickListener {

	private PullToRefreshListView mPullListView;
	private ListView listView;

	private LinearLayout write_comments_ll; // 评论的容器
	private EditText comment_et;
	private Button comment_btn;

	/**
	 * The list handed to GoodListAdapter. It is never reassigned here, only cleared and appended
	 * to, so notifyDataSetChanged is enough to show changes.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	private GoodListAdapter mAdapter;

	/**
	 * Page number sent as "pageindex". Full reloads reset it to 0, and each successful response
	 * increments it by one.
	 */
	private int pageindex = 0;
	/**
	 * Page size sent as "pagesize". Pull-down restores it to 10, while onResume and receiveMessage
	 * may enlarge it to totalSize.
	 */
	private int pageSize = 10;

	/**
	 * Rows loaded when the fragment was last paused. 0 keeps the default size of 10.
	 */
	private int totalSize = 0;

	/**
	 * Filled in by the delayed task in showInput, so hideInput has no effect before the keyboard
	 * has been shown.
	 */
	private InputMethodManager imm;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mygoodlist);
		// listView, which initAdapter binds the adapter to, has to be assigned by initViews before
		// this call.
		initAdapter();
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initViews() {

		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_mygoodlist);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();

		write_comments_ll = (LinearLayout) findViewById(R.id.write_comments_ll);
		comment_et = (EditText) findViewById(R.id.comment_et);
		comment_btn = (Button) findViewById(R.id.comment_btn);
	}

	@Override
	public void addListener() {

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-down reloads from page 0 with 10 rows, so the handler replaces mData
				// instead of appending to it.
				pageindex = 0;
				pageSize = 10;
				getData(true, 1);
				write_comments_ll.setVisibility(View.GONE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up reuses the current pageindex and pageSize to fetch the next page.
				getData(true, 1);
				write_comments_ll.setVisibility(View.GONE);
			}
		});

		comment_btn.setOnClickListener(this);

	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		// Only the first call creates and binds the adapter and registers the comment listener.
		if (mAdapter == null) {
			mAdapter = new GoodListAdapter(mData, getActivity());
			listView.setAdapter(mAdapter);
			mAdapter.addCommentClickListener(new GoodListAdapter.OnCommentClickListener() {

				@Override
				public void onClick() {

					// The comment bar toggles: showing it raises the keyboard, and hiding it
					// lowers the keyboard.
					if (write_comments_ll.getVisibility() == View.GONE) {
						write_comments_ll.setVisibility(View.VISIBLE);
						showInput();
					} else {
						write_comments_ll.setVisibility(View.GONE);
						hideInput();
					}

				}
			});
		}
	}

	/**
	 * 显示键盘
	 */
	private void showInput() {

		comment_et.requestFocus();

		// The keyboard request runs 300 ms after focusing comment_et, on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				imm = (InputMethodManager) comment_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);
			}
		}, 300);

	}

	/**
	 * 隐藏键盘
	 */
	private void hideInput() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
		}
	}

	/**
	 * 加载我发布的货源列表
	 */
	private void getData(boolean isrefresh, int page) {

		if (bShowNetWorkOk()) {
			if (isrefresh) {
				// The refresh indicator is shown only for pull-driven loads.
				mPullListView.setRefreshing();
			}

			RequestParams params = new RequestParams();
			params.put("type", 1); // 我发布的货源列表
			// Example: on resume after 25 rows were loaded, this sends pageindex 0 and pagesize
			// 25.
			params.put("pageindex", pageindex);
			params.put("pagesize", pageSize);

			HttpUtil.post(getActivity(), "/openapi2/getgoodslist/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
					myToast(R.string.connect_failure);
					mPullListView.onRefreshComplete(false);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					if (response != null) {
						// Success requires resid "0". "-404" logs the user out, and other codes
						// only stop the refresh indicator.
						if (response.get("resid").toString().equals("0")) {
							mPullListView.onRefreshComplete(true);
							// 加载第一页的时候先清空数据
							if (pageindex == 0) {
								mData.clear();
							}

							mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							// The increment happens only after rows are added, so a failed request
							// leaves the same page to be fetched again.
							pageindex++;

						} else if (response.get("resid").toString().equals("-404")) {
							mPullListView.onRefreshComplete(false);
							// Removes the saved user id and then opens the login screen.
							SharedPreferencesUtil.delUserID(getActivity());
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
						} else {
							mPullListView.onRefreshComplete(false);
						}
					} else {
						mPullListView.onRefreshComplete(false);
					}

				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return converter.convertStringToMap(rawJsonData);
				}
			});

		} else {
			// Without a network, the pull indicator is ended whether or not a refresh was started.
			mPullListView.onRefreshComplete(false);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-zero totalSize sets pageSize so the first request brings back as many rows as were
		// shown at pause. Example: 40 rows give pagesize 40, then pageindex becomes 1 after
		// success.
		if (totalSize != 0) {
			pageSize = totalSize;
		}
		pageindex = 0;
		getData(false, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the current row count for the next reload.
		totalSize = mData.size();
	}

	/**
	 * 评论
	 */
	public void comment(final Context context, String url, final int position, final ArrayList<Map<String, Object>> list, String content) {

		if (bShowNetWorkOk()) {
			// The row map is taken from list and mutated directly on success, so list already
			// holds the new value before set is called.
			final Map<String, Object> map = list.get(position);

			// Shown before the request, and dismissed in both onFailure and onSuccess.
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			params.put("billno", String.valueOf(map.get("billno")));
			params.put("content", content);
			HttpUtil.post(context, url, params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(context, R.string.connect_failure);
					return;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {

					DialogLoading.getInstance().dimissLoading();

					if (response != null) {
						String resid = String.valueOf(response.get("resid"));
						if (resid.equals("0")) {

							// The server returns the row's updated comment count, which is stored
							// as a string under "comment_times".
							String comment_times = String.valueOf(response.get("comment_times"));
							map.put("comment_times", comment_times);
							list.set(position, map);
							mAdapter.setList(list);
							mAdapter.notifyDataSetChanged();
							comment_et.setText("");
							write_comments_ll.setVisibility(View.GONE);

						} else {
							// Errors from the server are shown using its resmsg, and the comment
							// bar stays open with the text kept.
							String resmsg = String.valueOf(response.get("resmsg"));
							ToastUtil.showMessage(context, resmsg);
							return;
						}
					} else {
						ToastUtil.showMessage(context, R.string.connect_failure);
						return;
					}

				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return converter.convertStringToMap(rawJsonData);
				}
			});
		}
	}

	@Override
	protected void receiveMessage() {

		// Reloads the same way as onResume, starting at page 0 with the saved row count as page
		// size.
		if (totalSize != 0) {
			pageSize = totalSize;
		}
		pageindex = 0;
		getData(false, 0);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.comment_btn: // 评论按钮
			// An empty or blank entry only shows a prompt. Otherwise the keyboard is hidden and
			// the text is posted for the adapter's selected row.
			String content = String.valueOf(comment_et.getText());
			if (StringUtil.isBlank(content)) {
				myToast("请输入评论");
			} else {
				hideInput();
				comment(getActivity(), "/openapi2/bill_comment_add/", mAdapter.getMyPosition(), mAdapter.getList(), content);
			}
			break;
		}

	}

}
