package com.dorvevel.dwuliu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.dorvevel.dwuliu.base.BaseFragmentActivity;
import com.dorvevel.dwuliu.fragment.FragmentCoversation;
import com.dorvevel.dwuliu.fragment.FragmentFind;
import com.dorvevel.dwuliu.fragment.FragmentFriends;
import com.dorvevel.dwuliu.fragment.FragmentMain;
import com.dorvevel.dwuliu.fragment.FragmentProfile;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;

/**
 * 主界面：底部五个标签(首页、消息、好友、发现、我)，点击标签显示对应的页面，
 * 其余页面隐藏(页面第一次显示时才加入)。首页显示时请求广告轮播图。
 */
public class MainActivity extends BaseFragmentActivity {

	private Button[] mTabs;
	private FragmentMain mainFragment;
	/** 消息(会话列表)页面，会话列表的adapter通过它刷新 */
	public FragmentCoversation chatHistoryFragment;
	private FragmentFriends contactListFragment;
	private FragmentFind findFragment;
	private FragmentProfile profileFragment;
	private Fragment[] fragments;
	/** 当前显示的标签 */
	private int currentTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabs = new Button[5];
		mTabs[0] = (Button) findViewById(R.id.btn_main);
		mTabs[1] = (Button) findViewById(R.id.btn_conversation);
		mTabs[2] = (Button) findViewById(R.id.btn_address_list);
		mTabs[3] = (Button) findViewById(R.id.btn_find);
		mTabs[4] = (Button) findViewById(R.id.btn_profile);
		mTabs[0].setSelected(true);

		mainFragment = new FragmentMain();
		chatHistoryFragment = new FragmentCoversation();
		contactListFragment = new FragmentFriends();
		findFragment = new FragmentFind();
		profileFragment = new FragmentProfile();
		fragments = new Fragment[] { mainFragment, chatHistoryFragment, contactListFragment, findFragment,
				profileFragment };
		// 首页显示；消息页面也先加入(隐藏)，新消息到来时会话列表可以刷新
		FragmentTransaction initTrx = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			Fragment old = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (old != null) {
				initTrx.remove(old);
			}
		}
		initTrx.add(R.id.fragment_container, mainFragment, "tab0")
				.add(R.id.fragment_container, chatHistoryFragment, "tab1")
				.hide(chatHistoryFragment).show(mainFragment).commit();
		// 登录后定位一次并上报服务器(雷达、所在地区用到)
		ScreenLockLocation.getInstance().initLocationListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentTabIndex == 0) {
			mainFragment.getData();
		}
	}

	/**
	 * 底部标签的点击(布局中的onClick)
	 */
	public void onTabClicked(View view) {
		int index = currentTabIndex;
		switch (view.getId()) {
		case R.id.btn_main:
			index = 0;
			break;
		case R.id.btn_conversation:
			index = 1;
			break;
		case R.id.btn_address_list:
			index = 2;
			break;
		case R.id.btn_find:
			index = 3;
			break;
		case R.id.btn_profile:
			index = 4;
			break;
		}
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index], "tab" + index);
			}
			trx.show(fragments[index]).commit();
		}
		mTabs[currentTabIndex].setSelected(false);
		mTabs[index].setSelected(true);
		currentTabIndex = index;
		if (index == 0) {
			mainFragment.getData();
		}
	}
}
