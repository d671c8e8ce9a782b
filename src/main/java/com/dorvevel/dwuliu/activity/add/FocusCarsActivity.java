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

/**
 * 关注车源（FragmentMain、MoreActivity 的“车源”入口），与关注货源 FocusGoodsActivity 成对：
 * 附近车源、长途车源（带推送开关，开关类型 FocusGoodsActivity.OPEN_TYPE[4]）、智能关注。
 */
public class FocusCarsActivity extends BaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	//附近车源
	private RelativeLayout rl_focuscars_nearcars;
	//长途车源
	private RelativeLayout rl_focuscars_longcars;
	private ToggleButton tb_focuscars_longcars;
	//智能关注
	private RelativeLayout rl_focuscars_focus;
	/** 开关状态由服务器写入时不再提交 */
	private boolean settingFromServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus_cars);
		EventBus.getDefault().register(this);
		initView();
		addListeners();
		getFocusList();
	}

	public void back(View v) {
		finish();
	}

	private void initView() {
		rl_focuscars_nearcars = (RelativeLayout) findViewById(R.id.rl_focuscars_nearcars);
		rl_focuscars_longcars = (RelativeLayout) findViewById(R.id.rl_focuscars_longcars);
		tb_focuscars_longcars = (ToggleButton) findViewById(R.id.tb_focuscars_longcars);
		rl_focuscars_focus = (RelativeLayout) findViewById(R.id.rl_focuscars_focus);
	}

	private void addListeners() {
		rl_focuscars_nearcars.setOnClickListener(this);
		rl_focuscars_longcars.setOnClickListener(this);
		rl_focuscars_focus.setOnClickListener(this);
		tb_focuscars_longcars.setOnCheckedChangeListener(this);
	}

	/**
	 * 获取关注开关信息
	 */
	private void getFocusList() {
		RequestParams params = new RequestParams();
		HttpUtilNew.getInstance().getFocusList(params, context, "/openapi2/get_focus_list/FocusCarsActivity");
	}

	@Subscriber(tag = "/openapi2/get_focus_list/FocusCarsActivity")
	private void updateFocusList(Map<String, Object> maps) {
		//是否关注长途车源(0为未关注,其他为已关注)
		String longdistance_switch = String.valueOf(maps.get("vehicle_longdistance_switch"));
		settingFromServer = true;
		tb_focuscars_longcars.setChecked(!"0".equals(longdistance_switch));
		settingFromServer = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_focuscars_nearcars: //附近车源
			Intent nearCars = new Intent(this, NearCarsListActivity.class);
			Bundle nearBundle = new Bundle();
			// NearCarsListActivity 的 type 5：按当前位置找附近的车
			nearBundle.putInt("type", 5);
			nearCars.putExtras(nearBundle);
			startActivity(nearCars);
			break;
		case R.id.rl_focuscars_longcars: //长途车源
			startActivity(new Intent(this, LongCarsActivity.class));
			break;
		case R.id.rl_focuscars_focus: //智能关注：关注的人，点开看他的车源（NearCarsListActivity 的 type 4）
			Intent it = new Intent(this, SpecialFocusActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 4);
			it.putExtras(bundle);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.tb_focuscars_longcars && !settingFromServer) {
			RequestParams param = new RequestParams();
			param.put("open_type", FocusGoodsActivity.OPEN_TYPE[4]);
			param.put("action_type", isChecked ? FocusGoodsActivity.ACTION_TYPE[1] : FocusGoodsActivity.ACTION_TYPE[0]);
			HttpUtilNew.getInstance().billCustmoOpenSet(param, context, "/openapi2/bill_custmo_open_set/FocusCarsActivity");
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
