/*
 * Lets the user pick a province, then a city, then a district from a grid, building up a City
 * value and returning it as a dot-joined string. Lists are requested from SelectCityManager, which
 * is given the Handler hand, and hand puts each list into the grid by its what code (1 province, 2
 * city, 3 district). current records which level the grid shows. Item clicks move it forward and
 * request the next level; the cancel image moves it back and reloads the level above, with
 * isBackFlag telling hand to restore the earlier choice. The confirm button checks city against
 * selectFlag before setting the result and finishing.
 */
package com.dorvevel.dwuliu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.MyChooseAreaAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.City;
import com.dorvevel.dwuliu.bean.MyRegion;
import com.dorvevel.dwuliu.db.SelectCityManager;
import com.dorvevel.dwuliu.utils.StringUtil;

import java.util.ArrayList;

/**
 * 选择地区界面（全国省市区三级联动）
 * 
 */
public class ChooseAreaActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Level codes compared against current; the grid starts at the province level because current
	 * and last start at 11.
	 */
	private static int PROVINCE = 11, CITY = 12, DISTRICT = 13;
	/** 取消按钮 */
	private ImageView cancel_img;
	/** 选择区（点击显示地区名字） */
	private TextView choose_area_tv;
	/** 选择区地址 确定按钮 */
	private Button choose_ok_btn;
	/** 省市区选择 显示列表 */
	private GridView gridview;
	/** Gridview Adapter */
	private MyChooseAreaAdapter mAdapter;
	/** 当前区级别 */
	private int last = 11, current = 11;
	/** 保存当前数据列表的集合 */
	private ArrayList<MyRegion> datalist = new ArrayList<MyRegion>();
	/**
	 * Last list received by hand; grid click positions index into it, so it must hold the same
	 * entries, in the same order, as datalist.
	 */
	private ArrayList<MyRegion> tempregions = new ArrayList<MyRegion>();
	/** 数据库操作工具类 */
	private SelectCityManager util;

	/**
	 * Selection built up click by click; choosing a higher level blanks the lower-level names and
	 * codes, and regionId is set to the id of the level chosen last.
	 */
	private City city;
	/** 选择地址： 1 代表只到省 2 代表到市 3代表到区 */
	private int selectFlag = 1;
	/** 判定是否是返回 键 引起的区域变化，默认不是 */
	private boolean isBackFlag = false;
	/** 保留当前id 、name 列表 中被点击的项目的位置 */
	private int provicePosition = 0;
	/**
	 * Grid positions of the last clicked province and city; after a back press hand uses them to
	 * highlight and refill that entry from the reloaded list, so they assume the reloaded list has
	 * the same order.
	 */
	private int cityPosition = 0;
	/** 保存当前市区信息 */
	private String proviceName, cityName;
	/** 保存当前城市的id 点击区域时，上一页按钮会回到城市界面 */
	private String cityID;

	/**
	 * Order matters: initViews must set gridview before setAdapter uses it, and util must exist
	 * before setAdapter calls initProvince; hand is a field initializer, so it is already set when
	 * util is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_area_dialog);
		util = new SelectCityManager(this, hand);
		city = new City();
		initViews();
		setAdapter();
		addListener();
	}
	/**
	 * Keeps an existing adapter if there is one, then asks for the province list; the grid stays
	 * empty until hand receives it.
	 */
	private void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyChooseAreaAdapter(this, datalist);
		}
		gridview.setAdapter(mAdapter);
		util.initProvince();
	}

	private void addListener() {
		cancel_img.setOnClickListener(this);
		choose_ok_btn.setOnClickListener(this);
		gridview.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 数据库返回数据监听，根据标志位what刷新界面
	 */
	Handler hand = new Handler() {
		// Each case copies msg.obj into datalist and notifies the adapter; datalist is cleared and
		// refilled rather than reassigned, so the list instance given to the adapter's constructor
		// stays the one in use.
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 省列表
				datalist.clear();
				tempregions = (ArrayList<MyRegion>) msg.obj;
				System.out.println("regions" + tempregions.size());
				datalist.addAll((ArrayList<MyRegion>) msg.obj);
				// Back from the city level: puts the earlier province back as the deepest choice,
				// blanks city and district, and highlights it again.
				if (isBackFlag) {
					city.setProvince(tempregions.get(provicePosition).getName());
					city.setCity("");
					city.setDistrict("");
					city.setRegionId(tempregions.get(provicePosition).getId());
					city.setProvinceCode(tempregions.get(provicePosition)
							.getId());
					city.setCityCode("");
					city.setDistrictCode("");
					choose_area_tv.setText("全国");
					mAdapter.setSeclection(provicePosition);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 2: // 城市列表
				System.out.println("城市列表what======" + msg.what);
				datalist.clear();
				tempregions = (ArrayList<MyRegion>) msg.obj;
				datalist.addAll((ArrayList<MyRegion>) msg.obj);
				// A fresh city list starts with no highlight unless a back press reselects
				// cityPosition below.
				mAdapter.setSeclection(-1);
				// Back from the district level: the province is kept and the city at cityPosition
				// becomes the deepest choice again.
				if (isBackFlag) {
					city.setCity(tempregions.get(cityPosition).getName());
					city.setDistrict("");
					city.setRegionId(tempregions.get(cityPosition).getId());
					city.setCityCode(tempregions.get(cityPosition).getId());
					city.setDistrictCode("");
					choose_area_tv.setText(proviceName);
					mAdapter.setSeclection(cityPosition);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 3: // 区列表
				System.out.println("区/县列表what======" + msg.what);
				datalist.clear();
				tempregions = (ArrayList<MyRegion>) msg.obj;
				datalist.addAll((ArrayList<MyRegion>) msg.obj);
				mAdapter.setSeclection(-1);
				mAdapter.notifyDataSetChanged();
				if (isBackFlag) {
					choose_area_tv.setText(cityName);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Each click records the choice at the shown level; at the province and city levels it also
	 * asks util for the next list and moves current forward. tempregions must be the list for the
	 * current level when the click happens.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			isBackFlag = false;
			if (current == PROVINCE) { // 省级
				provicePosition = position;
				mAdapter.setSeclection(position);
				mAdapter.notifyDataSetChanged();

				String newProvince = tempregions.get(position).getName();
				if (!newProvince.equals(city.getProvince())) {
					// 第一次的时候也会执行并清空
					city.setProvince(newProvince);
					city.setCity("");
					city.setDistrict("");
					city.setRegionId(tempregions.get(position).getId());
					city.setProvinceCode(tempregions.get(position).getId());
					city.setCityCode("");
					city.setDistrictCode("");
					choose_area_tv.setText(tempregions.get(position).getName());
					proviceName = tempregions.get(position).getName();
				}
				current = CITY;

				// cityID keeps the province id the city list was loaded for, so the cancel image
				// can reload the same cities from the district level.
				cityID = city.getRegionId();
				util.initCities(city.getRegionId());
			} else if (current == CITY) {// 城市级
			// 保存点击的位置 以便在监听数据方法做出相应处理
				cityPosition = position;
				mAdapter.setSeclection(position);
				mAdapter.notifyDataSetChanged();
				String newCity = tempregions.get(position).getName();
				if (!newCity.equals(city.getCity())) {
					city.setCity(newCity);
					city.setDistrict("");
					city.setRegionId(tempregions.get(position).getId());
					city.setCityCode(tempregions.get(position).getId());
					city.setDistrictCode("");
					choose_area_tv.setText(tempregions.get(position).getName());
					cityName = tempregions.get(position).getName();
				}
				// Requested even when the same city is clicked again, so the grid still moves on
				// to districts.
				util.initDistricts(city.getCityCode());
				current = DISTRICT;
			} else if (current == DISTRICT) { // 区县
				mAdapter.setSeclection(position);
				mAdapter.notifyDataSetChanged();
				current = DISTRICT;
				city.setDistrictCode(tempregions.get(position).getId());
				city.setRegionId(tempregions.get(position).getId());
				city.setDistrict(tempregions.get(position).getName());
				choose_area_tv.setText(tempregions.get(position).getName());
			}
			last = current;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		cancel_img = (ImageView) findViewById(R.id.cancel_img);
		choose_area_tv = (TextView) findViewById(R.id.choose_area_tv);
		choose_ok_btn = (Button) findViewById(R.id.choose_ok_btn);
		gridview = (GridView) findViewById(R.id.gridview);
		selectFlag = this.getIntent().getExtras().getInt("select_flag");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_img:
			// Back one level: at PROVINCE this closes without setting a result; otherwise it
			// lowers current and reloads the parent list, and hand restores the earlier choice
			// because isBackFlag is set.
			isBackFlag = true;
			if (current == PROVINCE) {
				myFinish();
			} else if (current == CITY) {
				current = PROVINCE;// 改变选择标志
				util.initProvince();
			} else if (current == DISTRICT) {
				current = CITY;
				util.initCities(cityID);
			}
			break;
		case R.id.choose_ok_btn:
			isBackFlag = false;
			Intent in = new Intent();
			// selectFlag 3 needs only a non-blank region id, so a province alone passes; the names
			// present are joined with dots, e.g. province P and city C with no district give
			// "P.C".
			if (selectFlag == 3) {
				if (StringUtil.isBlank(city.getRegionId())) {
					Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
				} else {
					String value;
					if (StringUtil.isBlank(city.getDistrict())) {
						if (StringUtil.isBlank(city.getCity())) {
							value = city.getProvince();
						} else {
							value = city.getProvince() + "."
									+ city.getCity();
						}
					} else {
						value = city.getProvince() + "."
								+ city.getCity() + "."
								+ city.getDistrict();
					}
					in.putExtra("result", value);
					this.setResult(RESULT_OK, in);
					myFinish();
				}
			} else if (selectFlag == 1) {
				if (StringUtil.isBlank(city.getProvince())) {
					Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
				} else {
					String value;
					if (StringUtil.isBlank(city.getCity())) {
						value = city.getProvince();
					} else if (StringUtil.isBlank(city.getDistrict())) {
						value = city.getProvince() + "."
								+ city.getCity();
					} else {
						value = city.getProvince() + "."
								+ city.getCity() + "."
								+ city.getDistrict();
					}
					in.putExtra("result", value);
					this.setResult(RESULT_OK, in);
					myFinish();
				}
			} else {
				if (StringUtil.isBlank(city.getCity())) {
					Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
				} else {
					String value;
					if (StringUtil.isBlank(city.getDistrict())) {
						value = city.getProvince() + "."
								+ city.getCity();
					} else {
						value = city.getProvince() + "."
								+ city.getCity() + "."
								+ city.getDistrict();
					}
					in.putExtra("result", value);
					this.setResult(RESULT_OK, in);
					myFinish();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭Activity 回收资源
	 */
	private void myFinish() {
		util = null;
		finish();
	}
}
