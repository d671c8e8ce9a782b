/*
 * Shows four push switches for goods categories, plus rows that open each category's screen. On
 * create it requests the current switch states, and updateFocusList sets each toggle from one
 * returned field, with "0" meaning off. Flipping a toggle sends one request whose open_type names
 * the category and whose action_type is 1 for on and 0 for off. Tapping a row opens the matching
 * screen instead, with a "type" extra for the goods-matching and smart-focus rows. Replies reach
 * the @Subscriber methods through EventBus by matching tag.
 */
package com.dorvevel.dwuliu.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.SpecialFocusActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FocusGoodsActivity extends BaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	//主动/被动的推送
	public static int[] ACTION_TYPE = new int[] {0, 1};	
	//开关类型
	public static int[] OPEN_TYPE = new int[]{1, 2, 3, 4, 5};
	
	//货源匹配
	private RelativeLayout rl_focusgoods_neargoods;
	/**
	 * Toggle of the goods-matching row; it sends open_type 1.
	 */
	private ToggleButton tb_focusgoods_neargoods;
	//对接长期货源
	private RelativeLayout rl_focusgoods_longgoods;
	/**
	 * Toggle of the long-term goods row; it sends open_type 2.
	 */
	private ToggleButton tb_focusgoods_longgoods;
	//敬请稍候 区域配货
	private RelativeLayout rl_focusgoods_areagoods;
	/**
	 * Toggle of the area goods row; it sends open_type 3.
	 */
	private ToggleButton tb_focusgoods_areagoods;
	//置顶固定货源
	private RelativeLayout rl_focusgoods_fixgoods;
	//敬请稍候 智能关注
	private RelativeLayout rl_focusgoods_focus;
	/**
	 * Toggle of the fixed goods row, sending open_type 4; the smart-focus row declared just above
	 * has no toggle.
	 */
	private ToggleButton tb_focusgoods_fixgoods; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus_goods);	
		// Registration comes before initData, because the switch states arrive at updateFocusList
		// through EventBus.
		EventBus.getDefault().register(this);
		initView();
		addListeners();
		initData();
	}

	private void initData() {
		getFocusList();		
	}
	
	
	
	
	
	public void back(View v) {
		finish();
	}
	
	private void initView(){
		rl_focusgoods_neargoods = (RelativeLayout) findViewById(R.id.rl_focusgoods_neargoods);
		tb_focusgoods_neargoods = (ToggleButton) findViewById(R.id.tb_focusgoods_neargoods);
		rl_focusgoods_longgoods = (RelativeLayout) findViewById(R.id.rl_focusgoods_longgoods);
		tb_focusgoods_longgoods = (ToggleButton) findViewById(R.id.tb_focusgoods_longgoods);
		rl_focusgoods_areagoods = (RelativeLayout) findViewById(R.id.rl_focusgoods_areagoods);
		tb_focusgoods_areagoods = (ToggleButton) findViewById(R.id.tb_focusgoods_areagoods);
		rl_focusgoods_fixgoods = (RelativeLayout) findViewById(R.id.rl_focusgoods_fixgoods);
		tb_focusgoods_fixgoods = (ToggleButton) findViewById(R.id.tb_focusgoods_fixgoods);
		rl_focusgoods_focus = (RelativeLayout) findViewById(R.id.rl_focusgoods_focus);
	}
	
	private void addListeners(){
		rl_focusgoods_neargoods.setOnClickListener(this);		
		rl_focusgoods_longgoods.setOnClickListener(this);
		rl_focusgoods_areagoods.setOnClickListener(this);
		rl_focusgoods_fixgoods.setOnClickListener(this);
		
		tb_focusgoods_neargoods.setOnCheckedChangeListener(this);
		tb_focusgoods_longgoods.setOnCheckedChangeListener(this);
		tb_focusgoods_areagoods.setOnCheckedChangeListener(this);
		// These listeners are attached before initData loads the states; see updateFocusList for
		// what that causes.
		tb_focusgoods_fixgoods.setOnCheckedChangeListener(this);
		
		rl_focusgoods_focus.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取关注开关信息
	 */
	private void getFocusList() {
		RequestParams params = new RequestParams();
		HttpUtilNew.getInstance().getFocusList(params, context,
				"/openapi2/get_focus_list/FocusGoodsActivity");
	}
	
	@Subscriber(tag="/openapi2/get_focus_list/FocusGoodsActivity")
	private void updateFocusList(Map<String, Object> maps) {
		String near_switch= String.valueOf(maps.get("near_switch"));			//是否关注同城货源(0为未关注,其他为已关注)
		String longdistance_switch = String.valueOf(maps.get("longdistance_switch"));		//是否关注长期货源(0为未关注,其他为已关注)
		String areaname_switch = String.valueOf(maps.get("areaname_switch"));		//是否关注区域货源(0为未关注,其他为已关注)
		String position_switch = String.valueOf(maps.get("position_switch"));		//是否关注固定货源(0为未关注,其他为已关注)
				
		// setChecked notifies the OnCheckedChangeListener whenever the state actually changes, so
		// applying a loaded value that differs from the current one also runs onCheckedChanged and
		// sends a set request for that category.
		setToggleButton(near_switch, tb_focusgoods_neargoods);
		setToggleButton(longdistance_switch, tb_focusgoods_longgoods);
		setToggleButton(areaname_switch, tb_focusgoods_areagoods);
		setToggleButton(position_switch, tb_focusgoods_fixgoods);				
	}
	
	/**
	 * 为切换按钮赋值
	 */
	private void setToggleButton(String switchs,ToggleButton toggleButton){
		// Only the exact string "0" turns a toggle off; any other value, including "null" from a
		// missing key, turns it on.
		if("0".equals(switchs)){
			toggleButton.setChecked(false);
		}else{
			toggleButton.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_focusgoods_neargoods:  	//货源匹配						
			Intent nearGoods = new Intent(this, NearGoodsListActivity.class);
			Bundle nearBundle = new Bundle();
			// Type 7 is passed to NearGoodsListActivity here, while FixedGoodsListActivity opens
			// the same screen with type 4.
			nearBundle.putInt("type", 7);
			nearGoods.putExtras(nearBundle);
			startActivity(nearGoods);
			break;
		case R.id.rl_focusgoods_longgoods:		//长期货源
			startActivity(new Intent(this, LongGoodsActivity.class));
			break;
		case R.id.rl_focusgoods_areagoods:		//区域配货
			startActivity(new Intent(this, AreaGoodsActivity.class));
			break;
		case R.id.rl_focusgoods_fixgoods: //固定货源
			startActivity(new Intent(this, FixedGoodsListActivity.class));
			break;	
		case R.id.rl_focusgoods_focus:		//智能关注
			Intent it = new Intent(this, SpecialFocusActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 6);
			it.putExtras(bundle);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
	             boolean isChecked) {
			// Each toggle maps to a fixed OPEN_TYPE index (near 0, long 1, area 2, fixed 3), so
			// open_type is the index plus one. Example: turning off the fixed goods toggle sends
			// open_type 4 with action_type 0.
			if (buttonView.getId() == R.id.tb_focusgoods_neargoods){
				if(isChecked){
					getBillCustmoOpenSet(OPEN_TYPE[0], ACTION_TYPE[1]);
				}else{
					getBillCustmoOpenSet(OPEN_TYPE[0], ACTION_TYPE[0]);
				}
		} else if(buttonView.getId() == R.id.tb_focusgoods_longgoods){
			if(isChecked){
				getBillCustmoOpenSet(OPEN_TYPE[1], ACTION_TYPE[1]);
			}else{
				getBillCustmoOpenSet(OPEN_TYPE[1], ACTION_TYPE[0]);
			}
		} else if(buttonView.getId() == R.id.tb_focusgoods_areagoods){
			if(isChecked){
				getBillCustmoOpenSet(OPEN_TYPE[2], ACTION_TYPE[1]);
			}else{
				getBillCustmoOpenSet(OPEN_TYPE[2], ACTION_TYPE[0]);
			}
		} else if(buttonView.getId() == R.id.tb_focusgoods_fixgoods){
			if(isChecked){
				getBillCustmoOpenSet(OPEN_TYPE[3], ACTION_TYPE[1]);
			}else{
				getBillCustmoOpenSet(OPEN_TYPE[3], ACTION_TYPE[0]);
			}
		}
	}
	
	/** 
	 * 
	 * @Title: getBillCustmoOpenSet 
	 * 
	 * @Description: 关联开关设置,开启或关闭推送请求
	 * @param openType
	 * @param actionType    void
	 */
	private void getBillCustmoOpenSet(int openType, int actionType){
		RequestParams param = new RequestParams();
		param.put("open_type", openType);
		param.put("action_type", actionType);
		// The reply goes to updatefocusCars, which does nothing with it, so the toggle keeps the
		// user's choice whatever the server answers.
		HttpUtilNew.getInstance().billCustmoOpenSet(param, context,
				"/openapi2/bill_custmo_open_set/FocusGoodsActivity");
	}
	
	@Subscriber(tag="/openapi2/bill_custmo_open_set/FocusGoodsActivity")
	private void updatefocusCars(Map<String, Object> maps) {
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops later replies from reaching this finished
		// screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
