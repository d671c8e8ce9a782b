package com.dorvevel.dwuliu.activity.friends;

import android.view.View;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 关注所选好友：每个勾选的好友发一次关注(focusset, action_type 1)，关注成功的从未关注列表中去掉。
 */
class AddClickListener implements View.OnClickListener {

	private final NoFocusListActivity activity;

	AddClickListener(NoFocusListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		List<String> ids = activity.adapter.getCheckedUserIds();
		if (ids.isEmpty()) {
			activity.showToast("请先选择要关注的好友");
			return;
		}
		if (!activity.checkNetwork()) {
			return;
		}
		DialogLoading.getInstance().showLoading(activity);
		final int[] waiting = { ids.size() };
		for (final String userid : ids) {
			RequestParams params = new RequestParams();
			params.put("focus_userid", userid);
			params.put("action_type", "1");
			ApiClient.post(activity, "/openapi2/focusset/", params, new ApiClient.Callback() {
				@Override
				public void onResponse(ServerResponse response) {
					if ("0".equals(response.getStatus())) {
						for (Iterator<Map<String, Object>> it = activity.friendList.iterator(); it.hasNext();) {
							if (userid.equals(String.valueOf(it.next().get("userid")))) {
								it.remove();
							}
						}
						activity.adapter.notifyDataSetChanged();
						activity.notifyLayout.setVisibility(activity.friendList.isEmpty() ? View.VISIBLE : View.GONE);
					}
					if (--waiting[0] == 0) {
						DialogLoading.getInstance().dimissLoading();
						activity.showToast(response.getMsg());
					}
				}
			});
		}
	}
}
