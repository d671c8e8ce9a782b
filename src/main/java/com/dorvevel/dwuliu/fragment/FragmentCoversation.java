package com.dorvevel.dwuliu.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.ConversationAdapter;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.message.db.TopUserDao;
import com.dorvevel.message.domain.TopUser;
import com.dorvevel.message.utils.CmdMessageUtil;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import z.ext.wrapper.ZUIThread;

/**
 * 消息页(MainActivity的会话列表)：置顶的会话在前(按置顶时间)，其余按最后一条消息时间，新的在前。
 * 新消息到达时刷新；透传(CMD)消息经CmdMessageUtil存为系统消息后刷新。
 */
public class FragmentCoversation extends BaseFragment implements EMEventListener {
	private static FragmentCoversation instance;

	private ListView listView;
	private ConversationAdapter adapter;
	/** 置顶的会话 */
	private final List<EMConversation> top_list = new ArrayList<EMConversation>();
	/** 其他有消息的会话 */
	private final List<EMConversation> normal_list = new ArrayList<EMConversation>();
	/** 置顶会话表(与MyApplication中的是同一个，adapter置顶/取消置顶时改它) */
	private Map<String, TopUser> topMap;
	private DisplayImageOptions options;
	private boolean hidden;

	public FragmentCoversation() {
		instance = this;
	}

	/** 当前的会话列表页；还没有时新建一个 */
	public static FragmentCoversation getInstance() {
		if (instance == null) {
			instance = new FragmentCoversation();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).build();
		setContentView(R.layout.fragment_conversation);
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		loadConversations();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(this);
		if (adapter != null) {
			adapter.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 新消息刷新列表；透传消息先存为系统消息(可能在其他线程到达，界面在主线程刷新)
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
			CmdMessageUtil.getInstance(MyApplication.getInstance()).saveCmdMessage((EMMessage) event.getData());
		}
		ZUIThread.postRunnable(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * 重新读取会话并显示；页面还没建立时什么也不做
	 */
	public void refresh() {
		if (listView == null || getActivity() == null) {
			return;
		}
		loadConversations();
	}

	private void loadConversations() {
		Map<String, TopUser> map = MyApplication.getInstance().getTopUserList();
		if (map == null) {
			map = new TopUserDao(getActivity()).getTopUserList();
			MyApplication.getInstance().setTopUserList(map);
		}
		top_list.clear();
		normal_list.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getMsgCount() == 0) {
				continue;
			}
			if (map.containsKey(conversation.getUserName())) {
				top_list.add(conversation);
			} else {
				normal_list.add(conversation);
			}
		}
		final Map<String, TopUser> tops = map;
		Collections.sort(top_list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				return Long.compare(tops.get(c2.getUserName()).getTime(), tops.get(c1.getUserName()).getTime());
			}
		});
		Collections.sort(normal_list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				return Long.compare(c2.getLastMessage().getMsgTime(), c1.getLastMessage().getMsgTime());
			}
		});
		if (adapter == null || topMap != map) {
			topMap = map;
			adapter = new ConversationAdapter(getActivity(), normal_list, top_list, topMap, ImageLoader.getInstance(), options);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
