/*
 * Manages the user's fixed goods positions and the switch that turns fixed goods on or off.
 * Requests go through ApiClient2 with a tag made of the endpoint path plus
 * "FixedGoodsListActivity", and the EventBus delivers responses to the @Subscriber methods with
 * the same tag. Registration happens in onCreate and unregistration in onDestroy. onCreate sets up
 * the views, listeners and adapter and loads the switch state, and onResume loads page 0 of the
 * list, which covers the first display and every return from AddFixedGoodsActivity. A status of
 * "0" means success; deletion is confirmed through the dialog buttons handled in onClick.
 */
package com.dorvevel.dwuliu.activity.goodscar.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.c.a.a.ae;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.add.AddFixedGoodsActivity;
import com.dorvevel.dwuliu.base.BroadCastBaseActivity;
import com.dorvevel.dwuliu.dialog.ConfirmDialog;
import com.dorvevel.dwuliu.dialog.LoadingDialog;
import com.dorvevel.dwuliu.http.ApiClient2;
import com.dorvevel.dwuliu.http.ServerResponse;
import com.dorvevel.dwuliu.util.LogUtils;
import com.dorvevel.dwuliu.util.PrefUtils;
import com.dorvevel.dwuliu.widget.pull.PullMode;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.a.a.k;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 固定货源
 */

