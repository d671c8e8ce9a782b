package com.dorvevel.dwuliu.activity.add.goods;

import android.view.View;
import android.widget.EditText;

import com.dorvevel.dwuliu.util.InputValidator;

import org.dwuliu.utils.ToastUtil;

/**
 * 交接码输入框的“确定”：没填时提示，填了就关闭输入框去验证。
 */
class JoinCodeOkListener implements View.OnClickListener {

	private final NewMyOrderGoodsDetailActivity activity;
	private final EditText contentEdit;

	JoinCodeOkListener(NewMyOrderGoodsDetailActivity activity, EditText contentEdit) {
		this.activity = activity;
		this.contentEdit = contentEdit;
	}

	@Override
	public void onClick(View v) {
		String joinCode = contentEdit.getText().toString().trim();
		if (InputValidator.isEmpty(joinCode)) {
			ToastUtil.showMessage(activity, "请输入交接码");
			return;
		}
		activity.dialog.dismiss();
		activity.checkJoinCode(joinCode);
	}
}
