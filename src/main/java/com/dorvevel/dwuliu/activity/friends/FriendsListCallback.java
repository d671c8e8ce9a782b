package com.dorvevel.dwuliu.activity.friends;

import android.view.View;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import java.util.List;
import java.util.Map;

/**
 * 未关注好友列表的应答：列表换成服务器给的好友；没有时显示提示。
 */
class FriendsListCallback implements ApiClient.Callback {

	private final NoFocusListActivity activity;

	FriendsListCallback(NoFocusListActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		if (!"0".equals(response.getStatus())) {
			activity.showToast(response.getMsg());
			return;
		}
		activity.friendList.clear();
		Object data = response.getData().get("data");
		if (data instanceof List) {
			activity.friendList.addAll((List<Map<String, Object>>) data);
		}
		activity.adapter.notifyDataSetChanged();
		activity.notifyLayout.setVisibility(activity.friendList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
