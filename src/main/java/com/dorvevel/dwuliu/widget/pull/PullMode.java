package com.dorvevel.dwuliu.widget.pull;

/**
 * 拉动方向，取值与 PullToRefreshBase.Mode 同名，交给 PullToRefreshBase.setMode(PullMode)
 */
public enum PullMode {
	/** 只能下拉 */
	PULL_FROM_START,
	/** 下拉刷新和上拉加载都可以 */
	BOTH
}
