package com.dorvevel.dwuliu.activity.add;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvevel.dwuliu.activity.add.goods.GoodsDetaillActivity;
import com.dorvevel.dwuliu.adapter.GoodsListAdapter;

import java.lang.ref.WeakReference;

/**
 * 查询货源列表的消息：列表的一行被点中（GoodsListAdapter.MSG_OPEN_DETAIL，obj 为货单号）时打开货源详情。
 * 只弱引用页面，页面关闭后不再处理。
 */
public class GoodsListHandler extends Handler {

	private final WeakReference<SearchGoodsListActivity> ref;

	public GoodsListHandler(SearchGoodsListActivity activity) {
		super(Looper.getMainLooper());
		ref = new WeakReference<SearchGoodsListActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		SearchGoodsListActivity activity = ref.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (msg.what == GoodsListAdapter.MSG_OPEN_DETAIL) {
			Intent intent = new Intent(activity, GoodsDetaillActivity.class);
			intent.putExtra("billno", String.valueOf(msg.obj));
			activity.startActivity(intent);
		}
	}
}
