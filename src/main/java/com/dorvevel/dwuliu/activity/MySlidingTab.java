/*
 * Shows a two-page ViewPager whose tab labels, title and pages depend on the type extra. With
 * carteam it shows the driver and vehicle fragments; with addcarteam it shows the add-driver and
 * add-vehicle fragments and hides the add button. onCreate reads type and index from the intent
 * extras, initViews builds the adapter, and bindListeners then wires clicks and page changes. Tab
 * taps arrive through onBtnActed and move the pager. The add button opens a new instance of this
 * screen in addcarteam mode, passing the current page as its index.
 */
package com.dorvevel.dwuliu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.TabPagerAdapter;
import com.dorvevel.dwuliu.base.BaseFragmentActivity;
import com.dorvevel.dwuliu.fragment.AddCarTeamDriverFragment;
import com.dorvevel.dwuliu.fragment.AddCarTeamVehicleFragment;
import com.dorvevel.dwuliu.fragment.CarTeamDriverFragment;
import com.dorvevel.dwuliu.fragment.CarTeamVehicleFragment;
import com.dorvevel.dwuliu.view.BtnActedListener;
import com.dorvevel.dwuliu.view.BtnListView;

/**
 * 我的车队 车队司机 车队车辆管理界面
 */
public class MySlidingTab extends BaseFragmentActivity implements View.OnClickListener, BtnActedListener {

	private Bundle extras;
	private LinearLayout backLayout;
	private Button addButton;
	private ViewPager viewPager;
	private TextView titleView;

	BtnListView btnListView;

	private String type;
	/**
	 * Starting page; stays 0 when there are no extras, and getInt also gives 0 when the key is
	 * missing.
	 */
	private int index=0;

	@Override
	public void onBtnActed(int position) {
		// 横向滚动点击事件，切换页面
		viewPager.setCurrentItem(position);
	}

	public void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.imagebutton_myslidingtab_back);
		viewPager = (ViewPager) findViewById(R.id.pager_myslidingtab);
		titleView = (TextView) findViewById(R.id.textview_myslidingtab_title);
		addButton = (Button) findViewById(R.id.button_myslidingtab_add);
		btnListView = (BtnListView) findViewById(R.id.btnview_myslidingtab);
		btnListView.setOnBtnActed(this);

		// The adapter is built only once; with no extras or an unknown type it is set with no
		// tabs, so the pager has no pages.
		if (viewPager.getAdapter() == null) {
			TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());

			if (extras != null) {
				if ("carteam".equals(type)) {
					String[] stringArray = { "我的司机", "我的车辆" };
					btnListView.setBtnString(stringArray);
					titleView.setText("我的车队");
					adapter.addTab(CarTeamDriverFragment.class, null);
					adapter.addTab(CarTeamVehicleFragment.class, null);
				} else if ("addcarteam".equals(type)) {
					String[] stringArray = { "我的司机", "我的车辆" };
					btnListView.setBtnString(stringArray);
					titleView.setText("添加车队");

					adapter.addTab(AddCarTeamDriverFragment.class, null);
					adapter.addTab(AddCarTeamVehicleFragment.class, null);
					addButton.setVisibility(View.GONE);
				}
			}

			viewPager.setAdapter(adapter) ;
		}
		// Hands the starting index to the tab row only; this method does not call setCurrentItem.
		btnListView.setPosition(index);
	}

	public void bindListeners() {
		backLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);

		// Page swipes go to SlidingTabPageChangeListener, which receives this activity.
		viewPager.setOnPageChangeListener(new SlidingTabPageChangeListener(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imagebutton_myslidingtab_back://返回
			finish();
			break;
		case R.id.button_myslidingtab_add://添加车队
			if ("carteam".equals(type)) {// 我的车队中添加车队，跳转至添加车队界面
				Intent intent = new Intent(this, MySlidingTab.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "addcarteam");
				// The current page becomes the new screen's index, so the add screen's tab row
				// starts at that same position.
				bundle.putInt("index", viewPager.getCurrentItem());
				intent.putExtras(bundle);
				this.startActivity(intent);
			} else if ("".equals(type)) {

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myslidingtab);

		extras = this.getIntent().getExtras();
		if (extras != null) {
			type = extras.getString("type");
			index = extras.getInt("index");
		}
		initViews();
		// Runs after initViews because it uses the views that method looks up.
		bindListeners();
	}
}
