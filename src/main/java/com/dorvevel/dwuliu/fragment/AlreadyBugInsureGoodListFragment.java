/*
 * Shows a pull-to-refresh list of goods fetched page by page, plus an inline comment box for a
 * chosen row. getData posts the current pageindex and pageSize. On a resid of 0 it appends the
 * returned rows to mData, which the adapter shares, then advances pageindex; page zero clears the
 * list first. onPause remembers how many rows were loaded, and onResume and receiveMessage use
 * that count as the page size to reload all of them from page zero. The adapter's comment click
 * toggles the comment box and keyboard, and the send button posts the text through comment, which
 * writes the returned comment count back into that row.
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
 * 已购保险货源列表
 * 
 * */
public class AlreadyBugInsureGoodListFragment extends BaseFragment implements View.OnClickListener {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private GoodListAdapter mAdapter;
	private LinearLayout write_comments_ll;
	private EditText comment_et;
	private Button comment_btn;
	private InputMethodManager imm;
	/**
	 * Backing list handed to the adapter by reference, so appending here and then calling
	 * notifyDataSetChanged updates the list view.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Next page to request; reset to 0 before a full reload and incremented after each successful
	 * load.
	 */
	private int pageindex = 0;// 加载从第几条数起
	/**
	 * Rows asked for per request; 10 normally, but raised to the count of loaded rows before a
	 * reload in onResume or receiveMessage.
	 */
	private int pageSize = 10;// 加载一页每页数量
	/**
	 * Rows held when the fragment was last paused; while it is 0 the page size is left as it is.
	 */
	private int totalSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mygoodlist);
		// initAdapter sets the adapter on listView, so initViews must already have assigned
		// listView.
		initAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down starts over at page zero with the default size, so the success
						// handler clears mData before adding rows.
						pageindex = 0;
						pageSize = 10;
						getData(true, 1);
						write_comments_ll.setVisibility(View.GONE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps pageindex and pageSize, asking for the page after the last
						// one loaded.
						getData(true, 1);
						write_comments_ll.setVisibility(View.GONE);
					}
				});

		comment_btn.setOnClickListener(this);
	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new GoodListAdapter(mData, getActivity());
			listView.setAdapter(mAdapter);
			mAdapter.addCommentClickListener(new GoodListAdapter.OnCommentClickListener() {
				@Override
				public void onClick() {
					// Each click toggles the comment box: opening it focuses the text field and
					// shows the keyboard, closing it hides the keyboard.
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

	private void showInput() {
		comment_et.requestFocus();
		// 自动弹出键盘
		Timer timer = new Timer();
		// The keyboard is shown 300 ms after focus is requested. The timer task runs off the main
		// thread and takes the service from the comment box, which stays set after the fragment is
		// detached.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm = (InputMethodManager) comment_et.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}

	private void hideInput() {
		// 隐藏键盘
		if (imm != null) {
			imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
		}
	}

	/**
	 * @param isRefresh 是否显示刷新状态
	 */
	private void getData(boolean isRefresh, int flag) {
		// With no network the request is skipped and only the refresh indicator is stopped.
		if (bShowNetWorkOk()) {
			if (isRefresh) {
				mPullListView.setRefreshing();
			}
			RequestParams params = new RequestParams();
			params.put("type", 10);
			params.put("pageindex", pageindex);// 第几页
			params.put("pagesize", pageSize);
			HttpUtil.post(getActivity(), "/openapi2/getgoodslist/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						Map<String, Object> errorResponse) {
					myToast(R.string.connect_failure);
					mPullListView.onRefreshComplete(false);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, Map<String, Object> response) {
					if (response != null) {
						// A resid of "0" means success. "-404" clears the stored user id and opens
						// the login screen. Any other code, or a null response, just ends the
						// refresh as failed.
						if (response.get("resid").toString().equals("0")) {
							mPullListView.onRefreshComplete(true);
							// Only page zero replaces the list; later pages append. Example: after
							// a pull-down, pageindex 0 clears the list, adds the returned rows and
							// becomes 1, so the next pull-up sends pageindex 1.
							if (pageindex == 0) {
								mData.clear();
							}
							mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
							if (mAdapter!=null) {
								mAdapter.notifyDataSetChanged();
							}
							pageindex++;
						
						} else if (response.get("resid").toString()
								.equals("-404")) {
							mPullListView.onRefreshComplete(false);
							SharedPreferencesUtil.delUserID(getActivity());
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						} else {
							mPullListView.onRefreshComplete(false);
						}
					} else {
						mPullListView.onRefreshComplete(false);
					}
				}

				@Override
				protected Map<String, Object> parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					// Both callbacks receive the map that the inherited converter builds from the
					// raw JSON text.
					return converter.convertStringToMap(rawJsonData);
				}
			});
		} else {
			mPullListView.onRefreshComplete(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: after two pages of 10, onPause stored 20, so this request asks for page 0 with
		// size 20 and replaces the list with all rows seen before. Later pull-ups keep that size
		// until a pull-down resets it to 10.
		if(totalSize!=0)
			pageSize=totalSize;
		pageindex = 0;
		getData(false, 0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Counts the loaded rows, so onResume can reload everything seen so far in one request
		// starting at page zero.
		totalSize = mData.size();
	}
	
	/**
	 * Posts a comment for the row at postion in list, keyed by that row's billno, to the given
	 * path while a loading dialog shows. The dialog is dismissed in both callbacks. With no
	 * network nothing is sent and no dialog appears.
	 */
	public void comment(final Context context, String mURL, int postion,
			final ArrayList<Map<String, Object>> list, String content) {
		if (bShowNetWorkOk()) {
			final Map<String, Object> map =list.get(postion);
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			params.put("billno", String.valueOf(map.get("billno")));
			params.put("content", content);
			HttpUtil.post(context, mURL, params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context, R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if ((String.valueOf(response.get("resid")).equals("0")) ) {

									// On success the server's updated comment_times is stored on
									// the same row map and the adapter is refreshed; the box is
									// then emptied and hidden. On a non-zero resid the server's
									// resmsg is shown instead.
									String comment_times = String.valueOf(response.get("comment_times"));
									map.put("comment_times", comment_times);
									list.set(postion, map);
									mAdapter.setList(list);
									mAdapter.notifyDataSetChanged();
									comment_et.setText("");
									write_comments_ll.setVisibility(View.GONE);
								} else {
									ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
								}
							}else {
								ToastUtil.showMessage(context, R.string.connect_failure);
							}

						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}

	}

	@Override
	protected void receiveMessage() {
		// Reloads the same way as onResume: every row held at the last pause, from page zero,
		// without the refresh indicator.
		if(totalSize!=0)
			pageSize=totalSize;
		pageindex = 0;
		getData(false, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_btn:
			String comment = String.valueOf(comment_et.getText());
			// Blank input only gets a prompt. Otherwise the keyboard is hidden and the text is
			// posted for the row position and list the adapter reports.
			if (StringUtil.isBlank(comment)) {
				myToast("请输入评论");
			} else {
				// 隐藏键盘
				hideInput();
				comment(getActivity(), "/openapi2/bill_comment_add/", mAdapter.getMyPosition(), mAdapter.getList(),
						comment);
			}
			break;
		default:
			break;
		}
	}
}
