/*
 * Builds the rows of a chat conversation list from two lists of chat-SDK conversations, pinned
 * ones first and then the rest, and handles taps and long-presses on each row. getView picks a row
 * layout from the group member count and fills in the name, avatars, unread badge, last-message
 * preview and time. A tap opens the chat screen, or for a one-to-one chat whose last message
 * carries a "msgtype" attribute, the matching list or detail screen; two types open a confirm
 * dialog that posts to the server instead. A long-press offers pin/unpin, kept in the shared
 * topMap and TopUserDao, or deletion. Those actions refresh MainActivity's chatHistoryFragment
 * through a cast, so the context must be a MainActivity.
 */
package com.dorvevel.dwuliu.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyGoodsList;
import com.dorvevel.dwuliu.activity.add.NearCarsListActivity;
import com.dorvevel.dwuliu.activity.add.NearGoodsListActivity;
import com.dorvevel.dwuliu.activity.add.cars.MyCarsDetaillActivity;
import com.dorvevel.dwuliu.activity.add.goods.MyGoodsDetaillActivity;
import com.dorvevel.dwuliu.activity.add.goods.MyOrderGoodsDetailActivity;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.message.activity.ChatActivity;
import com.dorvevel.message.db.InviteMessgeDao;
import com.dorvevel.message.db.TopUserDao;
import com.dorvevel.message.domain.TopUser;
import com.dorvevel.message.utils.DateUtils;
import com.dorvevel.message.utils.GroupUtil;
import com.dorvevel.message.utils.SmileUtils;
import com.dorvevel.message.utils.UserInfoUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Keeps references to the caller's lists and pin map, not copies, so the caller changes them and
 * calls notifyDataSetChanged; the pin dialog here also writes into topMap.
 */
@SuppressLint("InflateParams")
public class ConversationAdapter extends BaseAdapter {

	/** 上下文 */
	private Context context;
	/**
	 * Turns JSON strings into maps, both the "myJsonBody" message attribute and the bodies of the
	 * HTTP replies.
	 */
	private MessageConverter converter = new JsonMessageConverter();
	/** TOP列表 */
	private List<EMConversation> top_list;
	/** 常用联系人列表 */
	private List<EMConversation> normal_list;
	/** 填充控件 */
	private LayoutInflater inflater;
	/**
	 * Tag for Logger output.
	 */
	String TAG = "ConversationAdapter";

	/**
	 * Shared loader used for every avatar in the list.
	 */
	private ImageLoader imageLoader;
	/**
	 * Options for user and group-member avatars.
	 */
	private DisplayImageOptions options;
	/**
	 * Options for rows whose last message is one of the system msgtypes; built in initOptions.
	 */
	private DisplayImageOptions options_systemMsg;
	/**
	 * Pinned users keyed by conversation user name (group id for groups); membership decides
	 * whether the long-press dialog offers pin or unpin.
	 */
	private Map<String, TopUser> topMap;

	/**
	 * Stores the arguments as given and builds the system-message image options last.
	 */
	@SuppressLint("SdCardPath")
	public ConversationAdapter(Context context, List<EMConversation> normal_list, List<EMConversation> top_list, Map<String, TopUser> topMap, ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.topMap = topMap;
		this.normal_list = normal_list;
		this.top_list = top_list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
		initOptions();
	}

