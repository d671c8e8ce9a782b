package com.dorvevel.dwuliu.widget.pull;

import android.view.View;

/**
 * 下拉、上拉分别回调的监听（即 PullToRefreshBase.OnRefreshListener2，onPullDownToRefresh /
 * onPullUpToRefresh），可直接交给 PullToRefreshBase.setOnRefreshListener
 */
public interface OnRefreshListener2<V extends View> extends PullToRefreshBase.OnRefreshListener2<V> {
}
