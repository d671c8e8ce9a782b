/*
 * A menu screen whose tiles each start another activity, plus one tile that closes this screen.
 * findViews looks up the views and addListeners gives every tile this activity as its single click
 * listener, so onClick routes by view id. findViews must run before addListeners, or the listener
 * calls would hit null fields. Several tiles open the same target and differ only in the extras
 * they pass.
 */
package com.dorvevel.dwuliu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.add.DeliverGoodsActivity;
import com.dorvevel.dwuliu.activity.add.FocusCarsActivity;
import com.dorvevel.dwuliu.activity.add.FocusGoodsActivity;
import com.dorvevel.dwuliu.activity.add.NearGoodsListActivity;
import com.dorvevel.dwuliu.activity.add.PublishCarsActivity;
import com.dorvevel.dwuliu.activity.friends.CaptureActivity;
import com.dorvevel.dwuliu.base.BaseActivity;

/**
 * 更多活动,包含扫码，发布货源，我发布的货源，发布车源 。。。。 
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener 
{
	private LinearLayout llMoreGoods;
	private LinearLayout llMoreCars;
	private LinearLayout llMoreMygoods;
	private LinearLayout llMorePublishGoods;
	private LinearLayout llMoreFocusGoods;
	private LinearLayout llMoreMycars;
	// 退出按钮
	private RelativeLayout rlMoreExit;
	//扫码按钮
	private LinearLayout llMoreScanCode;
	//搜索货源
	private LinearLayout ll_more_search_goods;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		findViews();
		addListeners();
	}
	
	private void addListeners() 
	{
		llMoreGoods.setOnClickListener(this);
		llMoreCars.setOnClickListener(this);
		llMoreMygoods.setOnClickListener(this);
		llMorePublishGoods.setOnClickListener(this);
		llMoreFocusGoods.setOnClickListener(this);
		llMoreMycars.setOnClickListener(this);
		rlMoreExit.setOnClickListener(this);
		llMoreScanCode.setOnClickListener(this);
		ll_more_search_goods.setOnClickListener(this);
	}

	private void findViews()
	{
		llMoreGoods = (LinearLayout) findViewById(R.id.ll_more_goods);
		llMoreCars = (LinearLayout) findViewById(R.id.ll_more_cars);
		llMoreMygoods = (LinearLayout) findViewById(R.id.ll_more_mygoods);
		// This field is bound to the ll_more_publish_cars view, so its clicks reach the
		// PublishCarsActivity case in onClick.
		llMorePublishGoods = (LinearLayout) findViewById(R.id.ll_more_publish_cars);
		llMoreFocusGoods = (LinearLayout) findViewById(R.id.ll_more_focus_goods);
		llMoreMycars = (LinearLayout) findViewById(R.id.ll_more_mycars);
		rlMoreExit = (RelativeLayout) findViewById(R.id.rl_more_exit);
		llMoreScanCode=(LinearLayout) findViewById(R.id.ll_more_scancode);
		ll_more_search_goods=(LinearLayout) findViewById(R.id.ll_more_search_goods);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Every tile shares this listener, so the view id is the only way to tell them apart. An
		// id with no case falls to default and does nothing.
		switch (v.getId()) 
		{
		case R.id.ll_more_goods:
			Intent intent1 = new Intent(MoreActivity.this,
					DeliverGoodsActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_more_cars:
			startActivity(new Intent(MoreActivity.this,FocusCarsActivity.class));
			break;
		case R.id.ll_more_mygoods:	
			// MyGoodsList also serves the ll_more_mycars case. Only the "type" extra differs
			// ("MyGoodsList" here, "MyCarList" there), and both pass index 0.
			Intent intent2 = new Intent(MoreActivity.this,MyGoodsList.class);
			Bundle bundle =new Bundle();
			bundle.putString("type", "MyGoodsList");
			bundle.putInt("index",0);
			intent2.putExtras(bundle);
			startActivity(intent2);
			
			break;
		case R.id.ll_more_publish_cars :
			Intent intent3 = new Intent(MoreActivity.this,PublishCarsActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll_more_focus_goods:
			startActivity(new Intent(MoreActivity.this,FocusGoodsActivity.class));
			break;
		case R.id.ll_more_mycars:
			Intent intent = new Intent(MoreActivity.this,MyGoodsList.class);
			Bundle b =new Bundle();
			b.putString("type", "MyCarList");

			b.putInt("index",0);
			intent.putExtras(b);
			startActivity(intent);
			break;
			
		case R.id.ll_more_scancode:
			startActivity(new Intent(MoreActivity.this,CaptureActivity.class));
			break;
		case R.id.ll_more_search_goods:
			// Here "type" is put as an int, unlike the string "type" sent to MyGoodsList, so the
			// receiver must read it with the int getter.
			Intent intent4 = new Intent(MoreActivity.this,NearGoodsListActivity.class);
			Bundle bb =new Bundle();
			bb.putInt("type", 8);
			bb.putString("search_begincity", "");
			bb.putString("search_endcity", "");
			
			intent4.putExtras(bb);
			startActivity(intent4);
			
			break;
		case R.id.rl_more_exit:
			// finish() ends only this menu screen.
			finish();
			break;
		default:
			break;
		}
		
	}
	

}
