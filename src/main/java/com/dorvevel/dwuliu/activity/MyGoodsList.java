/*
 * Hosts a two-tab ViewPager whose fragments, tab labels and title depend on the type extra. The
 * pairs are own and booked cargo, own and booked vehicles, good and bad reviews, or bills awaiting
 * and holding insurance. An indicator image half the screen wide marks the selected tab, and
 * tabChange slides it from the last x position kept in mTabImagX to the new one. Tab taps, page
 * swipes and the starting index extra all go through tabChange and setCurrentItem, so the
 * indicator and the page move together. When a userId extra is present and the chat SDK is logged
 * in, that user's chat conversation is marked read on open.
 */
package com.dorvevel.dwuliu.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.PagerAdapter;
import com.dorvevel.dwuliu.base.BaseFragmentActivity;
import com.dorvevel.dwuliu.fragment.AlreadyBugInsureGoodListFragment;
import com.dorvevel.dwuliu.fragment.BadPraiseFragment;
import com.dorvevel.dwuliu.fragment.CanBugInsureGoodListFragment;
import com.dorvevel.dwuliu.fragment.HighPraiseFragment;
import com.dorvevel.dwuliu.fragment.MyBookingCarListFragment;
import com.dorvevel.dwuliu.fragment.MyBookingGoodListFragment;
import com.dorvevel.dwuliu.fragment.MyReleaseCarListFragment;
import com.dorvevel.dwuliu.fragment.MyReleaseGoodListFragment;

