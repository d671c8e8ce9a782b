package com.dorvevel.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

/**
 * 按群号查找群组；找到的群放在searchedGroup中，由GroupSimpleDetailActivity显示并申请加入
 */
public class PublicGroupsSeachActivity extends BaseActivity {
	/** 最近一次查找到的群 */
	public static EMGroup searchedGroup;

	private EditText idET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_groups_search);
		idET = (EditText) findViewById(R.id.et_search_id);
		searchedGroup = null;
	}

	public void searchGroup(View view) {
		final String groupId = idET.getText().toString().trim();
		if (StringUtil.isBlank(groupId)) {
			Toast.makeText(this, "请输入群号", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					final EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							searchedGroup = group;
							startActivity(new Intent(PublicGroupsSeachActivity.this, GroupSimpleDetailActivity.class));
						}
					});
				} catch (EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							searchedGroup = null;
							Toast.makeText(PublicGroupsSeachActivity.this, "该群组不存在", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	public void back(View view) {
		finish();
	}
}