	/**
	 * Caches in memory and shows the msg_system drawable both when the URL is empty and when
	 * loading fails, so system rows always get an icon.
	 */
	private void initOptions() {
		options_systemMsg = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.msg_system).showImageOnFail(R.drawable.msg_system).build();
	}

	@Override
	public int getCount() {
		// Pinned and normal rows together, e.g. 2 pinned plus 5 normal gives 7 rows.
		return normal_list.size() + top_list.size();
	}

	@Override
	public EMConversation getItem(int position) {
		// Positions below top_list.size() index the pinned list and the rest are shifted into the
		// normal list, e.g. with 2 pinned, position 3 returns normal_list.get(1).
		return position < top_list.size() ? top_list.get(position) : normal_list.get(position - top_list.size());
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the lists change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A fresh holder and a freshly inflated row are made on every call; convertView is never
		// reused and the holder is not stored as a tag.
		ViewHolder holder = new ViewHolder();
		final EMConversation conversation = getItem(position);
		final String username = conversation.getUserName();
		boolean isGroup = false;
		String userStr = "";
		String avatar = "";
		String groupName = "";

		String[] avatars = null;
		int membersNum = 0;
		// For a group conversation the user name is the group id. The group's description is
		// parsed by GroupUtil into member avatar URLs and a member count, and it is empty when the
		// group is not found locally.
		if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(username);
			isGroup = true;
			if (group != null) {
				groupName = group.getGroupName();
			} else {
				groupName = username;// username为groupId
			}

			String group_desc = "";
			if (group != null) {
				group_desc = group.getDescription();
			}
			avatars = GroupUtil.getInstance().getAvatarsList(group_desc);
			membersNum = GroupUtil.getInstance().getMembersNum(group_desc);
		}
		// membersNum stays 0 for one-to-one chats, which selects the single-chat layout.
		View view = creatConvertView(membersNum);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_unread = (TextView) view.findViewById(R.id.tv_unread);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.msgState = (ImageView) view.findViewById(R.id.msg_state);
		holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);

		// One-to-one rows take the display name and avatar from UserInfoUtil, using the last
		// message as an extra source.
		if (!isGroup) {
			EMMessage message = conversation.getLastMessage();
			userStr = UserInfoUtil.getInstance().getUserName(username, message);
			avatar = UserInfoUtil.getInstance().getUserAvatar(username, message);
			initImageLoader(avatar, holder.iv_avatar, message);

			holder.tv_name.setText(userStr);
		} else {
			holder.tv_name.setText(groupName);

			// Each branch binds exactly the avatar views the chosen group layout has and reads
			// avatars[0] up to avatars[n-1], so the parsed avatar array must hold at least
			// min(membersNum, 5) entries; groups of more than 4 show the first five.
			if (membersNum == 1) {
				holder.iv_avatar1 = (ImageView) view.findViewById(R.id.iv_avatar1);
				imageLoader.displayImage(avatars[0], holder.iv_avatar1, options);
			} else if (membersNum == 2) {
				holder.iv_avatar1 = (ImageView) view.findViewById(R.id.iv_avatar1);
				holder.iv_avatar2 = (ImageView) view.findViewById(R.id.iv_avatar2);
				imageLoader.displayImage(avatars[0], holder.iv_avatar1, options);
				imageLoader.displayImage(avatars[1], holder.iv_avatar2, options);
			} else if (membersNum == 3) {
				holder.iv_avatar1 = (ImageView) view.findViewById(R.id.iv_avatar1);
				holder.iv_avatar2 = (ImageView) view.findViewById(R.id.iv_avatar2);
				holder.iv_avatar3 = (ImageView) view.findViewById(R.id.iv_avatar3);
				imageLoader.displayImage(avatars[0], holder.iv_avatar1, options);
				imageLoader.displayImage(avatars[1], holder.iv_avatar2, options);
				imageLoader.displayImage(avatars[2], holder.iv_avatar3, options);
			} else if (membersNum == 4) {
				holder.iv_avatar1 = (ImageView) view.findViewById(R.id.iv_avatar1);
				holder.iv_avatar2 = (ImageView) view.findViewById(R.id.iv_avatar2);
				holder.iv_avatar3 = (ImageView) view.findViewById(R.id.iv_avatar3);
				holder.iv_avatar4 = (ImageView) view.findViewById(R.id.iv_avatar4);
				imageLoader.displayImage(avatars[0], holder.iv_avatar1, options);
				imageLoader.displayImage(avatars[1], holder.iv_avatar2, options);
				imageLoader.displayImage(avatars[2], holder.iv_avatar3, options);
				imageLoader.displayImage(avatars[3], holder.iv_avatar4, options);
			} else if (membersNum > 4) {
				holder.iv_avatar1 = (ImageView) view.findViewById(R.id.iv_avatar1);
				holder.iv_avatar2 = (ImageView) view.findViewById(R.id.iv_avatar2);
				holder.iv_avatar3 = (ImageView) view.findViewById(R.id.iv_avatar3);
				holder.iv_avatar4 = (ImageView) view.findViewById(R.id.iv_avatar4);
				holder.iv_avatar5 = (ImageView) view.findViewById(R.id.iv_avatar5);
				imageLoader.displayImage(avatars[0], holder.iv_avatar1, options);
				imageLoader.displayImage(avatars[1], holder.iv_avatar2, options);
				imageLoader.displayImage(avatars[2], holder.iv_avatar3, options);
				imageLoader.displayImage(avatars[3], holder.iv_avatar4, options);
				imageLoader.displayImage(avatars[4], holder.iv_avatar5, options);
			} else {
				// Reached by a group whose count is 0 or below, which shows the fixed group icon
				// in iv_avatar instead of member avatars.
				holder.iv_avatar.setImageResource(R.drawable.group_icon);
			}
		}

		// The badge shows the raw unread count; INVISIBLE rather than GONE keeps its space so the
		// row layout does not shift.
		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.tv_unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
			holder.tv_unread.setVisibility(View.VISIBLE);
		} else {
			holder.tv_unread.setVisibility(View.INVISIBLE);
		}

		// A conversation with no messages leaves content, time and send-state as the layout
		// inflated them.
		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();

			// The preview text comes from getMessageDigest and is passed through SmileUtils so
			// emoticon codes show as images.
			holder.tv_content.setText(SmileUtils.getSmiledText(context, getMessageDigest(lastMessage, context)), TextView.BufferType.SPANNABLE);

			holder.tv_time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			// The failure marker appears only for our own outgoing last message whose send status
			// is FAIL.
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
				holder.msgState.setVisibility(View.VISIBLE);
			} else {
				holder.msgState.setVisibility(View.GONE);
			}
		}
		// Final copies so the anonymous click listeners below can capture the values computed
		// above.
		final String groupName_temp = groupName;
		final String nick_temp = userStr;
		final String avatar_temp = avatar;
		RelativeLayout re_parent = (RelativeLayout) view.findViewById(R.id.re_parent);
		re_parent.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// A conversation whose user name equals the logged-in user only shows a toast and
				// opens nothing.
				if (username.equals(MyApplication.getInstance().getUserName())) {
					Toast.makeText(context, "不能和自己聊天...", Toast.LENGTH_SHORT).show();
				}
				// 进入群聊
				else if (conversation.isGroup()) {
					Logger.e(TAG, "re_parent setOnClickListener isGroup username:" + username + "  groupName_temp:" + groupName_temp);
					Intent intent = new Intent(context, ChatActivity.class);
					// it's group chat
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", username);
					intent.putExtra("groupName", groupName_temp);
					context.startActivity(intent);

				} else {
					// Reads "msgtype" and "myJsonBody" from the last message. If "msgtype" is
					// missing the exception is caught, msgtype stays "" and the plain chat branch
					// runs. If only the body is missing the map stays empty, and String.valueOf on
					// a missing key yields the text "null" in the extras.
					EMMessage message = conversation.getLastMessage();
					String msgtype = "";
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						msgtype = message.getStringAttribute("msgtype");
						Logger.e(TAG, "re_parent setOnClickListener msgtype:" + msgtype);
						String myJsonBody = message.getStringAttribute("myJsonBody");
						map = converter.convertStringToMap(myJsonBody);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					// The bill_custmo_* types open the goods search list. The int "type" selects
					// the query mode (3 line, 5 city, 4 position, 7 around, 6 focus), and each
					// mode copies its own keys from the message body.
					if (msgtype.equals("bill_custmo_line")) {
						// 跳转到查询的界面
						Intent intent = new Intent(context, NearGoodsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 3);
						bundle.putString("startunit", String.valueOf(map.get("startcity")));
						bundle.putString("endunit", String.valueOf(map.get("endcity")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("bill_custmo_city")) {
						// 跳转到查询的界面
						Intent intent = new Intent(context, NearGoodsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 5);
						bundle.putString("area_name", String.valueOf(map.get("city")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("bill_custmo_position")) {
						// 跳转到查询的界面
						Intent intent = new Intent(context, NearGoodsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 4);
						bundle.putString("lng", String.valueOf(map.get("lng")));
						bundle.putString("lat", String.valueOf(map.get("lat")));
						bundle.putString("range", String.valueOf(map.get("range")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("bill_custmo_around")) {
						// 跳转到查询的界面
						Intent intent = new Intent(context, NearGoodsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 7);
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("bill_custmo_focus")) {
						// 跳转到查询的界面
						Intent intent = new Intent(context, NearGoodsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 6);
						bundle.putString("focus_userid", String.valueOf(map.get("focus_uesrid")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("bill_single")) {
						Intent intent = new Intent(context, MyGoodsDetaillActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("billno", String.valueOf(map.get("billno_or_vehicleno")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("bill_commit")) {
						Intent intent = new Intent(context, MyOrderGoodsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("billno", String.valueOf(map.get("billno_or_vehicleno")));
						bundle.putString("type", "showContact");
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("bill_friends")) {
						Intent intent = new Intent(context, MyOrderGoodsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("billno", String.valueOf(map.get("billno_or_vehicleno")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("bill_cancel")) {
						// bill_cancel and car_cancel both open MyGoodsList at index 1 and differ
						// only in the "type" string.
						Intent intent = new Intent(context, MyGoodsList.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "MyGoodsList");
						bundle.putInt("index", 1);
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("car_custmo_line")) {
						// 跳转到查询的界面
						Intent intent = new Intent(context, NearCarsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 3);
						bundle.putString("startunit", String.valueOf(map.get("startcity")));
						bundle.putString("endunit", String.valueOf(map.get("endcity")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("car_custmo_around")) {
						// 跳转到查询的界面
						Intent intent = new Intent(context, NearCarsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 5);
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("car_custmo_focus")) {
						// 跳转到查询的界面
						Intent intent = new Intent(context, NearCarsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 4);
						bundle.putString("focus_userid", String.valueOf(map.get("focus_uesrid")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("car_reserve")) {
						// car_reserve passes the same "billno_or_vehicleno" value, here as a
						// vehicle number.
						Intent intent = new Intent(context, MyCarsDetaillActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("vehicleno", String.valueOf(map.get("billno_or_vehicleno")));
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("car_cancel")) {
						Intent intent = new Intent(context, MyGoodsList.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "MyCarList");
						bundle.putInt("index", 1);
						bundle.putString("userId", username);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (msgtype.equals("add_public_focus")) {
						// The prompt is shown only when public_focus_userid is not already a key
						// in the contact list; otherwise the tap does nothing.
						boolean isContains = MyApplication.getInstance().getContactList().containsKey(String.valueOf(map.get("public_focus_userid")));
						if (!isContains) {
							msgDialog("add_public_focus", String.valueOf(map.get("content")), String.valueOf(map.get("public_focus_userid")), username);
						}
					} else if (msgtype.equals("car_binding")) {//发送的是car_binding
						// A car_binding message always prompts for agree or disagree.
						msgDialog("car_binding", String.valueOf(map.get("content")), String.valueOf(map.get("public_focus_userid")), username);
					} else {//单体聊天
						Logger.e(TAG, "username:" + username + "   nick_temp:" + nick_temp);
						Intent intent = new Intent(context, ChatActivity.class);
						// it is single chat
						intent.putExtra("userId", username);
						intent.putExtra("userNick", nick_temp);
						intent.putExtra("userAvatar", avatar_temp);
						context.startActivity(intent);
					}
				}
			}
		});
		// A long-press opens the pin/delete dialog titled with the group name or the user's
		// display name; returning true consumes the event so the click handler does not also run.
		re_parent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String title = null;
				if (conversation.isGroup()) {
					title = groupName_temp;
				} else {
					title = nick_temp;
				}
				showMyDialog(title, conversation);
				return true;
			}

		});
		// Pinned rows are the first top_list.size() positions and get their own background colour.
		if (position < top_list.size()) {
			re_parent.setBackgroundColor(0xfff5fff1);
		}

		return view;
	}

	/**
	 * Rows whose last message has one of the listed system msgtypes load their avatar with
	 * options_systemMsg, which falls back to the msg_system icon. Every other type, including
	 * bill_friends, the cancel types, add_public_focus, car_binding and a missing attribute
	 * (msgtype ""), uses the regular options.
	 */
	private void initImageLoader(String url, ImageView imagev, EMMessage message) {
		String msgtype = "";
		try {
			msgtype = message.getStringAttribute("msgtype");
			Logger.e(TAG, "initImageLoader url:" + url + "  msgtype:" + msgtype);
		} catch (EaseMobException e) {
			e.printStackTrace();
			Logger.e(TAG, "EaseMobException e:" + e.getMessage());
		}
		if (msgtype.equals("bill_custmo_line")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("bill_custmo_city")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("bill_custmo_position")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("bill_custmo_around")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("bill_custmo_focus")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("bill_single")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("bill_commit")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("car_custmo_line")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("car_custmo_around")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("car_custmo_focus")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else if (msgtype.equals("car_reserve")) {
			imageLoader.displayImage(url, imagev, options_systemMsg);
		} else {
			imageLoader.displayImage(url, imagev, options);
		}
	}

	/**
	 * Maps the group member count to a row layout: 0 gives the single-chat row, 1 to 4 give the
	 * matching group rows, and anything else, above 4 or negative, gives the five-avatar row.
	 */
	private View creatConvertView(int size) {
		View convertView;
		if (size == 0) {
			convertView = inflater.inflate(R.layout.item_conversation_single, null, false);
		} else if (size == 1) {
			convertView = inflater.inflate(R.layout.item_conversation_group1, null, false);
		} else if (size == 2) {
			convertView = inflater.inflate(R.layout.item_conversation_group2, null, false);
		} else if (size == 3) {
			convertView = inflater.inflate(R.layout.item_conversation_group3, null, false);
		} else if (size == 4) {
			convertView = inflater.inflate(R.layout.item_conversation_group4, null, false);
		} else if (size > 4) {
			convertView = inflater.inflate(R.layout.item_conversation_group5, null, false);
		} else {
			convertView = inflater.inflate(R.layout.item_conversation_group5, null, false);
		}
		return convertView;
	}

	/**
	 * Views found in one row; iv_avatar1 to iv_avatar5 are set only for group rows, and only as
	 * many as the member count needs.
	 */
	private static class ViewHolder {
		/** 用户头像 */
		ImageView iv_avatar;
		ImageView iv_avatar1;
		ImageView iv_avatar2;
		ImageView iv_avatar3;
		ImageView iv_avatar4;
		ImageView iv_avatar5;
		/** 最近聊天内容 */
		TextView tv_content;
		/** 最近聊天的时间 */
		TextView tv_time;
		/** 用户名 */
		TextView tv_name;
		/** 显示消息数 */
		TextView tv_unread;
		ImageView msgState;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest;
		// Produces a short preview per message type. Received locations name the sender, text
		// returns the body, and text flagged as a voice call gets a prefix. Any other type returns
		// "" after printing to stderr.
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getStrng(context, R.string.location_recv);
				// The location_recv resource is used as a format string with the sender's display
				// name substituted.
				digest = String.format(digest, UserInfoUtil.getInstance().getUserName(message.getFrom(), message));
				return digest;
			} else {
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			digest = getStrng(context, R.string.picture);
			break;
		case VOICE:// 语音消息
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getStrng(context, R.string.video);
			break;
		case TXT: // 文本消息
			// is_voice_call defaults to false, so text without the attribute shows its body
			// unchanged.
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			digest = getStrng(context, R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	/**
	 * Plain lookup of a string resource through the given context.
	 */
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 自定义对话框
	 */
	private void showMyDialog(final String title, final EMConversation conversation) {
		// show() comes before setContentView because an AlertDialog installs its own layout when
		// it is first shown; setting the window content afterwards replaces it with the custom
		// one.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的布局
		window.setContentView(R.layout.alertdialog);
		ImageView iv_content2 = (ImageView) window.findViewById(R.id.iv_content2);
		ImageView iv_content3 = (ImageView) window.findViewById(R.id.iv_content3);
		// The custom layout's two icons are hidden, leaving the title and two text actions.
		iv_content2.setVisibility(View.GONE);
		iv_content3.setVisibility(View.GONE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_content1);
		tv_title.setText(title);
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		final String username = conversation.getUserName();
		// The label reflects the current pin state in topMap; a null topMap always offers pinning.
		if (topMap != null && topMap.containsKey(username)) {
			tv_content2.setText("取消置顶");
		} else {
			tv_content2.setText("置顶聊天");
		}
		tv_content2.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// Unpinning removes the user from topMap and from the TopUserDao table. Pinning
				// builds a TopUser with the current time and type 1, adds it to topMap when
				// present and saves it. Either way the history list is refreshed and the dialog
				// closed.
				if (topMap != null && topMap.containsKey(username)) {
					// 取消置顶
					topMap.remove(username);
					TopUserDao topUserDao = new TopUserDao(context);
					topUserDao.deleteTopUser(username);
				} else {
					// 置顶
					TopUser topUser = new TopUser();
					topUser.setTime(System.currentTimeMillis());
					topUser.setType(1);
					topUser.setUserName(username);
					// A one-entry map merged with putAll, which has the same effect as a single
					// put on topMap.
					Map<String, TopUser> map = new HashMap<String, TopUser>();
					map.put(conversation.getUserName(), topUser);
					if (topMap != null) {
						topMap.putAll(map);
					}
					TopUserDao topUserDao = new TopUserDao(context);
					topUserDao.saveTopUser(topUser);
				}
				((MainActivity) context).chatHistoryFragment.refresh();
				dlg.cancel();
			}
		});
		TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
		tv_content3.setText("删除该聊天");
		tv_content3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除和某个user或者群组的会话
				EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup());
				InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(context);
				inviteMessgeDao.deleteMessage(conversation.getUserName());
				((MainActivity) context).chatHistoryFragment.refresh();
				dlg.cancel();
			}
		});
	}

	/**
	 * Drops the system-message options; only the constructor calls initOptions, so they are not
	 * rebuilt afterwards.
	 */
	public void destroy() {
		options_systemMsg = null;
	}

	/**
	 * 显示接收数据
	 * 
	 * @param msgType 消息类型
	 * @param content 提示内容
	 * @param public_focus_userid 关注的用户id
	 * @param userid 会话的用户id
	 */
	private void msgDialog(final String msgType, String content, final String public_focus_userid, final String userid) {
		// 设置聊天已读
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			// 获取与此用户/群组的会话
			final EMConversation conversation = EMChatManager.getInstance().getConversationByType(userid, EMConversation.EMConversationType.Chat);
			// 把此会话中未读的的消息设置已读
			conversation.markAllMessagesAsRead();
			((MainActivity) context).chatHistoryFragment.refresh();
		}

		// Custom dialog showing the message content as its title at 16sp. The cancel button reads
		// "disagree" for car_binding and "ignore" otherwise, and confirm always reads "agree".
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		tv_title.setText(content);
		tv_title.setTextSize(16);
		if ("car_binding".equals(msgType)) {
			btn_cancel.setText("不同意");
		} else {
			btn_cancel.setText("忽略");
		}
		btn_ok.setText("同意");
		// Cancel sends status "2" (disagree) for car_binding; for add_public_focus it only closes
		// the dialog.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if ("car_binding".equals(msgType)) {// 2不同意绑定
					// 不同意绑定车
					tmsBindingDriverYes(public_focus_userid, "2", userid);
				}
			}
		});
		// Confirm sends status "1" (agree) for car_binding and otherwise adds the public focus.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if ("car_binding".equals(msgType)) {// 1同意绑定
					// 同意绑定车
					tmsBindingDriverYes(public_focus_userid, "1", userid);
				} else {
					addpublicFocus(public_focus_userid);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Shows the loading dialog, then posts public_focus_userid. Both callbacks hide the loader.
	 * Failure shows the connection toast, and success shows the server's "resmsg" when the parsed
	 * body is not null.
	 */
	private void addpublicFocus(String public_focus_userid) {
		DialogLoading.getInstance().showLoading(context);
		RequestParams params = new RequestParams();
		params.put("public_focus_userid", public_focus_userid);
		HttpUtil.post(context, "/openapi2/add_public_focus/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
				DialogLoading.getInstance().dimissLoading();
				Toast.makeText(context, context.getResources().getString(R.string.connect_failuer_toast), Toast.LENGTH_LONG).show();
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
				DialogLoading.getInstance().dimissLoading();
				if (response != null) {
					Toast.makeText(context, String.valueOf(response.get("resmsg")), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Both success and failure bodies are parsed the same way; isFailure is not
				// consulted.
				return converter.convertStringToMap(rawJsonData);
			}

		});
	}

	/**
	 * 同意或不同意绑定车
	 * 
	 * @param public_focus_userid 关注的用户id
	 * @param status 1同意，2不同意
	 * @param userid 会话的用户id
	 */
	private void tmsBindingDriverYes(String public_focus_userid, String status, final String userid) {
		// Posts the binding reply with status "1" or "2" and shows the loader until a callback
		// runs. On a non-null reply it toasts "resmsg", deletes the one-to-one conversation with
		// userid and refreshes the list. A failed request keeps the conversation, so the prompt
		// can be answered again.
		DialogLoading.getInstance().showLoading(context);
		RequestParams params = new RequestParams();
		params.put("public_focus_userid", public_focus_userid);
		params.put("status", status);
		HttpUtil.post(context, "/openapi2/tms_binding_driver_yes/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
				DialogLoading.getInstance().dimissLoading();
				Toast.makeText(context, context.getResources().getString(R.string.connect_failuer_toast), Toast.LENGTH_LONG).show();
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
				DialogLoading.getInstance().dimissLoading();
				if (response != null) {
					Toast.makeText(context, String.valueOf(response.get("resmsg")), Toast.LENGTH_LONG).show();
					// false marks it as a one-to-one conversation, matching the Chat type used in
					// msgDialog.
					EMChatManager.getInstance().deleteConversation(userid, false);
					((MainActivity) context).chatHistoryFragment.refresh();
				}
			}

			@Override
			protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Same JSON-to-map parsing as addpublicFocus, for both outcomes.
				return converter.convertStringToMap(rawJsonData);
			}

		});
	}
}
