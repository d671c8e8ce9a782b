/*
 * Lists the user's reward flow entries page by page with pull-down and pull-up refresh, and shows
 * notifyLayout when there are no rows or the request fails. requestRewardFlow stores the requested
 * offset in pageIndex and sends the request. The reply arrives at updateServerInfo through
 * EventBus; its tag is the path and name passed to getRewardFlow written together, so these
 * strings must stay in step. There, page 0 replaces the rows while other offsets append.
 */
package com.dorvevel.dwuliu.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.net.ApiClient2;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.widget.pull.OnRefreshListener2;
import com.dorvevel.dwuliu.widget.pull.PullMode;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

// 我的悬赏
public class MyRewardActivity extends BaseActivity {
    private PullToRefreshListView pullListView;
    private ListView listView;
    private RewardFlowAdapter adapter;
    /**
     * Offset of the latest request that was sent; updateServerInfo reads it to decide between
     * replacing and appending rows.
     */
    private int pageIndex;
    private LinearLayout notifyLayout;

    ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward);
        // Registered before initAdapter sends the first request, so the reply has a subscriber.
        EventBus.getDefault().register(this);

        // Must run before initAdapter, which sets the adapter on listView.
        initViews();
        bindListeners();
        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new RewardFlowAdapter(this, dataList, this);
            listView.setAdapter(adapter);
        }

        requestRewardFlow(0, true);

    }

    /**
     * 请求 我的悬赏
     */
    final void requestRewardFlow(int pageIndex, boolean isLoadingRefresh) {
        // When canRequest() refuses, pageIndex stays unchanged and any running pull animation is
        // stopped.
        if (!canRequest()) {
            pullListView.onRefreshComplete(false);
            return;
        }
        if (isLoadingRefresh) {
            pullListView.setRefreshing();
        }

        RequestParams params = new RequestParams();
        params.put("index", pageIndex);
        // Saved after the canRequest() check because updateServerInfo reads it when the reply
        // arrives.
        this.pageIndex = pageIndex;
        ApiClient2.getInstance().getRewardFlow(params, mContext,
                "/openapi2/pay_reward_flow/", "MyRewardActivity");
    }

    @Subscriber(tag = "/openapi2/pay_reward_flow/MyRewardActivity")
    private void updateServerInfo(
            ServerResponse updateServerResponse2) {
        pullListView.onRefreshComplete(true);
        // The first page is cleared before the status check, so a failed refresh empties the list
        // and the error branch shows notifyLayout.
        if (pageIndex == 0) {
            dataList.clear();
        }
        String status = updateServerResponse2.getStatus();
        Logger.d(mTag, "updateServerInfo status:" + status
                + "   msg:" + updateServerResponse2.getMsg());

        if (status.equals("0")) {
            Map<String, Object> map = (Map<String, Object>) updateServerResponse2
                    .getData();
            dataList.addAll((ArrayList<Map<String, Object>>) map.get("data"));

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Checked after appending. A first page with no rows shows the notice, while a later
            // page with no new rows keeps the earlier rows and hides it.
            if (dataList.size() > 0) {
                notifyLayout.setVisibility(View.GONE);
            } else {
                notifyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Shown on failure even when rows from earlier pages are still in the list.
            notifyLayout.setVisibility(View.VISIBLE);
            ToastUtil.showMessage(this, updateServerResponse2.getMsg());
        }
    }

    public void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.listview_reward);
        pullListView.setMode(PullMode.BOTH);
        listView = pullListView.getRefreshableView();
        notifyLayout = (LinearLayout) findViewById(R.id.notify_ll);
    }

    public void bindListeners() {

        pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                requestRewardFlow(0, false);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The offset is the count of rows already held; with 10 loaded rows the request
                // asks for index 10.
                requestRewardFlow(dataList.size(), false);
            }
        });
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops replies still in flight from reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