public class FixedGoodsListActivity extends BroadCastBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Checked state maps to actionTypes[1] (value 1) and unchecked to actionTypes[0] (value 0).
     */
    public static int[] actionTypes = new int[]{0, 1};
    /**
     * This screen uses only openTypes[3], the value 4.
     */
    public static int[] openTypes = new int[]{1, 2, 3, 4, 5};
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private FixedAdapter adapter;
    ArrayList<Map<String, Object>> positionList = new ArrayList<>();
    ConfirmDialog dialog;
    /**
     * Must be set before btn_ok is clicked, since onClick reads its "id" entry to build the delete
     * request.
     */
    Map<String, Object> selectedItem;
    private ToggleButton focusToggle;
    /**
     * Index of the last requested page; updateGetData clears positionList only when it is 0.
     */
    private int pageIndex;
    private LinearLayout notifyLayout;
    private LinearLayout closeLayout;

    @Subscriber(tag = "/openapi2/bill_custmo_position_delete/" + "FixedGoodsListActivity")
    private void updateDelFixedGoods(ServerResponse serverResponse) {
        LoadingDialog.getInstance().dismiss();
        String status = serverResponse.getStatus();
        LogUtils.log(logTag, "updateServerInfo status:" + status
                + "   msg:" + serverResponse.getMessage());
        if (status.equals("0")) {
            // A successful delete reloads page 0 with the refresh indicator, so the removed row
            // disappears.
            loadPositionList(0, true);
        } else {
            k.a(context, serverResponse.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/get_focus_list/" + "FixedGoodsListActivity")
    private void updateFocusList(ServerResponse serverResponse) {
        LoadingDialog.getInstance().dismiss();
        final String status = serverResponse.getStatus();
        LogUtils.log(logTag, "updateFocusList status:" + status + "   msg:" + serverResponse.getMessage());
        if (status.equals("0")) {
            Map<String, Object> m = (Map<String, Object>) serverResponse.getData();
            // Only "0" unchecks the toggle, and a missing key becomes "null" and checks it.
            // Because the listener is already attached, a state change here also sends
            // setOpenState.
            setToggleState(String.valueOf(m.get("position_switch")), focusToggle);

        } else {
            k.a(context, serverResponse.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/bill_custmo_position_list/" + "FixedGoodsListActivity")
    private void updateGetData(ServerResponse serverResponse) {
        // Runs before the status check, so the refresh indicator stops even when the request
        // fails.
        refreshListView.completeRefresh(true);
        if (pageIndex == 0) {
            // On page 0 the list is cleared and the adapter notified at once, so a failed reload
            // leaves an empty list on screen.
            positionList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        final String status = serverResponse.getStatus();
        LogUtils.log(logTag, "updateGetData status:" + status + "   msg:" + serverResponse.getMessage());
        if (status.equals("0")) {
            Map<String, Object> map = (Map<String, Object>) serverResponse.getData();
            // Appends the page's "data" array, so later pages extend the list.
            positionList.addAll((ArrayList<Map<String, Object>>) map.get("data"));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            k.a(context, serverResponse.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/bill_custmo_open_set/" + "FixedGoodsListActivity")
    private void updatefocusCars(ServerResponse serverResponse) {
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    protected void onBroadcastReceived(int requestCode, Intent intent) {
        super.onBroadcastReceived(requestCode, intent);
        // Any broadcast reloads page 0 without the refresh indicator.
        loadPositionList(0, false);
    }

    /**
     * Public with a View parameter, the signature an android:onClick layout attribute requires;
     * the new screen's additions show up through the reload in onResume.
     */
    public void addClick(View v) {
        startActivity(new Intent(this, AddFixedGoodsActivity.class));
    }

    public void bindListeners() {
        refreshListView.setOnRefreshListener(new FixedRefreshListener(this));
        listView.setOnItemLongClickListener(new FixedLongClickListener(this));
        focusToggle.setOnCheckedChangeListener(this);
        closeLayout.setOnClickListener(this);
    }

    public void back(View v) {
        finish();
    }

    private void deletePosition(String id) {
        LoadingDialog.getInstance().show(context);
        ae params = new ae();
        params.a("custmo_position_id", id);
        ApiClient2.getInstance().billCustomPositionDelete(params, context, "/openapi2/bill_custmo_position_delete/" + "FixedGoodsListActivity");
    }

    /**
     * Stores the index before the request, so the response handler knows whether this load
     * replaces the list or extends it.
     */
    private void loadPositionList(int index, boolean isRefresh){
        if (isRefresh){
            refreshListView.setRefreshing();
        }
        ae params = new ae();
        params.a("index", index);
        this.pageIndex = index;
        ApiClient2.getInstance().billCustomPositionList(params, context, "/openapi2/bill_custmo_position_list/" + "FixedGoodsListActivity");
    }

    public void initViews() {
        focusToggle = (ToggleButton) findViewById(R.id.tb_focusgoods_fixgoods);
        notifyLayout = (LinearLayout) findViewById(R.id.long_car_notify_ll);
        closeLayout = (LinearLayout) findViewById(R.id.close_ll);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_fixedgoods);
        refreshListView.setMode(PullMode.BOTH);
        listView = refreshListView.getRefreshableView();
        if (PrefUtils.isShowFixedNotify(context)){
            notifyLayout.setVisibility(View.VISIBLE);
        }else{
            notifyLayout.setVisibility(View.GONE);
        }
    }

    private void setOpenState(int openType, int actionType) {
        ae params = new ae();
        params.a("open_type", openType);
        params.a("action_type", actionType);
        ApiClient2.getInstance().billCustomOpenSet(params, context, "/openapi2/bill_custmo_open_set/" + "FixedGoodsListActivity");
    }

    /**
     * Only the exact string "0" is treated as off.
     */
    private void setToggleState(String state, ToggleButton tb) {
        if ("0".equals(state)) {
            tb.setChecked(false);
        } else {
            tb.setChecked(true);
        }
    }

    /**
     * Creates the adapter once over positionList and requests the switch state, but loads no list
     * rows; the rows come from onResume.
     */
    private void setupList() {
        loadFocusList();
        if (adapter == null){
            adapter = new FixedAdapter(this, positionList, this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        int id = arg0.getId();
        if (id == R.id.tb_focusgoods_fixgoods) {
            if (arg1) {
                // For example, checking the toggle sends setOpenState(4, 1), and unchecking it
                // sends setOpenState(4, 0).
                setOpenState(openTypes[3], actionTypes[1]);
            } else {
                setOpenState(openTypes[3], actionTypes[0]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            dialog.dismiss();
            // Dismisses first, then deletes; updateDelFixedGoods dismisses the loading dialog that
            // deletePosition shows.
            deletePosition(String.valueOf(selectedItem.get("id")));
        } else if (id == R.id.btn_cancel) {
            dialog.dismiss();
        }else if (id == R.id.close_ll){
            // Persists the choice, so initViews keeps the notice hidden on later launches.
            PrefUtils.setShowFixedNotify(context, false);
            notifyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixedgoodslist);
        // Registered before setupList sends its first request, so the response reaches
        // updateFocusList.
        EventBus.getDefault().register(this);
        initViews();
        bindListeners();
        setupList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, so the list always reloads from page 0 with the
        // refresh indicator.
        loadPositionList(0, true);
    }

    private void loadFocusList() {
        // Shows the loading dialog that updateFocusList dismisses when the reply arrives.
        LoadingDialog.getInstance().show(this);
        ae params = new ae();
        ApiClient2.getInstance().getFocusList(params, context, "/openapi2/get_focus_list/" + "FixedGoodsListActivity");
    }
}
