/*
 * Lets the user turn the nearby-goods notification switch on or off and keeps it in step with the
 * server. On create it shows or hides a hint banner based on a stored preference, attaches
 * listeners, and then asks the server for the current focus settings. The reply arrives on the
 * event bus and sets the toggle. Toggling sends the new state to the server, whose reply closes
 * the loading dialog and marks focusUpdated. Both replies are routed by tag strings equal to the
 * url passed with each request, so registration in onCreate happens before any request is sent.
 */
package com.dorvevel.dwuliu.activity.goodscar.set;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient2;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.util.PrefUtils;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FocusNearGoodsActivity extends BaseActivity implements View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener {
    /** 是否打开 1是0否*/
    public static int switchStates[] = { 0, 1 };
    /** 开关类型编码：1附近货源，5长途车源 */
    public static int goodsTypeCodes[] = { 1, 2, 3, 4, 5 };
    
    /**进入查看周围货源页面的入口 */
    private RelativeLayout aroundGoodsLayout;
    /**附近货源的是否开启开关的开关按钮 */
    private ToggleButton nearGoodsSwitch;
    /**中间的提示打开附近关注货源的title */
    private LinearLayout notifyLayout;
    /**提示的关闭按钮*/
    private LinearLayout closeLayout;
    /**
     * Starts false and is set true only when the server accepts a switch change with status "0".
     */
    boolean focusUpdated = false;

    private void initViews() {
        aroundGoodsLayout = (RelativeLayout) findViewById(R.id.rl_focuscars_aroundgoods);
        nearGoodsSwitch = (ToggleButton) findViewById(R.id.tb_focusgoods_neargoods);
        notifyLayout = (LinearLayout) findViewById(R.id.long_car_notify_ll);
        closeLayout = (LinearLayout) findViewById(R.id.close_ll);

        // The banner is shown until the user dismisses it; onClick stores false for this
        // preference, so later visits keep the banner hidden.
        if (PrefUtils.isNearGoodsNotifyEnabled(context)) {
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            notifyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 上传开关的状态到服务器
     * @param type 开关类型
     * @param status 开关状态
     */
    private void updateOpenSetting(int type, int status) {
        // Without network the change is dropped silently: no dialog is shown, no request is sent,
        // and the toggle keeps the position the user gave it.
        if (!isNetworkAvailable()) {
            return;
        }
        DialogLoading.getInstance().showLoading(this);
        RequestParams params = new RequestParams();
        params.put("open_type", type);
        params.put("action_type", status);
        // This url is also the event tag on updatefocusCars, so the two strings must stay
        // identical for the reply to arrive.
        String url = "/openapi2/bill_custmo_open_set/FocusNearGoodsActivity";
        ApiClient2.getInstance().setOpenSwitch(params, context, url);
    }

    /**
     * 将服务器传入的开关信息赋值给开关按钮
     * @param status
     * @param compoundButton 开关按钮
     */
    private void applySwitchState(String status, ToggleButton compoundButton) {
        // Only the exact string "0" unchecks the button. Any other value checks it, including
        // "null", which is what String.valueOf returns when the map key is missing.
        if ("0".equals(status)) {
            compoundButton.setChecked(false);
        } else {
            compoundButton.setChecked(true);
        }
    }

    private void bindListeners() {
        aroundGoodsLayout.setOnClickListener(this);
        nearGoodsSwitch.setOnCheckedChangeListener(this);
        closeLayout.setOnClickListener(this);
        // The focus list is fetched last, once every view and listener has been set up.
        requestFocusList();
    }

    private void requestFocusList() {
        RequestParams p = new RequestParams();
        String url = "/openapi2/get_focus_list/FocusGoodsActivity";
        ApiClient2.getInstance().getFocusList(p, context, url);
    }

    @Subscriber(tag = "/openapi2/get_focus_list/FocusGoodsActivity")
    private void updateFocusList(ServerResponse resp) {
        DialogLoading.getInstance().dimissLoading();
        String code = resp.getStatus();
        Logger.d(tag, "updateServerInfo status:" + code + "   msg:" + resp.getMessage());
        if (code.equals("0")) {
            Map<String, Object> map = (Map<String, Object>) resp.getData();
            Object object = map.get("near_switch");
            applySwitchState(String.valueOf(object), nearGoodsSwitch);
        }
    }

    @Subscriber(tag = "/openapi2/bill_custmo_open_set/FocusNearGoodsActivity")
    private void updatefocusCars(ServerResponse resp) {
        DialogLoading.getInstance().dimissLoading();
        if (resp.getStatus().equals("0")) {
            focusUpdated = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_near_goods);
        EventBus.getDefault().register(this);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
        case R.id.tb_focusgoods_neargoods:
            // Checked sends open_type 1 with action_type 1, and unchecked sends open_type 1 with
            // action_type 0, both taken from this class's own tables.
            if (isChecked) {
                updateOpenSetting(goodsTypeCodes[0], switchStates[1]);
            } else {
                updateOpenSetting(goodsTypeCodes[0], switchStates[0]);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close_ll:
            // The dismissal is saved before the banner is hidden, and initViews reads that saved
            // value on the next launch.
            PrefUtils.setNearGoodsNotifyEnabled(context, false);
            notifyLayout.setVisibility(View.GONE);
            break;
        
        }
    }
}
