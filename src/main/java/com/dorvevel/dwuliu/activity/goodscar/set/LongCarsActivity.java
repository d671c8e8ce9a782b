/*
 * Manages long-distance car-source lines. It lists the saved lines page by page, adds a line from
 * a chosen start and end city, deletes a line after confirmation, and syncs an on/off notification
 * switch with the server. Each request goes through ApiClient2 with a url string that matches the
 * event-bus tag of the handler receiving its ServerResponse, so the tags and urls must stay in
 * step. The lines list is shared with the adapter by reference: handlers change it and then call
 * notifyDataSetChanged. currentPage records the page of the latest list request and decides
 * whether a reply replaces the list or extends it.
 */
package com.dorvevel.dwuliu.activity.goodscar.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.c.a.a.ae;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BroadCastBaseActivity;
import com.dorvevel.dwuliu.dialog.ConfirmDialog;
import com.dorvevel.dwuliu.dialog.LoadingDialog;
import com.dorvevel.dwuliu.net.ApiClient2;
import com.dorvevel.dwuliu.net.ServerResponse;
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
 * 长途车源关注的设置界面
 */
public class LongCarsActivity extends BroadCastBaseActivity implements View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener {
    /**自定义的带上下拉刷新功能的ListView */
    private PullToRefreshListView refreshLayout;
    /**
     * The inner ListView taken from refreshLayout; the adapter and the long-click listener attach
     * to this view, not to the pull wrapper.
     */
    private ListView listView;
    // 出发地
    private Button startButton;
    // 目的地
    private Button endButton;
    /**添加长途线路信息*/
    private Button addGoodsButton;
    /**长途车源的是否开启开关的开关按钮 */
    private ToggleButton longGoodsSwitch;
    /**标题*/
    private TextView titleText;
    /**中间的提示打开长途车源消息的title */
    private LinearLayout notifyLayout;
    /**提示的关闭按钮*/
    private LinearLayout closeLayout;

