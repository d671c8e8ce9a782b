/*
 * Shows a chat group's name, ID, owner and introduction, and lets the user join it. The starting
 * group comes either from a "groupinfo" intent extra or from the group last found by
 * PublicGroupsSeachActivity. A background thread then fetches the full group from the server and
 * updates the views on the UI thread. That fetched group, kept in the group field, is what
 * addToGroup later uses to choose between applying and joining directly.
 */
package com.dorvevel.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.utils.GroupUtil;

public class GroupSimpleDetailActivity extends BaseActivity {
	private TextView tv_name;
	private TextView tv_admin;
	private TextView tv_id;

	private Button btn_add_group;
	private ProgressBar progressBar;
	/**
	 * Written by the background fetch thread and read on the UI thread and in addToGroup.
	 */
	private EMGroup group;
	private String groupid;

	private TextView tv_introduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_simle_details);
		tv_name = (TextView) findViewById(R.id.name);
		tv_admin = (TextView) findViewById(R.id.tv_admin);
		tv_id = (TextView) findViewById(R.id.tv_id);
		btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		progressBar = (ProgressBar) findViewById(R.id.loading);

		String groupname;
		EMGroupInfo groupInfo = (EMGroupInfo) getIntent().getSerializableExtra("groupinfo");
		if (groupInfo != null) {
			groupname = groupInfo.getGroupName();
			groupid = groupInfo.getGroupId();
		} else {
			group = PublicGroupsSeachActivity.searchedGroup;
			// With no extra and no searched group, the screen keeps its empty views and no server
			// fetch is started.
			if (group == null){
				return ;
			}
			groupname = group.getGroupName();
			groupid = group.getGroupId();
		}

		tv_name.setText(groupname);
		tv_id.setText(groupid);

		new Thread(new Runnable() {
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupid);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);

							// The join button is enabled only when the current user is not already
							// among the fetched members.
							if (!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())) {
								btn_add_group.setEnabled(true);
								btn_add_group.setBackgroundResource(R.drawable.login_btn_selector);
							} else {
								btn_add_group.setEnabled(false);
								btn_add_group.setBackgroundResource(R.drawable.btn_code_gray);
							}
							tv_name.setText(group.getGroupName());

							// The owner name is first taken from the encoded description. If that
							// is blank, the raw owner ID is shown, with "admin_group" and "admin"
							// shown as "管理员".
							String owner = GroupUtil.getInstance().getOwnerName(group.getDescription());
							if (StringUtil.isBlank(owner)) {
								owner = group.getOwner();
								if (owner.equals("admin_group") || owner.equals("admin")) {
									owner = "管理员";
								}
							}

							tv_admin.setText(owner);

							// 群简介
							tv_introduction.setText(GroupUtil.getInstance().getGroupDesc(group.getDescription()));
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					final String st1 = getResources().getString(R.string.Failed_to_get_group_chat_information);
					runOnUiThread(new Runnable() {
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(GroupSimpleDetailActivity.this, st1, Toast.LENGTH_LONG).show();
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Depends on group being set, either from searchedGroup or by the server fetch in onCreate.
	 */
	public void addToGroup(View view) {
		final String st1 = getResources().getString(R.string.Is_sending_a_request);
		final String st2 = getResources().getString(R.string.Request_to_join);
		String myreason_temp = st2;
		// 获得自己的昵称
		String nick = SharedPreferencesUtil.getMyUserName(this);
		// 自己的头像
		String face = SharedPreferencesUtil.getMyFaceUrl(this);
		// 获取加群申请时间戳
		String time = System.currentTimeMillis() + "";
		// 组装发送到server的字符串
		final String reason = nick + "66split88" + face + "66split88" + time + "66split88"
				+ myreason_temp;

		final String st3 = getResources().getString(R.string.send_the_request_is);
		final String st4 = getResources().getString(R.string.Join_the_group_chat);
		final String st5 = getResources().getString(R.string.Failed_to_join_the_group_chat);

		// 显示正在申请中
		DialogLoading.getInstance().showLoading(this, st1, false);

		new Thread(new Runnable() {
			public void run() {

				try {

					// Members-only groups receive an application carrying the reason string. Open
					// groups are joined directly and the reason is not sent.
					if (group.isMembersOnly()) {
						EMGroupManager.getInstance().applyJoinToGroup(groupid, reason);
					} else {
						EMGroupManager.getInstance().joinGroup(groupid);
					}

					runOnUiThread(new Runnable() {
						public void run() {

							DialogLoading.getInstance().dimissLoading();

							if (group.isMembersOnly()) {
								Toast.makeText(GroupSimpleDetailActivity.this, st3, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GroupSimpleDetailActivity.this, st4, Toast.LENGTH_SHORT).show();
							}
							// After either kind of success the button is greyed out and the screen
							// closes.
							btn_add_group.setEnabled(false);
							btn_add_group.setBackgroundResource(R.drawable.btn_code_gray);
							finish();
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							// On failure the loading dialog is closed and the screen stays open,
							// so the user can try again.
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(GroupSimpleDetailActivity.this, st5 , Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Finishes the screen; it is triggered through the view callback and takes no other action.
	 */
	public void back(View view) {
		finish();
	}
}
