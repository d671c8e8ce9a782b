/*
 * Builds the discover page, a set of entries that each open another screen when tapped. The layout
 * is inflated in onCreateView, and the views are looked up and given this fragment as click
 * listener in onActivityCreated, when getView() already returns the inflated tree. onClick
 * dispatches on the view id: most entries start an activity, some with extras in a bundle, the
 * toolbox opens a web page, the assistant entry opens a chat, and the plus icon opens a pop-up
 * menu anchored on itself.
 */
package com.dorvevel.dwuliu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ApplyActivity;
import com.dorvevel.dwuliu.activity.LogisticsTrendsActivity;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.activity.add.NearCarsListActivity;
import com.dorvevel.dwuliu.activity.add.NearGoodsListActivity;
import com.dorvevel.dwuliu.activity.friends.CaptureActivity;
import com.dorvevel.dwuliu.comm.UrlConstant;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.view.AddPopWindow;
import com.dorvevel.message.activity.ExChatActivity;

/**
 * 发现页面
 */
public class FragmentFind extends Fragment implements View.OnClickListener {
    private LinearLayout saoSao_ll;//扫一扫
    private LinearLayout nearCars_ll;//附近车辆
    private LinearLayout nearGoods_ll;//附近货源
    private LinearLayout helpInfos_ll;//行业助手
    private LinearLayout toolbox_ll;//工具箱
    private RelativeLayout iv_add;//+
    private LinearLayout application_ll;//应用中心
    private LinearLayout logistics_ll;//物流趋势

    /**
     * Log tag used by onClickAdd.
     */
    String TAG = "FragmentFind";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run before addClick, which sets listeners on the fields initUI assigns.
        initUI();
        addClick();
    }

    private void initUI() {
        saoSao_ll = (LinearLayout) getView().findViewById(R.id.saoSao_ll);
        nearCars_ll = (LinearLayout) getView().findViewById(R.id.nearCars_ll);
        nearGoods_ll = (LinearLayout) getView().findViewById(R.id.nearGoods_ll);
        helpInfos_ll = (LinearLayout) getView().findViewById(R.id.helpInfos_ll);
        toolbox_ll = (LinearLayout) getView().findViewById(R.id.toolbox_ll);
        application_ll = (LinearLayout) getView().findViewById(R.id.application_ll);
        // Looked up by logistics_trends_ll, the same id onClick tests for this entry.
        logistics_ll = (LinearLayout) getView().findViewById(R.id.logistics_trends_ll);
        iv_add = (RelativeLayout) getView().findViewById(R.id.iv_add);
    }

    private void addClick() {
        saoSao_ll.setOnClickListener(this);
        nearCars_ll.setOnClickListener(this);
        nearGoods_ll.setOnClickListener(this);
        helpInfos_ll.setOnClickListener(this);
        toolbox_ll.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        application_ll.setOnClickListener(this);
        logistics_ll.setOnClickListener(this);
    }

    public void onClickAdd(View v) {//点击+图标事件
        Logger.e(TAG, "onClickAdd");
        // A new pop-up is built from popupwindow_add on each tap and shown anchored on iv_add.
        AddPopWindow addPopWindow = new AddPopWindow(getActivity(), R.layout.popupwindow_add);
        addPopWindow.showPopupWindow(iv_add);
    }

    @Override
    public void onClick(View v) {
        // Branches test the ids registered in addClick; a view with any other id does nothing.
        if (v.getId() == R.id.saoSao_ll) {
            Intent localIntent = new Intent(getActivity(), CaptureActivity.class);
            startActivity(localIntent);
        } else if (v.getId() == R.id.nearCars_ll) {
            Intent intent2 = new Intent(getActivity(), NearCarsListActivity.class);
            Bundle bundle2 = new Bundle();
            // The near-cars screen receives type 5 and the near-goods screen type 7 in their
            // extras.
            bundle2.putInt("type", 5);
            intent2.putExtras(bundle2);
            startActivity(intent2);
        } else if (v.getId() == R.id.nearGoods_ll) {
            Intent intent1 = new Intent(getActivity(), NearGoodsListActivity.class);
            Bundle bundle1 = new Bundle();
            bundle1.putInt("type", 7);
            intent1.putExtras(bundle1);
            startActivity(intent1);
        } else if (v.getId() == R.id.helpInfos_ll) {
            onBroadCastMsg();
        } else if (v.getId() == R.id.toolbox_ll) {
            OnClickToolBox();
        } else if (v.getId() == R.id.iv_add) {
            onClickAdd(v);
        } else if (v.getId() == R.id.application_ll) {
            Intent intent = new Intent(getActivity(), ApplyActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.logistics_trends_ll) {
            Intent intent = new Intent(getActivity(), LogisticsTrendsActivity.class);
            startActivity(intent);
        }
    }

    public void OnClickToolBox() {
        Intent localIntent = new Intent(getActivity(), MyWebView.class);
        Bundle localBundle = new Bundle();
        // MyWebView is given the page address under URL and the screen title under TITLE.
        localBundle.putString("URL", UrlConstant.TOOLBOX);
        localBundle.putString("TITLE", getString(R.string.toolbox));
        localIntent.putExtras(localBundle);
        startActivity(localIntent);
    }

    private void onBroadCastMsg() {
        Intent intent3 = new Intent();
        // Opens a chat addressed to the fixed id admin_broadcast_send, with the broadcast string
        // as the nickname.
        intent3.putExtra("userId", "admin_broadcast_send");
        intent3.putExtra("userNick", getString(R.string.broadcast));
        intent3.setClass(getActivity(), ExChatActivity.class);
        startActivity(intent3);
    }
}