public class MyGoodsList extends BaseFragmentActivity implements View.OnClickListener {
	private static final int FIRST_INDEX = 0;
	private static final int SECOND_INDEX = 1; 
	/**
	 * Current x offset of the indicator; each animation starts from this value and then stores its
	 * target here.
	 */
	private int mTabImagX; 
	private ImageView selectImg;
	private ViewPager mViewPager;
	private int mWidth;
	private TextView textview_mygoodslist_01, textview_mygoodslist_02, textview_mygoodslist_title;
	private LinearLayout imagebutton_mygoodslist_back;
	private Bundle bundle;
	private String type;
	/**
	 * Starting tab taken from the extras; Bundle.getInt returns 0 for a missing key, so the first
	 * tab is the default.
	 */
	private int index = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygoodslist);
		bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getString("type");
			index = bundle.getInt("index");
		}
		initViews();
		addListener();
		// mWidth is measured only after initViews has already called tabChange, so
		// initTabImgScreen calls it again once the width is known.
		DisplayMetrics display = getResources().getDisplayMetrics();
		mWidth = display.widthPixels;
		initTabImgScreen();
		if (bundle != null) {
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				EMConversation conversation = EMChatManager.getInstance()
						.getConversationByType(
								String.valueOf(bundle.getString("userId")),
								EMConversation.EMConversationType.Chat);
				conversation.markAllMessagesAsRead();
			}
		}
		
	}
	private void initTabImgScreen(){
		ViewGroup.LayoutParams l = selectImg.getLayoutParams();
		// The indicator spans one of the two tabs, for example 540 px on a 1080 px wide screen.
		l.width = mWidth / 2;
		selectImg.setLayoutParams(l);
		tabChange(index);
	}
	
	/**
	 * 初始化布局
	 */
	
	public void initViews() {
		imagebutton_mygoodslist_back = (LinearLayout) this
				.findViewById(R.id.imagebutton_mygoodslist_back);
		selectImg = (ImageView) findViewById(R.id.tab_selected_img);
		mViewPager = (ViewPager) findViewById(R.id.pager_mygoodslist);
		textview_mygoodslist_01 = (TextView) findViewById(R.id.textview_mygoodslist_01);
		textview_mygoodslist_02 = (TextView) findViewById(R.id.textview_mygoodslist_02);
		textview_mygoodslist_title = (TextView) findViewById(R.id.textview_mygoodslist_title);
		
		// Only onPageSelected acts; it moves the indicator, colors the selected label text_green
		// and colors the other text_gray. Tab taps reach it through setCurrentItem when the page
		// changes.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					tabChange(FIRST_INDEX);
					textview_mygoodslist_01.setTextColor(getResources().getColor(R.color.text_green));
					textview_mygoodslist_02.setTextColor(getResources().getColor(R.color.text_gray));
					break;
				case 1:
					tabChange(SECOND_INDEX);
					textview_mygoodslist_01.setTextColor(getResources().getColor(R.color.text_gray));
					textview_mygoodslist_02.setTextColor(getResources().getColor(R.color.text_green));
					break;

				default:
					break;
				}
				
			}
			
		});
		PagerAdapter mPagerAdapter = new PagerAdapter(this);
		if (bundle != null) {
			// highpraise and badpraise add the same two fragments and differ only in which tab
			// opens first; an unrecognized type adds no tabs.
			if ("MyGoodsList".equals(type)) {
				mPagerAdapter.addTab(MyReleaseGoodListFragment.class, null);
				mPagerAdapter.addTab(MyBookingGoodListFragment.class, null);
			} else if ("MyCarList".equals(type)) {
				mPagerAdapter.addTab(MyReleaseCarListFragment.class, null);
				mPagerAdapter.addTab(MyBookingCarListFragment.class, null);
			} else if ("highpraise".equals(type)) {
				mPagerAdapter.addTab(HighPraiseFragment.class, null);
				mPagerAdapter.addTab(BadPraiseFragment.class, null);
			} else if ("badpraise".equals(type)) {
				mPagerAdapter.addTab(HighPraiseFragment.class, null);
				mPagerAdapter.addTab(BadPraiseFragment.class, null);
			}else if ("MyGoodsInsuranceList".equals(type)) {
				mPagerAdapter.addTab(CanBugInsureGoodListFragment.class, null);
				mPagerAdapter.addTab(AlreadyBugInsureGoodListFragment.class, null);
			}
		}
		mViewPager.setAdapter(mPagerAdapter);
		// A limit of 2 keeps both pages alive, so switching tabs does not rebuild their fragments.
		mViewPager.setOffscreenPageLimit(2);
		if (bundle != null) {
			if ("MyGoodsList".equals(type)) {
				textview_mygoodslist_01.setText("我发布的货源");
				textview_mygoodslist_02.setText("我接单的货源");
				textview_mygoodslist_title.setText("我的货源");
				tabChange(index);
				mViewPager.setCurrentItem(index);
			} else if ("MyCarList".equals(type)) {
				textview_mygoodslist_01.setText("我发布的车源");
				textview_mygoodslist_02.setText("我预定的车源");
				textview_mygoodslist_title.setText("我的车源");
				tabChange(index);
				mViewPager.setCurrentItem(index);
			} else if ("highpraise".equals(type)) {
				textview_mygoodslist_01.setText("好评");
				textview_mygoodslist_02.setText("差评");
				textview_mygoodslist_title.setText("评价详情");
				// Review modes ignore the index extra and choose the tab from the type instead.
				tabChange(FIRST_INDEX);
				mViewPager.setCurrentItem(FIRST_INDEX);
			} else if ("badpraise".equals(type)) {
				textview_mygoodslist_01.setText("好评");
				textview_mygoodslist_02.setText("差评");
				textview_mygoodslist_title.setText("评价详情");
				tabChange(SECOND_INDEX);
				mViewPager.setCurrentItem(SECOND_INDEX);
			}else if ("MyGoodsInsuranceList".equals(type)) {
				textview_mygoodslist_01.setText("待投保运单");
				textview_mygoodslist_02.setText("已投保运单");
				textview_mygoodslist_title.setText("我的保险");
				tabChange(index);
				mViewPager.setCurrentItem(index);
			}
		}
	}

	/**
	 * 注册监听器
	 */
	
	public void addListener() {
		// 设置监听器
		textview_mygoodslist_01.setOnClickListener(this);
		textview_mygoodslist_02.setOnClickListener(this);
		imagebutton_mygoodslist_back.setOnClickListener(this);
	}
	
	/**
	 * 标签页和返回按钮的点击事件
	 */
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imagebutton_mygoodslist_back:
			finish();
			break;
		case R.id.textview_mygoodslist_01:
			tabChange(FIRST_INDEX);
			mViewPager.setCurrentItem(FIRST_INDEX);
			break;
		case R.id.textview_mygoodslist_02:
			tabChange(SECOND_INDEX);
			mViewPager.setCurrentItem(SECOND_INDEX);
			break;
		}
	}
	/**
	 * The target is the first label's left edge or half the screen width; any other index sends
	 * the indicator to x 0.
	 */
	public void tabChange(int index) {
		int x_position = 0;
		switch (index) {
		case FIRST_INDEX:
			x_position = textview_mygoodslist_01.getLeft();
			break;
		case SECOND_INDEX:
			x_position = mWidth / 2;
			break;
		default:
			break;
		}
		Animation animation = new TranslateAnimation(mTabImagX, x_position, 0, 0);
		// setFillAfter keeps the image at its end position, because the view's own layout position
		// never moves.
		animation.setFillAfter(true);
		animation.setDuration(150);
		selectImg.startAnimation(animation);
		// Kept so the next move starts where this one ended; going from 0 to 540 and then back
		// animates from 540 to the first label's left edge.
		mTabImagX = x_position;
	}
}
