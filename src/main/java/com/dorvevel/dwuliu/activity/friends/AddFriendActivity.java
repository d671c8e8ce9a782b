/*
 * Lets the user write the verification message for a friend request to the account passed in the
 * "userid" extra, prefilled with their own saved name. Pressing send runs addContact, which first
 * checks locally for a blank target, the user's own account, or an existing or blacklisted
 * contact; any of these opens AlertDialog with a message and stops. Otherwise a loading dialog is
 * shown and a background thread sends the request through EMContactManager. It then posts back to
 * the UI thread to close the dialog and either toast success and finish, or toast a failure and
 * stay open.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.activity.AlertDialog;

/**
 * 发送好友请求页面
 *
 */
public class AddFriendActivity extends BaseActivity implements
		View.OnClickListener {
	private Button send_btn;
	private EditText remark_et;
	private String userid;// 要添加的好友的账号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);
		initView();
	}

	private void initView() {
		send_btn = (Button) findViewById(R.id.send_btn);
		remark_et = (EditText) findViewById(R.id.remark_et);
		send_btn.setOnClickListener(this);
		// May be null when the extra is missing; addContact rejects a blank id before anything is
		// sent.
		userid = (String) getIntent().getStringExtra("userid");

		// Prefills the message as "我是" plus the stored user name, so a user who sends without
		// editing still identifies themselves.
		remark_et.setText("我是" + SharedPreferencesUtil.getMyUserName(context));
		// 获取文本的Text对象
		CharSequence text = remark_et.getText();
		// 将光标放置到EditText的结尾，以避免重新编辑时光标被置于0位置，产生不友好的体验
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

	}

	public void back(View v) {
		finish();
		// Enter animation 0 with the close animation keeps the exit consistent with how this page
		// is opened from AddFriendsActivity.
		overridePendingTransition(0, R.anim.activity_close);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_btn) {
			// The EditText content, including the prefilled text, becomes the request message; an
			// empty field is replaced by a default later.
			String reason = String.valueOf(remark_et.getText());// 验证信息作为原因
			addContact(userid, reason);
		}

	}

	/**
	 * 添加contact
	 *
	 * @param userid
	 * @param reason
	 */
	private void addContact(final String userid, final String reason) {
		// The checks run in order and each one returns early, so a request is sent only when every
		// check passes.
		if (StringUtil.isBlank(userid)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "账号不能为空"));
			return;
		}
		// The null check on the current user name avoids calling equals on null when no user name
		// is stored.
		if (MyApplication.getInstance().getUserName() != null
				&& MyApplication.getInstance().getUserName().equals(userid)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "不能添加自己"));
			return;
		}

		// A blacklisted user can still be a key in the contact map, so the blacklist test is
		// nested here to give a more specific message than "already in list".
		if (MyApplication.getInstance().getContactList() != null && MyApplication.getInstance().getContactList().containsKey(userid)) {
			// 判断是否在黑名单列表里
			if (EMContactManager.getInstance().getBlackListUsernames() != null
					&& EMContactManager.getInstance().getBlackListUsernames()
							.contains(userid)) {
				startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
						"此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "该好友已存在列表"));
			return;
		}
		// Opened before the thread starts; both the success and the failure branch dismiss it on
		// the UI thread.
		DialogLoading.getInstance().showLoading(this);
		// The SDK call runs off the main thread; every view and toast update is posted back
		// through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String name = SharedPreferencesUtil.getMyUserName(AddFriendActivity.this);
					String avatar=SharedPreferencesUtil.getMyFaceUrl(AddFriendActivity.this);
					long time=System.currentTimeMillis();
					
					String myreason_temp=reason;
					// A blank verification text is replaced by the default "请求加你为好友".
					if(StringUtil.isBlank(reason)){
						myreason_temp="请求加你为好友";
					}
					
					// With no saved user name, the saved phone number is used as the sender name.
					if(StringUtil.isBlank(name)){
						name=SharedPreferencesUtil.readPhoneNum(AddFriendActivity.this);
					}
					// Packs four fields, in order name, avatar URL, send time in milliseconds and
					// message, joined by the literal "66split88"; e.g. "Li", "a.png", 1000, "hi"
					// gives "Li66split88a.png66split88100066split88hi". Whoever reads the request
					// must split it in this same order.
					String myreason=name+"66split88"+avatar+"66split88"+String.valueOf(time)+"66split88"+myreason_temp;
					// Any exception thrown here or earlier in the block goes to the catch below,
					// so the success UI is never shown for a failed send.
					EMContactManager.getInstance().addContact(userid, myreason);
					runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_SHORT).show();
							// Finishes only on success; after a failure the page stays open so the
							// user can try again.
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							Logger.e(TAG,"请求添加好友失败:" + e.getMessage());
							Toast.makeText(AddFriendActivity.this,"请求添加好友失败!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
}
