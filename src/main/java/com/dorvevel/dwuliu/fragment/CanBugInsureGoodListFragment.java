/*
 * Shows a paged, pull-to-refresh list of goods requested from the server with type 9, and lets the
 * user post a comment on a row through a bar under the list. Pulls and lifecycle callbacks call
 * getData, which posts pageindex and pageSize; a reply with resid 0 adds the rows to mData, the
 * list the adapter was built on, and advances pageindex, with page 0 first clearing the list.
 * onPause saves the row count in totalSize so onResume and receiveMessage can reload that many
 * rows in one request. The adapter's comment click toggles the bar and keyboard, and the send
 * button calls comment, which updates that row's comment count on success.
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

public class CanBugInsureGoodListFragment extends BaseFragment implements View.OnClickListener {
    private GoodListAdapter mAdapter;
    /**
     * The adapter is built on this list in initAdapter, and getData clears and fills this same
     * instance, so reassigning the field would leave the adapter showing the old list.
     */
    private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private PullToRefreshListView mPullListView;
    private ListView listView;
    /**
     * Comment input bar: toggled by the adapter's comment click, and hidden on every pull and
     * after a successful post.
     */
    private LinearLayout write_comments_ll;
    private EditText comment_et;
    private Button comment_btn;
    /**
     * Assigned only inside the Timer task of showInput, so it stays null until the keyboard has
     * been shown once.
     */
    private InputMethodManager imm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mygoodlist);
        // initAdapter calls listView.setAdapter, so listView must already have been assigned by
        // initViews when this runs.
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
        // BOTH enables pull-down, which restarts at page 0, and pull-up, which fetches the next
        // page.
        mPullListView.setMode(com.dorvevel.dwuliu.widget.pull.PullToRefreshBase.Mode.BOTH);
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
                        // Pull-down restarts at page 0 with pages of 10, dropping any larger
                        // pageSize that onResume restored; page 0 makes onSuccess clear mData
                        // before adding rows.
                        pageindex = 0;
                        pageSize = 10;
                        getData(true, 1);
                        write_comments_ll.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-up keeps pageindex as the last successful load left it, so it asks
                        // for the next page; after a failed load a retry asks for the same page
                        // again.
                        getData(true, 1);
                        write_comments_ll.setVisibility(View.GONE);
                    }
                });

        comment_btn.setOnClickListener(this);
    }

    private void initAdapter() {
        // Guard stops a second call from creating another adapter and registering another comment
        // listener.
        if (mAdapter == null) {
            mAdapter = new GoodListAdapter(mData, getActivity());
            listView.setAdapter(mAdapter);
            mAdapter.addCommentClickListener(new GoodListAdapter.OnCommentClickListener() {
                @Override
                public void onClick() {
                    // First tap shows the bar and keyboard, the next tap hides both.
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
     * 显示输入法
     */
    private void showInput() {
        comment_et.requestFocus();
        // The keyboard is shown 300 ms later on a Timer thread, after the focus change has taken
        // effect. The service is taken from the comment box's own context, which stays set after
        // the fragment is detached.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm = (InputMethodManager) comment_et.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);
            }
        }, 300);

    }

    /**
     * 隐藏输入法
     */
    private void hideInput() {
        // If the bar is closed before the 300 ms task has ever run, imm is still null and nothing
        // is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
        }
    }

    /**
     * Sends nothing and ends a pull if bShowNetWorkOk() is false. flag is not read.
     */
    private void getData(boolean isRefresh, int flag) {
        if (bShowNetWorkOk()) {
            if (isRefresh) {
                // Only pull-driven loads show the refreshing indicator; onResume and
                // receiveMessage pass false and load without it.
                mPullListView.setRefreshing();
            }
            RequestParams params = new RequestParams();
            params.put("type", 9);
            params.put("pageindex", pageindex);
            params.put("pagesize", pageSize);
            HttpUtil.post(getActivity(), "/openapi2/getgoodslist/", params,
                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, String rawJsonData,
                                              Map<String, Object> errorResponse) {
                            myToast(R.string.connect_failure);
                            // Ends the pull without touching pageindex or mData.
                            mPullListView.onRefreshComplete(false);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String rawJsonResponse, Map<String, Object> response) {
                            if (response != null) {
                                if (response.get("resid").toString().equals("0")) {
                                    mPullListView.onRefreshComplete(true);
                                    // Page 0 replaces the list and later pages append: after pages
                                    // 0 and 1 of 10 rows each, mData holds 20 rows and pageindex
                                    // is 2.
                                    if (pageindex == 0) {
                                        mData.clear();
                                    }
                                    mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    // Advanced only on success, so the next pull-up asks for the
                                    // following page.
                                    pageindex++;
                                } else if (response.get("resid").toString().equals("-404")) {
                                    mPullListView.onRefreshComplete(false);

                                    SharedPreferencesUtil.delUserID(getActivity());

                                    Intent intent = new Intent(getActivity(),
                                            LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Any other resid, like a null parsed response below, just
                                    // ends the pull.
                                    mPullListView.onRefreshComplete(false);
                                }
                            } else {
                                mPullListView.onRefreshComplete(false);
                            }
                        }

                        @Override
                        protected Map<String, Object> parseResponse(String rawJsonData,
                                                                    boolean isFailure) throws Throwable {
                            // Success and failure bodies alike are parsed into a map with the base
                            // fragment's converter.
                            return converter.convertStringToMap(rawJsonData);
                        }
                    });
        } else {
            mPullListView.onRefreshComplete(false);
        }
    }

    /**
     * Zero-based index of the page to request next.
     */
    private int pageindex = 0;
    private int pageSize = 10;
    /**
     * Row count saved by onPause; zero means no rows were counted yet, so the default pageSize is
     * kept.
     */
    private int totalSize = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every row seen before the pause in one request: with totalSize 30, pageSize
        // becomes 30 and page 0 is fetched, replacing mData and setting pageindex to 1. pageSize
        // stays 30 for later pull-ups until a pull-down resets it to 10.
        if (totalSize != 0) {
            pageSize = totalSize;
        }
        pageindex = 0;
        getData(false, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers how many rows were loaded: after 3 successful loads of 10 rows the list
        // holds 30, so totalSize becomes 30.
        totalSize = mData.size();
    }

    /**
     * 评论
     */
    public void comment(final Context context, String url,
                        final int position,
                        final ArrayList<Map<String, Object>> list,
                        final String comment) {
        // With no network nothing is sent, no dialog is shown and the bar stays open.
        if (bShowNetWorkOk()) {
            // The row map is captured so the success callback can write the new count into it;
            // position must be a valid index of list.
            final Map<String, Object> map = list.get(position);
            // The loading dialog is dismissed in both callbacks.
            DialogLoading.getInstance().showLoading(context);
            RequestParams params = new RequestParams();
            params.put("billno", String.valueOf(map.get("billno")));
            params.put("content", comment);
            HttpUtil.post(context, url, params,
                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, String rawJsonData,
                                              Map<String, Object> errorResponse) {
                            DialogLoading.getInstance().dimissLoading();
                            ToastUtil.showMessage(context,
                                    R.string.connect_failure);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String rawJsonResponse, Map<String, Object> response) {
                            DialogLoading.getInstance().dimissLoading();
                            if (response != null) {
                                if (String.valueOf(response.get("resid"))
                                        .equals("0")) {
                                    // The server's new count is stored in the row as a string,
                                    // then the list is set back into the adapter and redrawn.
                                    String comment_times = String.valueOf(response.get("comment_times"));

                                    map.put("comment_times", comment_times);
                                    list.set(position, map);
                                    mAdapter.setList(list);
                                    mAdapter.notifyDataSetChanged();

                                    // Text is cleared and the bar closed only on success, so a
                                    // rejected or failed post keeps what was typed.
                                    comment_et.setText("");
                                    write_comments_ll.setVisibility(View.GONE);
                                } else {
                                    // Any resid other than 0 shows the server's resmsg.
                                    ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
                                }
                            } else {
                                ToastUtil.showMessage(context,
                                        R.string.connect_failure);
                            }
                        }

                        @Override
                        protected Map<String, Object> parseResponse(String rawJsonData,
                                                                    boolean isFailure) throws Throwable {
                            return converter.convertStringToMap(rawJsonData);
                        }
                    });
        }
    }

    @Override
    protected void receiveMessage() {
        // Same reload as onResume: restores the saved row count and fetches from page 0 without
        // the refresh indicator.
        if (totalSize != 0) {
            pageSize = totalSize;
        }
        pageindex = 0;
        getData(false, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_btn:
                String comment = String.valueOf(comment_et.getText());
                // Blank input only shows a prompt; otherwise the keyboard is hidden and the text
                // is posted for the row position and list the adapter reports.
                if (StringUtil.isBlank(comment)) {
                    myToast("请输入评论");
                } else {
                    hideInput();
                    comment(getActivity(), "/openapi2/bill_comment_add/", mAdapter.getMyPosition(), mAdapter.getList(), comment);
                }
                break;
        }
    }
}
