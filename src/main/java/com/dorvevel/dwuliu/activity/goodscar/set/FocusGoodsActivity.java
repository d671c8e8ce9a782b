/*
 * Shows a menu of focused-goods settings pages and opens the page that matches the tapped row. The
 * static code tables declared here are also read by the long-distance car settings screen.
 * onCreate inflates the layout, registers with the event bus, looks up the five entry rows and
 * then attaches this activity as their click listener. That order is needed because setListeners
 * dereferences the fields that initViews fills. Leaving through back hands a RESULT_OK intent to
 * the caller before the activity closes.
 */
package com.dorvevel.dwuliu.activity.goodscar.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.SpecialFocusActivity;
import com.dorvevel.dwuliu.base.BaseActivity;

import org.simple.eventbus.EventBus;

public class FocusGoodsActivity extends BaseActivity implements View.OnClickListener {
    /** 是否打开 1是0否*/
    public static int switchStates[] = { 0, 1 };
    /** 开关类型编码：1附近货源，5长途车源 */
    public static int goodsTypeCodes[] = { 1, 2, 3, 4, 5 };
    
    /**附近货源页面的跳转入口*/
    private RelativeLayout nearGoodsLayout;
    /**长途货源页面的跳转入口*/
    private RelativeLayout longGoodsLayout;
    /**区域货源页面的跳转入口*/
    private RelativeLayout areaGoodsLayout;
    /**固定货源页面的跳转入口*/
    private RelativeLayout fixGoodsLayout;
    /**特别关注页面的跳转入口*/
    private RelativeLayout focusLayout;

    /**
     * The result is set before finish so that the caller's onActivityResult receives RESULT_OK
     * with the string extra result equal to "true".
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("result", "true");
        // 设置结果，并进行传送
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 初始化并找到各页面的跳转入口View子控件
     */
    private void initViews() {
        nearGoodsLayout = (RelativeLayout) findViewById(R.id.rl_focusgoods_neargoods);
        longGoodsLayout = (RelativeLayout) findViewById(R.id.rl_focusgoods_longgoods);
        areaGoodsLayout = (RelativeLayout) findViewById(R.id.rl_focusgoods_areagoods);
        fixGoodsLayout = (RelativeLayout) findViewById(R.id.rl_focusgoods_fixgoods);
        focusLayout = (RelativeLayout) findViewById(R.id.rl_focusgoods_focus);
    }

    private void setListeners() {
        nearGoodsLayout.setOnClickListener(this);
        longGoodsLayout.setOnClickListener(this);
        areaGoodsLayout.setOnClickListener(this);
        fixGoodsLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
    }

    /**
     * 各页面的跳转入口的点击事件
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked row; any id other than the five registered rows
        // falls to default and does nothing.
        switch (view.getId()) {
        case R.id.rl_focusgoods_neargoods:// 附近关注货源
            Intent intent1 = new Intent(context, FocusNearGoodsActivity.class);
            startActivity(intent1);
            break;
        case R.id.rl_focusgoods_longgoods:// 长途关注货源
            Intent intent2 = new Intent(this, LongGoodsActivity.class);
            startActivity(intent2);
            break;
        case R.id.rl_focusgoods_areagoods:// 区域关注货源
            Intent intent3 = new Intent(this, AreaGoodsActivity.class);
            startActivity(intent3);
            break;
        case R.id.rl_focusgoods_fixgoods:// 路线固定的关注货源
            Intent intent4 = new Intent(this, FixedGoodsListActivity.class);
            startActivity(intent4);
            break;
        case R.id.rl_focusgoods_focus: // 特别关注
            // The special-focus page is the only destination given an extra: an int named type
            // with the value 6, carried in a Bundle.
            Intent intent = new Intent(this, SpecialFocusActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_goods);
        // Registration here is paired with unregister in onDestroy, so the bus drops its reference
        // to this activity when the activity is destroyed.
        EventBus.getDefault().register(this);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * eventBus反注册
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Public with a single View parameter, which is the shape a layout-declared click handler
     * needs; it leaves through returnResult rather than a plain finish.
     */
    public void back(View view) {
        returnResult();
    }
}
