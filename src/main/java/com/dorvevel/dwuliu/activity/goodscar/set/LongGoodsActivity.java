/*
 * Shows the user's long-distance lines, adds a line from a start and end city picked in
 * SearchCityActivity, deletes one after a long press and confirmation, and switches long-distance
 * messages on or off. Each request goes through ApiClient2 with a tag string, and its reply comes
 * back to the @Subscriber method with the same tag, so the strings in the calls and the
 * annotations must stay identical. onCreate loads the switch state and the first page. Pulls, adds
 * and deletes reload through requestLineList, whose stored pageIndex tells updateData whether to
 * replace or append rows.
 */
package com.dorvevel.dwuliu.activity.goodscar.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.dorvevel.dwuliu.g.ApiClient2;
import com.dorvevel.dwuliu.g.ServerResponse;
import com.dorvevel.dwuliu.i.LogUtils;
import com.dorvevel.dwuliu.i.PrefUtils;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.widget.pull.OnRefreshListener2;
import com.dorvevel.dwuliu.widget.pull.PullMode;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.a.a.k;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LongGoodsActivity extends BroadCastBaseActivity implements
	View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private PullToRefreshListView pullListView;
    private ListView listView;
    private LongGoodsAdapter adapter;
    private Button addButton;
    private Button startButton;
    private Button endButton;
    /**
     * Built on each long press; onClick dismisses it on btn_ok or btn_cancel.
     */
    ConfirmDialog dialog;
    /**
     * Row picked by the last long press; onClick's btn_ok branch sends its "id" to
     * deleteLongGoods.
     */
    Map<String, Object> dataMap;
    /**
     * Offset of the latest requested page; 0 makes updateData clear dataList before adding rows.
     */
    private int pageIndex;
    private ToggleButton focusToggle;
    private LinearLayout notifyLayout;
    private LinearLayout closeLayout;
    private TextView notifyText;

    /**
     * One list shared with the adapter and changed in place, so notifyDataSetChanged is enough to
     * show new rows.
     */
    ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_longgoods);
	// Must come before any request so the reply has a subscriber.
	EventBus.getDefault().register(this);
	initViews();
	// Listeners are attached before the first load, so when updateFocusList sets the toggle,
	// onCheckedChanged runs too.
	bindListeners();
	refreshList();

    }

    private void refreshList() {
	requestFocusList();
	if(adapter==null){
	    adapter = new LongGoodsAdapter(this,dataList,this);
	    listView.setAdapter(adapter);
	}
	requestLineList(0, true);// 刷新列表
    }

    /**
     * 设置开关的状态
     * @param goodOrCar open_type
     * @param onOffState action_type
     */
    private void setOpenState(int goodOrCar, int onOffState) {
	LoadingDialog.getInstance().showLoading(this);
	ae params = new ae();
	params.a("open_type", goodOrCar);
	params.a("action_type",onOffState);
	ApiClient2.getInstance().setLineOpenState(params, context,
		"/openapi2/bill_custmo_open_set/LongGoodsActivity");
    }

    private void requestLineList(int pageIndex, boolean isLoadingRefresh) {

	if(isLoadingRefresh)
	{
	    pullListView.k();
	}
	ae params = new ae();
	params.a("index", pageIndex);
	// Saved before the call because updateData reads it when the reply arrives.
	this.pageIndex=pageIndex;
	ApiClient2.getInstance().getLineList(params, context,
		"/openapi2/bill_custmo_line_list/LongGoodsActivity");
    }

    private void deleteLongGoods(String custmoid) {
	LoadingDialog.getInstance().showLoading(this);
	ae params = new ae();
	params.a("custmo_line_id",custmoid);

	ApiClient2.getInstance().deleteLine(params, context,
		"/openapi2/bill_custmo_line_delete/LongGoodsActivity");
    }

    /**
     * 设置开关的状态
     */
    private void setToggleState(String value, ToggleButton tb_focuscarsLonggoods) {
	// Only "0" unchecks; any other text checks the toggle, including the "null" that
	// String.valueOf gives in updateFocusList for a missing key. Because the change listener is
	// attached, a change here also sends setOpenState.
	if ("0".equals(value)) {
	    tb_focuscarsLonggoods.setChecked(false);
	} else {
	    tb_focuscarsLonggoods.setChecked(true);
	}
    }

    private void requestFocusList() {
	LoadingDialog.getInstance().showLoading(this);
	ae params = new ae();
	ApiClient2.getInstance().getFocusList(params, context,
		"/openapi2/get_focus_list/LongGoodsActivity");
    }

    private void initViews() {
	pullListView = (PullToRefreshListView) findViewById(R.id.listview_longgoods);
	focusToggle= (ToggleButton) findViewById(R.id.tb_focuscars_longgoods);
	notifyLayout = (LinearLayout) findViewById(R.id.long_car_notify_ll);
	closeLayout = (LinearLayout) findViewById(R.id.close_ll);
	notifyText = (TextView) findViewById(R.id.is_notify_tv);
	notifyText.setText("您可以通过开关按钮，确认是否接收长途货源消息");
	pullListView.setMode(PullMode.BOTH);//上拉下拉刷新
	listView = pullListView.getRefreshableView();
	startButton = (Button) findViewById(R.id.start_btn);
	endButton = (Button) findViewById(R.id.end_btn);
	addButton = (Button) findViewById(R.id.add_longgoods_btn);

	// The notice stays hidden once close_ll is tapped, since onClick turns this preference off.
	if(PrefUtils.isLongGoodsNotifyEnabled(context))
	{
	    notifyLayout.setVisibility(View.VISIBLE);
	}else
	{
	    notifyLayout.setVisibility(View.GONE);
	}
    }

    private void bindListeners() {
	pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
	    @Override
	    public void onPullDownToRefresh(
		    PullToRefreshBase<ListView> refreshView) {
		requestLineList(0, false);
	    }

	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The offset is the number of rows already held; with 20 rows the request asks for index
		// 20, and updateData appends without clearing.
		requestLineList(dataList.size(), false);
	    }
	});

	startButton.setOnClickListener(this);
	endButton.setOnClickListener(this);
	addButton.setOnClickListener(this);
	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
		//弹出对话框，是否删除
		dataMap = (Map<String, Object>) adapter.getItem(position);
		String datastring = (String) dataMap.get("start_name");

		// With start_name "A" and dest_name "B" the dialog shows "A至B".
		datastring += "至" + dataMap.get("dest_name");
		dialog = new ConfirmDialog(LongGoodsActivity.this,LongGoodsActivity.this,true);
		dialog.setParam(datastring,"您确定删除该长途线吗?", "删除");

		return false;
	    }
	});
	focusToggle.setOnCheckedChangeListener(this);
	closeLayout.setOnClickListener(this);
    }

    private void submitLongGoods() {

	ae params = new ae();
	params.a("startunit", startButton.getText());
	params.a("endunit", endButton.getText());
	LoadingDialog.getInstance().showLoading(this);

	ApiClient2.getInstance().addLine(params, context,
		"/openapi2/bill_custmo_line_add/LongGoodsActivity");
    }

    @Override
    protected void onReturnResult(int requestCode, Intent data) {
	super.onReturnResult(requestCode, data);
	// Reloads from offset 0, replacing the current rows, with isLoadingRefresh false.
	requestLineList(0, false);// 刷新列表
    }

    public void back(View v) {
	finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Code 4 comes from the start button and 5 from the end button in onClick; a cancelled picker
	// leaves the label unchanged.
	if (resultCode == RESULT_OK) {
	    if (requestCode == 4) { //出发地
		String result = data.getStringExtra("result");
		startButton.setText(result);
	    } else if (requestCode == 5) {
		String result = data.getStringExtra("result");
		endButton.setText(result);
	    }
	}
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	switch (buttonView.getId()) {
	case R.id.tb_focuscars_longgoods:
	    if(isChecked)
	    {//接受
		// goodsTypeCodes index 1 is the open_type in both branches; switchStates index 1 is sent
		// when checked and index 0 when unchecked.
		setOpenState(FocusGoodsActivity.goodsTypeCodes[1],FocusGoodsActivity.switchStates[1]);//发送请求
	    }else
	    {//未接受
		setOpenState(FocusGoodsActivity.goodsTypeCodes[1],FocusGoodsActivity.switchStates[0]);//发送请求
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onClick(View v) {
	int i = v.getId();
	if (i == R.id.add_longgoods_btn) {
	    // A label still equals its placeholder "出发地" or "目的地" until a city is picked.
	    // updateLongGoods restores both placeholders after a successful add, so each new line
	    // needs fresh picks.
	    if(String.valueOf(startButton.getText()).equals("出发地"))
	    {
		showToast("请选择出发地");
	    }else
	    if(String.valueOf(endButton.getText()).equals("目的地"))
	    {
		showToast("请选择目的地");
	    }
	    else submitLongGoods();
	} else if (i == R.id.start_btn) {
	    Intent it1 = new Intent(getApplicationContext(),
		    SearchCityActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putInt("select_flag", 1);
	    it1.putExtras(bundle);
	    startActivityForResult(it1, 4);
	} else if (i == R.id.end_btn) {
	    Intent it2 = new Intent(getApplicationContext(),
		    SearchCityActivity.class);
	    Bundle bundle2 = new Bundle();
	    bundle2.putInt("select_flag", 1);
	    it2.putExtras(bundle2);
	    startActivityForResult(it2, 5);
	} else if (i == R.id.btn_ok) {
	    dialog.dismissDialog();
	    deleteLongGoods(String.valueOf(dataMap.get("id")));

	} else if (i == R.id.btn_cancel) {
	    dialog.dismissDialog();
	}else if(i==R.id.close_ll){
	    PrefUtils.setLongGoodsNotifyEnabled(context, false);
	    notifyLayout.setVisibility(View.GONE);
	}
    }

    /**
     * 手机获取长途线 返回结果
     */
    @Subscriber(tag = "/openapi2/bill_custmo_line_list/LongGoodsActivity")
    private void updateData(ServerResponse updateServerResponse2) {
	pullListView.b(true);
	// Clearing happens before the status check, so a failed first-page load leaves the list empty;
	// the error branch therefore also calls notifyDataSetChanged.
	if (pageIndex == 0) {
	    dataList.clear();
	}
	String status = updateServerResponse2.getStatus();
	LogUtils.debug(tag, "updateData status:" + status
		+ "   msg:" + updateServerResponse2.getMsg());

	if (status.equals("0")) {
	    Map<String, Object> map = (Map<String, Object>) updateServerResponse2
		    .getData();
	    dataList.addAll((ArrayList<Map<String, Object>>) map.get("data"));

	    if (adapter != null) {
		adapter.notifyDataSetChanged();

	    }
	} else {
	    if (adapter != null) {
		adapter.notifyDataSetChanged();
	    }
	    k.a(context, updateServerResponse2.getMsg());
	}
    }

    @Subscriber(tag = "/openapi2/bill_custmo_line_delete/LongGoodsActivity")
    private void updateDelLongGoods(ServerResponse updateServerResponse2) {
	LoadingDialog.getInstance().dismissLoading();
	String status = updateServerResponse2.getStatus();
	LogUtils.debug(tag, "updateDelLongGoods status:" + status
		+ "   msg:" + updateServerResponse2.getMsg());

	if (status.equals("0")) {
	    // After a delete the list reloads from offset 0 instead of removing the row locally.
	    requestLineList(0, true);// 刷新列表
	} else {
	    k.a(context, updateServerResponse2.getMsg());
	}
    }

    @Subscriber(tag = "/openapi2/get_focus_list/LongGoodsActivity")
    private void updateFocusList(ServerResponse updateServerResponse2) {
	LoadingDialog.getInstance().dismissLoading();
	String status = updateServerResponse2.getStatus();
	LogUtils.debug(tag, "updateFocusList status:" + status
		+ "   msg:" + updateServerResponse2.getMsg());

	if (status.equals("0")) {
	    Map<String, Object> datamap = (Map<String, Object>) updateServerResponse2
		    .getData();
	    String openstate=String.valueOf(datamap.get("longdistance_switch"));
	    setToggleState(openstate,focusToggle);
	} else {
	    k.a(context, updateServerResponse2.getMsg());
	}
    }

    @Subscriber(tag = "/openapi2/bill_custmo_line_add/LongGoodsActivity")
    private void updateLongGoods(ServerResponse updateServerResponse2) {
	LoadingDialog.getInstance().dismissLoading();
	String status = updateServerResponse2.getStatus();
	LogUtils.debug(tag, "updateLongGoods status:" + status
		+ "   msg:" + updateServerResponse2.getMsg());

	if (status.equals("0")) {
	    requestLineList(0, true);
	    startButton.setText("出发地");
	    endButton.setText("目的地");
	} else {
	    k.a(context, updateServerResponse2.getMsg());
	}

    }

    @Subscriber(tag = "/openapi2/bill_custmo_open_set/LongGoodsActivity")
    private void updatefocusCars(ServerResponse updateServerResponse2) {
	// Only closes the loading dialog; the reply's status is not read, so the toggle keeps the
	// state the user set.
	LoadingDialog.getInstance().dismissLoading();
    }


    @Override
    protected void onDestroy() {
	// After this, replies to requests still pending are no longer delivered to this activity.
	EventBus.getDefault().unregister(this);
	super.onDestroy();
    }

}