    ConfirmDialog confirmDialog;
    /**
     * Backing data for the adapter. It is cleared on a successful page 0 reply and appended to for
     * other pages, but never reassigned, so the adapter keeps seeing the same list object.
     */
    ArrayList<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
    /**
     * Request codes for SearchCityActivity; onActivityResult uses them to decide whether the
     * chosen city goes on the start button or the end button.
     */
    private static final int REQUEST_START = 4;
    private static final int REQUEST_END = 5;
    private LongCarsAdapter adapter;
    /**
     * The line that a delete confirmation acts on. The OK handler reads its id key, so this field
     * must be set before the confirm dialog's OK button is clicked.
     */
    Map<String, Object> selectedLine;
    /**
     * Page index of the most recent requestLines call, read when a list reply comes back.
     */
    private int currentPage;
    private TextView notifyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longgoods);
        
        // Registered before setupAdapter sends any request, so replies posted on the bus find
        // their subscribers.
        EventBus.getDefault().register(this);
        initViews();
        setListeners();
        setupAdapter();
    }

    /**
     * Fetches the switch state, creates the adapter only once because of the null check, and then
     * loads page 0 with the refreshing state shown.
     */
    private void setupAdapter() {
        requestFocusList();
        if (adapter == null) {
            adapter = new LongCarsAdapter(this, lines, this);
            listView.setAdapter(adapter);
        }
        requestLines(0, true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        /** 长途车源的标题*/
        titleText = (TextView) findViewById(R.id.long_tv);
        titleText.setText("长途车源");
        /** 长途车源的开关按钮*/
        longGoodsSwitch = (ToggleButton) findViewById(R.id.tb_focuscars_longgoods);

        notifyLayout = (LinearLayout) findViewById(R.id.long_car_notify_ll);
        closeLayout = (LinearLayout) findViewById(R.id.close_ll);
        /** 长途车源的提示文字*/
        notifyText = (TextView) findViewById(R.id.is_notify_tv);
        notifyText.setText("您可以通过开关按钮，确认是否接收长途车源消息");

        refreshLayout = (PullToRefreshListView) findViewById(R.id.listview_longgoods);
        // PullMode.BOTH allows pulling from both ends of the list.
        refreshLayout.setMode(PullMode.BOTH);
        listView = refreshLayout.getRefreshableView();
        
        startButton = (Button) findViewById(R.id.start_btn);
        endButton = (Button) findViewById(R.id.end_btn);
        addGoodsButton = (Button) findViewById(R.id.add_longgoods_btn);

        // The banner stays visible until it is dismissed; the close_ll branch in onClick stores
        // false here, so later visits keep it hidden.
        if (PrefUtils.isLongCarsNotifyEnabled(context)) {
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            notifyLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        addGoodsButton.setOnClickListener(this);
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        /** 长途车源的开关按钮的选中监听*/
        longGoodsSwitch.setOnCheckedChangeListener(this);
        closeLayout.setOnClickListener(this);
    }

    @Override
    protected void onSubActivityResult(int resultCode, Intent data) {
        super.onSubActivityResult(resultCode, data);
        requestLines(0, false);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used. A cancelled city pick leaves the button text unchanged,
        // so the placeholder check in onClick still blocks adding a line.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_START:
                String start = data.getStringExtra("result");
                startButton.setText(start);
                break;
            case REQUEST_END:
                String end = data.getStringExtra("result");
                endButton.setText(end);
                break;
            }
        }
    }

    private void addLine() {
        ae params = new ae();
        // The button texts are sent as they are, because onClick has already rejected the
        // placeholder labels.
        params.a("startunit", startButton.getText());
        params.a("endunit", endButton.getText());
        LoadingDialog.getInstance().show(this);
        ApiClient2.getInstance().addCarLine(params, context,
                "/openapi2/car_custmo_line_add/LongCarsActivity");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
        case R.id.tb_focuscars_longgoods:
            if (isChecked) {
                // Checked sends open_type 5 (goodsTypeCodes[4]) with action_type 1, and unchecked
                // sends 5 with 0, using the tables in FocusGoodsActivity.
                updateOpenSetting(FocusGoodsActivity.goodsTypeCodes[4], FocusGoodsActivity.switchStates[1]);
            } else {
                updateOpenSetting(FocusGoodsActivity.goodsTypeCodes[4], FocusGoodsActivity.switchStates[0]);
            }
            break;
        }
    }

    /**
     * 上传开关的状态到服务器
     * @param openType 开关类型
     * @param openStatus 开关状态
     */
    private void updateOpenSetting(int openType, int openStatus) {
        // Unlike the nearby-goods screen, there is no network check here. The loading dialog is
        // shown first, and updatefocusCars closes it.
        LoadingDialog.getInstance().show(this);
        ae p = new ae();
        p.a("open_type", openType);
        p.a("action_type", openStatus);
        String url = "/openapi2/bill_custmo_open_set/LongCarsActivity";
        ApiClient2.getInstance().setOpenSwitch(p, context, url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_longgoods_btn) {
            // The start and end buttons hold the placeholders "出发地" and "目的地" until a city is
            // chosen, and either placeholder stops the add with a toast. For example, with a start
            // city picked and the end button untouched, the user sees "请选择目的地".
            if (String.valueOf(startButton.getText()).equals("出发地")) {
                showToast("请选择出发地");
                return;
            }
            if (String.valueOf(endButton.getText()).equals("目的地")) {
                showToast("请选择目的地");
                return;
            }
            addLine();
        } else if (id == R.id.start_btn) {
            // Both city buttons open the same search page with select_flag 1; only the request
            // code differs.
            Intent intent = new Intent(getApplicationContext(), SearchCityActivity.class);
            Bundle bun = new Bundle();
            bun.putInt("select_flag", 1);
            intent.putExtras(bun);
            startActivityForResult(intent, REQUEST_START);
        } else if (id == R.id.end_btn) {
            Intent intent = new Intent(getApplicationContext(), SearchCityActivity.class);
            Bundle bun = new Bundle();
            bun.putInt("select_flag", 1);
            intent.putExtras(bun);
            startActivityForResult(intent, REQUEST_END);
        } else if (id == R.id.btn_ok) {
            // The dialog is dismissed first, then the line held in selectedLine is deleted. Its id
            // value is sent as custmo_line_id, and a missing id would be sent as the string
            // "null".
            confirmDialog.dismiss();
            deleteLine(String.valueOf(selectedLine.get("id")));
        } else if (id == R.id.btn_cancel) {
            confirmDialog.dismiss();
        } else if (id == R.id.close_ll) {
            PrefUtils.setLongCarsNotifyEnabled(context, false);
            notifyLayout.setVisibility(View.GONE);
        }
    }

    private void deleteLine(String value) {
        LoadingDialog.getInstance().show(LongCarsActivity.this);
        ae p = new ae();
        p.a("custmo_line_id", value);
        ApiClient2.getInstance().deleteCarLine(p, context, "/openapi2/car_custmo_line_delete/LongCarsActivity");
    }

    /**
     * 将服务器传入的开关信息赋值给开关按钮
     * @param status
     * @param compoundButton 开关按钮
     */
    private void applySwitchState(String status, ToggleButton compoundButton) {
        // Follows the same rule as the nearby screen: only "0" unchecks the button, and anything
        // else checks it, including a missing key read as "null".
        if ("0".equals(status)) {
            compoundButton.setChecked(false);
        } else {
            compoundButton.setChecked(true);
        }
    }

    private void requestFocusList() {
        LoadingDialog.getInstance().show(this);
        ae p = new ae();
        String url = "/openapi2/get_focus_list/LongCarsActivity";
        ApiClient2.getInstance().getFocusList(p, context, url);
    }

    /**
     * 请求服务器，获取指定页的长途车源的关注线路列表
     * @param pageIndex
     * @param showRefreshing 是否显示列表的刷新状态
     */
    private void requestLines(int pageIndex, boolean showRefreshing) {
        // Passing false skips only the refreshing indicator; the request itself is sent either
        // way.
        if (showRefreshing) {
            refreshLayout.k();
        }
        ae params = new ae();
        params.a("index", pageIndex);
        // currentPage is stored when the request is sent, so if two list requests overlap, both
        // replies are judged by the later page index.
        currentPage = pageIndex;
        ApiClient2.getInstance().getCarLineList(params, context, 
                "/openapi2/car_custmo_line_list/LongCarsActivity");
    }

    @Subscriber(tag = "/openapi2/car_custmo_line_add/LongCarsActivity")
    private void updateAddLongGoods(ServerResponse resp) {
        LoadingDialog.getInstance().dismiss();
        String code = resp.getStatus();
        LogUtils.log(tag, "updateAddLongGoods status:" + code + "   msg:" + resp.getMessage());
        // On success the list reloads from page 0 and both buttons go back to their placeholders,
        // ready for the next line; on failure the server message is passed on instead.
        if (code.equals("0")) {
            requestLines(0, true);
            startButton.setText("出发地");
            endButton.setText("目的地");
        } else {
            k.a(context, resp.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/car_custmo_line_delete/LongCarsActivity")
    private void updateDelCarGoods(ServerResponse resp) {
        LoadingDialog.getInstance().dismiss();
        String code = resp.getStatus();
        LogUtils.log(tag, "updateDelCarGoods status:" + code + "   msg:" + resp.getMessage());
        // A successful delete reloads page 0, and that reply replaces the whole list in the list
        // handler.
        if (code.equals("0")) {
            Map<String, Object> map = (Map<String, Object>) resp.getData();
            requestLines(0, true);
        } else {
            k.a(context, resp.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/car_custmo_line_list/LongCarsActivity")
    private void updateDelLongGoods(ServerResponse resp) {
        // This runs for every reply, successful or not, before any status check.
        refreshLayout.b(true);
        // Page 0 replaces the list only when the request succeeds; later pages
        // append.
        if (currentPage == 0 && "0".equals(resp.getStatus())) {
            lines.clear();
        }
        String code = resp.getStatus();
        LogUtils.log(tag, "updateServerInfo status:" + code + "   msg:" + resp.getMessage());
        // On success, the entry named data in the data map, a list of line maps, is appended to
        // lines. A failed page 0 reply keeps the old rows.
        if (code.equals("0")) {
            Map<String, Object> map = (Map<String, Object>) resp.getData();
            lines.addAll((ArrayList<Map<String, Object>>) map.get("data"));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscriber(tag = "/openapi2/get_focus_list/LongCarsActivity")
    private void updateFocusList(ServerResponse resp) {
        LoadingDialog.getInstance().dismiss();
        String code = resp.getStatus();
        LogUtils.log(tag, "updateFocusList status:" + code + "   msg:" + resp.getMessage());
        // On success, vehicle_longdistance_switch from the data map sets the toggle; a status
        // other than "0" passes the server message on instead.
        if (code.equals("0")) {
            Map<String, Object> map = (Map<String, Object>) resp.getData();
            Object object = map.get("vehicle_longdistance_switch");
            applySwitchState(String.valueOf(object), longGoodsSwitch);
        } else {
            k.a(context, resp.getMessage());
        }
    }

    @Subscriber(tag = "/openapi2/bill_custmo_open_set/LongCarsActivity")
    private void updatefocusCars(ServerResponse resp) {
        LoadingDialog.getInstance().dismiss();
    }
}
