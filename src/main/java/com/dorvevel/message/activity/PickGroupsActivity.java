package com.dorvevel.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

import org.dwuliu.utils.ToastUtil;

/**
 * 选择群组：列出自己所在的群，勾选后返回所选群的id列表(result)
 */
public class PickGroupsActivity extends BaseActivity {
	private ListView listView;
	private List<EMGroup> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_groups);
		groups = EMGroupManager.getInstance().getAllGroups();
		List<String> names = new ArrayList<String>();
		for (EMGroup group : groups) {
			names.add(group.getGroupName());
		}
		listView = (ListView) findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		listView.setEmptyView(findViewById(R.id.tv_empty));
	}

	public void save(View view) {
		ArrayList<String> result = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < groups.size(); i++) {
			if (checked.get(i)) {
				result.add(groups.get(i).getGroupId());
			}
		}
		if (result.isEmpty()) {
			ToastUtil.showMessage(this, "请先选择群组");
			return;
		}
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", result));
		finish();
	}

	public void back(View view) {
		finish();
	}
}
