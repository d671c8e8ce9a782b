package com.dorvevel.dwuliu.activity.add.goods;

import android.view.View;

import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import org.dwuliu.utils.ToastUtil;

/**
 * 评论货源（bill_comment_add）的应答：成功后按服务器的 comment_times 更新评论数，
 * 清空并收起输入框；失败时提示服务器的信息，输入的文字保留。
 */
class AddCommentCallback implements ApiClient.Callback {

	private final GoodsDetaillActivity activity;

	AddCommentCallback(GoodsDetaillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		if ("0".equals(response.getStatus())) {
			activity.commentText.setText("评论(" + response.getData().get("comment_times") + ")");
			activity.commentEditText.setText("");
			activity.writeCommentsLayout.setVisibility(View.GONE);
			activity.moreDetailLayout.setVisibility(View.GONE);
		} else {
			ToastUtil.showMessage(activity, response.getMessage());
		}
	}
}
