package com.dorvevel.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.domain.User;
import com.dorvevel.message.utils.GroupUtil;
import com.dorvevel.message.utils.UserInfoUtil;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 发起群聊：填群名称和简介，勾选好友，建群后进入群聊
 */
public class NewGroupActivity extends BaseActivity {
	private EditText groupNameEditText;
	private EditText introductionEditText;
	/** 勾选时建公开群(任何人可直接加入)，否则加群需群主同意 */
	private CheckBox checkBoxPublic;
	private ListView listView;
	private List<User> contacts = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);
		checkBoxPublic = (CheckBox) findViewById(R.id.cb_public);
		listView = (ListView) findViewById(R.id.list);

		// 跳过"新的朋友"和"群聊"两个入口
		for (User user : MyApplication.getInstance().getContactList().values()) {
			if (!user.getUsername().equals("item_new_friends") && !user.getUsername().equals("item_groups")) {
				contacts.add(user);
			}
		}
		final List<String> names = new ArrayList<String>();
		Collections.sort(contacts, new Comparator<User>() {
			@Override
			public int compare(User u1, User u2) {
				return displayName(u1).compareTo(displayName(u2));
			}
		});
		for (User user : contacts) {
			names.add(displayName(user));
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
	}

	private String displayName(User user) {
		return UserInfoUtil.getInstance().getUserName(this, user.getUsername());
	}

	/**
	 * 建群
	 */
	public void save(View view) {
		final String groupName = groupNameEditText.getText().toString().trim();
		if (StringUtil.isBlank(groupName)) {
			Toast.makeText(this, "群名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> members = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < contacts.size(); i++) {
			if (checked.get(i)) {
				members.add(contacts.get(i).getUsername());
			}
		}
		if (members.isEmpty()) {
			Toast.makeText(this, "请先选择联系人", Toast.LENGTH_SHORT).show();
			return;
		}
		final String[] memberArray = members.toArray(new String[members.size()]);
		final String desc = GroupUtil.getInstance().creatNewDesc(this, memberArray, introductionEditText.getText().toString().trim());
		final boolean isPublic = checkBoxPublic.isChecked();
		DialogLoading.getInstance().showLoading(this, "正在创建群聊...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final EMGroup group = isPublic
							? EMGroupManager.getInstance().createPublicGroup(groupName, desc, memberArray, false)
							: EMGroupManager.getInstance().createPrivateGroup(groupName, desc, memberArray);
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							Intent intent = new Intent(NewGroupActivity.this, ChatActivity.class);
							intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
							intent.putExtra("groupId", group.getGroupId());
							intent.putExtra("groupName", group.getGroupName());
							startActivity(intent);
							finish();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(NewGroupActivity.this, "创建群聊失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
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
