/*
 * Manages the user's list of areas of interest for goods and the switch that turns area goods on
 * or off. Every request goes through ApiClient2 with a tag made of the endpoint path plus
 * "AreaGoodsActivity", and the EventBus delivers the response to the @Subscriber method with the
 * same tag. This is why registration happens in onCreate before any request and unregistration in
 * onDestroy. A status of "0" means success, and success on add or delete reloads page 0. Adding an
 * area goes through SearchCityActivity, whose result is written on the city button and later split
 * by addCity. Deleting goes through the confirm dialog's buttons.
 */
package com.dorvevel.dwuliu.activity.goodscar.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.c.a.a.ae;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BroadCastBaseActivity;
import com.dorvevel.dwuliu.dialog.ConfirmDialog;
import com.dorvevel.dwuliu.dialog.LoadingDialog;
import com.dorvevel.dwuliu.http.ApiClient2;
import com.dorvevel.dwuliu.http.ServerResponse;
import com.dorvevel.dwuliu.util.LogUtils;
import com.dorvevel.dwuliu.util.PrefUtils;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.widget.pull.PullMode;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.a.a.k;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 感兴趣的地区货源
 */

public class AreaGoodsActivity extends BroadCastBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Indexed by switch state: index 1 (value 1) when the toggle is checked, index 0 (value 0)
     * when unchecked.
     */
    public static int[] actionTypes = new int[]{0, 1};
    /**
     * This screen uses only openTypes[2], the value 3.
     */
    public static int[] openTypes = new int[]{1, 2, 3, 4, 5};
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private AreaAdapter adapter;
    private Button addButton;
    private Button citySelectButton;
    ArrayList<Map<String, Object>> cityList = new ArrayList<>();
    /**
     * onClick dereferences dialog and selectedItem for btn_ok and btn_cancel, so both must be set
     * before those buttons can be clicked.
     */
    ConfirmDialog dialog;
    Map<String, Object> selectedItem;
    private ToggleButton focusToggle;
    /**
     * Index of the most recently requested page; because responses carry no index, updateGetData
     * uses it to decide whether to clear the list first.
     */
    private int pageIndex;
    private LinearLayout notifyLayout;
    private LinearLayout closeLayout;

    /**
     * The tag must equal the one built in addCity, or this handler never receives the response.
     */
    @Subscriber(tag = "/openapi2/bill_custmo_city_add/" + "AreaGoodsActivity")
    private void updateAddAreaGoods(ServerResponse serverResponse) {
        LoadingDialog.getInstance().dismiss();
        String status = serverResponse.getStatus();
        LogUtils.log(logTag, "updateAddAreaGoods status:" + status
                + "   msg:" + serverResponse.getMessage());
        if (status.equals("0")) {
            loadCityList(0, true);
            // Restores the placeholder text, which onClick treats as "no area chosen", so the same
            // area is not added twice by mistake.
            citySelectButton.setText("请选择地区");
        } else {
            k.a(context, serverResponse.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/bill_custmo_city_delete/" + "AreaGoodsActivity")
    private void updateDelAreaGoodss(ServerResponse serverResponse) {
        LoadingDialog.getInstance().dismiss();
        String status = serverResponse.getStatus();
        LogUtils.log(logTag, "updateDelAreaGoodss status:" + status
                + "   msg:" + serverResponse.getMessage());
        if (status.equals("0")) {
            loadCityList(0, true);
        } else {
            k.a(this, serverResponse.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/get_focus_list/" + "AreaGoodsActivity")
    private void updateFocusList(ServerResponse serverResponse) {
        LoadingDialog.getInstance().dismiss();
        final String status = serverResponse.getStatus();
        LogUtils.log(logTag, "updateFocusList status:" + status + "   msg:" + serverResponse.getMessage());
        if (status.equals("0")) {
            // Only "0" unchecks the toggle; a missing key becomes "null" through String.valueOf
            // and checks it. A listener is already attached here, so changing the state also fires
            // onCheckedChanged and sends setOpenState.
            setToggleState(String.valueOf(((Map<String, Object>)serverResponse.getData()).get("areaname_switch")), focusToggle);

        } else {
            k.a(context, serverResponse.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/bill_custmo_city_list/" + "AreaGoodsActivity")
    private void updateGetData(ServerResponse serverResponse) {
        // Stops the refresh indicator before the status check, so it also stops on failure.
        refreshListView.completeRefresh(true);
        if (pageIndex == 0) {
            // On page 0 the list is cleared even when the status is not "0", but the adapter is
            // notified only on success.
            cityList.clear();
        }
        final String status = serverResponse.getStatus();
        LogUtils.log(logTag, "updateGetData status:" + status + "   msg:" + serverResponse.getMessage());
        if (status.equals("0")) {
            Map<String, Object> map = (Map<String, Object>) serverResponse.getData();
            // Appends the page, so later pages extend the list and only page 0 replaces it.
            cityList.addAll((ArrayList<Map<String, Object>>) map.get("data"));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            k.a(this, serverResponse.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/bill_custmo_open_set/" + "AreaGoodsActivity")
    private void updatefocusCars(ServerResponse serverResponse) {
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    protected void onBroadcastReceived(int requestCode, Intent intent) {
        super.onBroadcastReceived(requestCode, intent);
        loadCityList(0, false);
    }

    private void bindListeners() {
        refreshListView.setOnRefreshListener(new AreaRefreshListener(this));
        citySelectButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        listView.setOnItemLongClickListener(new AreaLongClickListener(this));
        focusToggle.setOnCheckedChangeListener(this);
        closeLayout.setOnClickListener(this);
    }

    public void back(View v) {
        finish();
    }

    private void deleteCity(String id) {
        LoadingDialog.getInstance().show(this);
        ae params = new ae();
        params.a("custmo_city_id", id);
        ApiClient2.getInstance().billCustomCityDelete(params, context, "/openapi2/bill_custmo_city_delete/" + "AreaGoodsActivity");
    }

    /**
     * Records the index before sending, so the response handler sees the page this request asked
     * for.
     */
    private void loadCityList(int index, boolean isRefresh){
        if (isRefresh){
            refreshListView.setRefreshing();
        }
        ae params = new ae();
        params.a("index", index);
        this.pageIndex = index;
        ApiClient2.getInstance().billCustomCityList(params, context, "/openapi2/bill_custmo_city_list/" + "AreaGoodsActivity");
    }

    private void initViews() {
        focusToggle = (ToggleButton) findViewById(R.id.tb_focusgoods_areagoods);
        notifyLayout = (LinearLayout) findViewById(R.id.long_car_notify_ll);
        closeLayout = (LinearLayout) findViewById(R.id.close_ll);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_areagoods);
        refreshListView.setMode(PullMode.BOTH);
        listView = refreshListView.getRefreshableView();
        citySelectButton = (Button)findViewById(R.id.start_btn);
        addButton = (Button)findViewById(R.id.add_areagoods_btn);
        if (PrefUtils.isShowAreaNotify(context)){
            notifyLayout.setVisibility(View.VISIBLE);
        }else{
            notifyLayout.setVisibility(View.GONE);
        }
    }

    private void setOpenState(int openType, int actionType) {
        ae params = new ae();
        params.a("open_type", openType);
        params.a("action_type", actionType);
        ApiClient2.getInstance().billCustomOpenSet(params, context, "/openapi2/bill_custmo_open_set/" + "AreaGoodsActivity");
    }

    /**
     * Only the exact string "0" counts as off; any other value, including null converted to
     * "null", counts as on.
     */
    private void setToggleState(String state, ToggleButton tb) {
        if ("0".equals(state)) {
            tb.setChecked(false);
        } else {
            tb.setChecked(true);
        }
    }

    // 地址选择结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) // 地址搜索页
        {
            // Only request code 4 (start_btn) is handled; a result for code 5 is ignored here.
            // data must be non-null with RESULT_OK, since getStringExtra is called on it.
            if (requestCode == 4) {
                String result = data.getStringExtra("result");
                citySelectButton.setText(result);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // For example, checking the toggle sends setOpenState(3, 1), and unchecking it sends
        // setOpenState(3, 0).
        int id = arg0.getId();
        if (id == R.id.tb_focusgoods_areagoods) {
            if (arg1) {
                setOpenState(openTypes[2], actionTypes[1]);
            } else {
                setOpenState(openTypes[2], actionTypes[0]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_areagoods_btn){
            final String start = String.valueOf(citySelectButton.getText());
            // The placeholder text doubles as the "nothing chosen" marker, so it must match the
            // text reset in updateAddAreaGoods.
            if (start.equals("请选择地区")){
                showTip("请选择地区");
            }else{
                addCity();
            }
        }else if (id == R.id.start_btn) {
            Intent intent = new Intent(getApplicationContext(),
                    SearchCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("select_flag", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, 4);
        } else if (id == R.id.end_btn) {
            Intent intent = new Intent(getApplicationContext(),
                    SearchCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("select_flag", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, 5);
        }else if (id == R.id.btn_ok) {
            // The dialog is dismissed before the delete request, and the id is sent as its
            // String.valueOf form.
            dialog.dismiss();
            deleteCity(String.valueOf(selectedItem.get("id")));
        } else if (id == R.id.btn_cancel) {
            dialog.dismiss();
        }else if (id == R.id.close_ll){
            // Persists the choice, so initViews hides the notice on later launches too.
            PrefUtils.setShowAreaNotify(context, false);
            notifyLayout.setVisibility(View.GONE);
        }
    }

    private void addCity() {
        ae params = new ae();
        // 出发地
        String start = String.valueOf(citySelectButton.getText());
        // Splits on a literal dot (escaped for the regex). "A.B" gives unit A and city B; text
        // without a dot gives unit A and an empty city; any parts after the second are dropped.
        final String splits[] = start.split("\\.");
        if (splits.length == 1) {
            params.a("unit", splits[0]);
            params.a("city", "");
        } else {
            params.a("unit", splits[0]);
            params.a("city", splits[1]);
        }
        LoadingDialog.getInstance().show(context);
        ApiClient2.getInstance().billCustomCityAdd(params, context, "/openapi2/bill_custmo_city_add/" + "AreaGoodsActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areagoods);
        // Registration must come before loadData, because its requests can answer through the bus.
        EventBus.getDefault().register(this);
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadData() {
        loadFocusList();
        // The adapter is created only once and shares cityList, which the handlers fill and then
        // notify.
        if (adapter == null){
            adapter = new AreaAdapter(this, cityList, this);
            listView.setAdapter(adapter);
        }
        loadCityList(0, true);
    }

    private void loadFocusList() {
        // Sends an empty parameter set; updateFocusList dismisses the loading dialog shown here.
        LoadingDialog.getInstance().show(this);
        ae params = new ae();
        ApiClient2.getInstance().getFocusList(params, context, "/openapi2/get_focus_list/" + "AreaGoodsActivity");
    }
}
