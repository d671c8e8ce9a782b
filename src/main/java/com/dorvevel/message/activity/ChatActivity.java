package com.dorvevel.message.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.utils.DateUtils;
import com.dorvevel.message.utils.SmileUtils;
import com.dorvevel.message.utils.UserInfoUtil;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;

/**
 * 聊天页面：单聊(chatType 1，userId、userNick、userAvatar)或群聊(chatType 2，groupId、groupName)。
 * 发送文字、图片和语音，显示会话中的消息；打开时把会话设为已读，对方新消息到达时刷新。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private static final int REQUEST_CODE_CAMERA = 18;
	private static final int REQUEST_CODE_LOCAL = 19;

	/** 提示框(AlertDialog_new)确定时带回的位置 */
	public static int selectedPosition = -1;

	/**
	 * 客服/广播聊天(ExChatActivity)在onCreate之前设为true：发送按钮常显，没有"更多"，
	 * 录音交给服务器广播而不是作为聊天消息发送
	 */
	protected boolean bExChat = false;

	protected int chatType;
	/** 对方用户名，群聊时为群id */
	protected String toChatUsername;
	/** 对方昵称，群聊时为群名 */
	protected String toUserNick;
	protected String toUserAvatar;
	protected EMConversation conversation;
	protected MessageAdapter adapter;
	protected ListView listView;
	protected EditText mEditTextContent;
	protected View buttonSend;
	protected View btnMore;
	protected View buttonSetModeVoice;
	protected View buttonSetModeKeyboard;
	protected View buttonPressToSpeak;
	/** 拍照、图片按钮所在的"更多"面板 */
	protected View btnContainer;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private MediaRecorder recorder;
	private File voiceFile;
	private long voiceStartTime;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).build();

		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			toUserNick = group != null ? group.getGroupName() : getIntent().getStringExtra("groupName");
			toUserAvatar = "";
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			toUserNick = getIntent().getStringExtra("userNick");
			toUserAvatar = getIntent().getStringExtra("userAvatar");
			if (StringUtil.isBlank(toUserNick)) {
				toUserNick = UserInfoUtil.getInstance().getUserName(this, toChatUsername);
			}
			if (StringUtil.isBlank(toUserAvatar)) {
				toUserAvatar = UserInfoUtil.getInstance().getUserAvatar(this, toChatUsername);
			}
		}
		if (toUserNick == null) {
			toUserNick = toChatUsername;
		}
		((TextView) findViewById(R.id.name)).setText(toUserNick);

		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		buttonSend = findViewById(R.id.btn_send);
		btnMore = findViewById(R.id.btn_more);
		buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
		buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
		buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
		btnContainer = findViewById(R.id.ll_btn_container);
		View btnGroupDetail = findViewById(R.id.btn_group_detail);
		btnGroupDetail.setVisibility(chatType == CHATTYPE_GROUP ? View.VISIBLE : View.GONE);

		buttonSend.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		buttonSetModeVoice.setOnClickListener(this);
		buttonSetModeKeyboard.setOnClickListener(this);
		btnGroupDetail.setOnClickListener(this);
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		buttonPressToSpeak.setOnTouchListener(new PressToSpeakListener());
		if (!bExChat) {
			// 有文字时显示发送，没有时显示"更多"
			mEditTextContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					boolean empty = s.length() == 0;
					buttonSend.setVisibility(empty ? View.GONE : View.VISIBLE);
					btnMore.setVisibility(empty ? View.VISIBLE : View.GONE);
				}
			});
		}

		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				chatType == CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
		// 把此会话的未读数置0
		conversation.markAllMessagesAsRead();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		adapter.refreshSelectLast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this);
		conversation.markAllMessagesAsRead();
		adapter.refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
		stopRecording(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * 新消息：属于本会话的设为已读并显示
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		String username = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		if (toChatUsername.equals(username)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					conversation.markAllMessagesAsRead();
					adapter.refreshSelectLast();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_send) {
			sendText(mEditTextContent.getText().toString());
		} else if (id == R.id.btn_more) {
			btnContainer.setVisibility(btnContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.btn_take_picture) {
			selectPicFromCamera();
		} else if (id == R.id.btn_picture) {
			selectPicFromLocal();
		} else if (id == R.id.btn_set_mode_voice) {
			setModeVoice();
		} else if (id == R.id.btn_set_mode_keyboard) {
			setModeKeyboard();
		} else if (id == R.id.btn_group_detail) {
			Intent intent = new Intent(this, GroupSimpleDetailActivity.class);
			intent.putExtra("groupinfo", new EMGroupInfo(toChatUsername, toUserNick));
			startActivity(intent);
		}
	}

	/**
	 * 发送文本消息；空白内容不发送
	 */
	private void sendText(String content) {
		if (StringUtil.isBlank(content.trim())) {
			myToast("请先输入内容");
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		sendMessage(message);
		mEditTextContent.setText("");
		setResult(RESULT_OK);
	}

	/**
	 * 发给本会话的对方(或群)：带上双方昵称和头像，加入会话，由adapter发送
	 */
	private void sendMessage(EMMessage message) {
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.setAttribute("myUserNick", SharedPreferencesUtil.getMyUserName(this));
		message.setAttribute("myUserAvatar", SharedPreferencesUtil.getMyFaceUrl(this));
		if (!StringUtil.isBlank(toUserAvatar))
			message.setAttribute("toUserAvatar", toUserAvatar);
		if (!StringUtil.isBlank(toUserNick))
			message.setAttribute("toUserNick", toUserNick);
		conversation.addMessage(message);
		adapter.refreshSelectLast();
	}

	/**
	 * 拍照发送(相机返回的照片)
	 */
	protected void selectPicFromCamera() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			myToast("没有可用的相机");
		}
	}

	/**
	 * 从图库选一张图片发送
	 */
	protected void selectPicFromLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_CODE_LOCAL);
		} catch (ActivityNotFoundException e) {
			myToast("没有可选择图片的应用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		File file = new File(getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
		try {
			if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				if (bitmap == null) {
					return;
				}
				OutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} else if (requestCode == REQUEST_CODE_LOCAL && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			} else {
				return;
			}
		} catch (Exception e) {
			myToast("读取图片失败");
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(file));
		sendMessage(message);
		btnContainer.setVisibility(View.GONE);
	}

	private void setModeVoice() {
		hideKeyboard();
		mEditTextContent.setVisibility(View.GONE);
		buttonSetModeVoice.setVisibility(View.GONE);
		buttonSetModeKeyboard.setVisibility(View.VISIBLE);
		buttonPressToSpeak.setVisibility(View.VISIBLE);
		buttonSend.setVisibility(View.GONE);
		btnContainer.setVisibility(View.GONE);
		if (!bExChat) {
			btnMore.setVisibility(View.VISIBLE);
		}
	}

	private void setModeKeyboard() {
		mEditTextContent.setVisibility(View.VISIBLE);
		buttonSetModeKeyboard.setVisibility(View.GONE);
		buttonSetModeVoice.setVisibility(View.VISIBLE);
		buttonPressToSpeak.setVisibility(View.GONE);
		mEditTextContent.requestFocus();
		if (bExChat || mEditTextContent.getText().length() > 0) {
			buttonSend.setVisibility(View.VISIBLE);
			btnMore.setVisibility(View.GONE);
		}
	}

	/**
	 * 按住说话：按下开始录音，松开发送，手指移出按钮后松开取消
	 */
	private class PressToSpeakListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				startRecording();
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth()
						&& event.getY() <= v.getHeight();
				stopRecording(inside);
				return true;
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				stopRecording(false);
				return true;
			default:
				return true;
			}
		}
	}

	private void startRecording() {
		voiceFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			voiceStartTime = System.currentTimeMillis();
		} catch (Exception e) {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			myToast("录音失败");
		}
	}

	/**
	 * 结束录音；send为true且录够一秒时发送
	 */
	private void stopRecording(boolean send) {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			send = false;
		}
		recorder.release();
		recorder = null;
		int length = (int) ((System.currentTimeMillis() - voiceStartTime) / 1000);
		if (send && length < 1) {
			myToast("录音时间太短");
			send = false;
		}
		if (!send) {
			voiceFile.delete();
			return;
		}
		if (bExChat) {
			// 一键求助：语音连同位置交给服务器广播
			((ExChatActivity) this).sendVoiceBroadToServer(voiceFile.getAbsolutePath());
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		message.addBody(new VoiceMessageBody(voiceFile, length));
		sendMessage(message);
	}

	private void playVoice(String path) {
		try {
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			myToast("无法播放语音");
		}
	}

	/**
	 * 客服反馈(ExChatActivity)的服务器回复
	 */
	@Subscriber(tag = "/openapi2/feedback/ExChatActivity")
	private void onFeedBackResult(Map<String, Object> response) {
		myToast(String.valueOf(response.get("resmsg")));
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 本会话的消息列表
	 */
	protected class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages = conversation.getAllMessages();

		public void refresh() {
			messages = conversation.getAllMessages();
			notifyDataSetChanged();
		}

		/**
		 * 发送会话中新加入(未发送)的消息，刷新并滚到最后一条
		 */
		public void refreshSelectLast() {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.CREATE) {
					sendMsgInBackground(message);
				}
			}
			refresh();
			if (getCount() > 0) {
				listView.setSelection(getCount() - 1);
			}
		}

		private void sendMsgInBackground(EMMessage message) {
			message.status = EMMessage.Status.INPROGRESS;
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						public void run() {
							refresh();
						}
					});
				}

				@Override
				public void onError(int code, String error) {
					runOnUiThread(new Runnable() {
						public void run() {
							refresh();
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.row_chat_message, parent, false);
			final EMMessage message = getItem(position);
			boolean send = message.direct == EMMessage.Direct.SEND;

			TextView timestamp = (TextView) view.findViewById(R.id.timestamp);
			// 与上一条相隔5分钟以上时显示时间
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 5 * 60 * 1000) {
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}

			LinearLayout bubble = (LinearLayout) view.findViewById(R.id.ll_bubble);
			ImageView head = (ImageView) view.findViewById(R.id.iv_userhead);
			TextView nick = (TextView) view.findViewById(R.id.tv_userid);
			// 发出的靠右，收到的靠左
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bubble.getLayoutParams();
			lp.gravity = send ? Gravity.RIGHT : Gravity.LEFT;
			bubble.setLayoutParams(lp);
			String avatar;
			if (send) {
				nick.setText(SharedPreferencesUtil.getMyUserName(ChatActivity.this));
				avatar = SharedPreferencesUtil.getMyFaceUrl(ChatActivity.this);
			} else {
				nick.setText(UserInfoUtil.getInstance().getUserName(message.getFrom(), message));
				avatar = UserInfoUtil.getInstance().getUserAvatar(message.getFrom(), message);
			}
			imageLoader.displayImage(avatar, head, options);

			TextView content = (TextView) view.findViewById(R.id.tv_chatcontent);
			ImageView picture = (ImageView) view.findViewById(R.id.iv_sendPicture);
			content.setVisibility(View.VISIBLE);
			picture.setVisibility(View.GONE);
			content.setOnClickListener(null);
			switch (message.getType()) {
			case TXT:
				content.setText(SmileUtils.getSmiledText(ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage()),
						TextView.BufferType.SPANNABLE);
				break;
			case IMAGE:
				content.setVisibility(View.GONE);
				picture.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://" + ((ImageMessageBody) message.getBody()).getLocalUrl(), picture, options);
				break;
			case VOICE:
				final VoiceMessageBody voice = (VoiceMessageBody) message.getBody();
				content.setText(getString(R.string.voice) + " " + voice.getLength() + "\u2033");
				content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(voice.getLocalUrl());
					}
				});
				break;
			case LOCATION:
				content.setText(getString(R.string.location_prefix) + ((LocationMessageBody) message.getBody()).getAddress());
				break;
			default:
				content.setText("");
				break;
			}
			view.findViewById(R.id.msg_status).setVisibility(
					send && message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
