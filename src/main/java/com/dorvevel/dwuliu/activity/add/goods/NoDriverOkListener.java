package com.dorvevel.dwuliu.activity.add.goods;

/**
 * 没有司机时的“确定”：关闭对话框，打开添加车队页的第 0 页（司机）。
 */
class NoDriverOkListener extends NoCarTeamOkListener {

	NoDriverOkListener(NewMyOrderGoodsDetailActivity activity) {
		super(activity, 0);
	}
}
