package com.dorvevel.dwuliu.view;

/**
 * BtnListView 上某个按钮被点中时的回调
 */
public interface BtnActedListener {
	/** @param position 被点中按钮的序号，从 0 开始 */
	void onBtnActed(int position);
}
