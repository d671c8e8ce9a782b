/*
 * Home-screen fragment that shows an advertising carousel and a grid of shortcut tiles, each of
 * which opens another screen. Views are looked up and the pager is first set up empty in
 * onActivityCreated. Ads load asynchronously: getData calls getAdInfo, which sends an HTTP request
 * labelled with a path string, and the result comes back through EventBus to updateServerInfo,
 * which builds AdvInfo items and sets up the pager again. The fragment subscribes to EventBus in
 * onCreateView and unsubscribes in onDestroy, so results are received only between those two
 * calls.
 */
package com.dorvevel.dwuliu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyGoodsList;
import com.dorvevel.dwuliu.activity.add.DeliverGoodsActivity;
import com.dorvevel.dwuliu.activity.add.FocusCarsActivity;
import com.dorvevel.dwuliu.activity.add.FocusGoodsActivity;
import com.dorvevel.dwuliu.activity.add.NearGoodsListActivity;
import com.dorvevel.dwuliu.activity.add.PublishCarsActivity;
import com.dorvevel.dwuliu.activity.friends.CaptureActivity;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.view.AddPopWindow;
import com.dorvevel.dwuliu.widget.RippleView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dwuliu.utils.ScreenUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.zalvilor.viewpager.AdvInfo;
import org.zalvilor.viewpager.AutoScrollViewPager;

public class FragmentMain extends BaseFragment implements OnClickListener{
	String TAG = "FragmentMain";
	AutoScrollViewPager adview;
	private Activity mActivity;
	private RippleView fragmentMyDeliver;
	private ImageView fragmentMyDeliverMy;
	private ImageView fragmentMyDeliverFocus;
	private ImageView fragmentMyCarsMy;
	private ImageView fragmentMyCarsFocus;
	private RippleView fragmentMyCars;
	private ImageView fragmentMySearch;
	private ImageView fragmentMyQrCode;
	
	/**
	 * updateServerInfo appends to this list, and the whole list is handed to the pager each time.
	 */
	List<AdvInfo> listinfo = new ArrayList<AdvInfo>();
	
	/**是否已成功获取广告信息*/
 	public boolean bgetAdinfo = false;
	private RelativeLayout iv_add;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//注册订阅者
		EventBus.getDefault().register(this);
		return inflater.inflate(R.layout.fragment_main, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		Logger.e(TAG, "onActivityCreated");
		// Passing a null list sizes the pager to the screen-based height before any ad data has
		// arrived.
		adview.init(null, getADHeight(), -1);
		
	}
	/**获取页面内容*/
	public void getData(){
		// Once one ad has loaded, later calls send no new request.
		if(!bgetAdinfo){
			getAdInfo();
		}
	}
	private void findViews(){
		// The cast means this fragment must be hosted by MainActivity; any other host throws
		// ClassCastException.
		mActivity = (MainActivity) getActivity();
		// getView is non-null here because onActivityCreated runs after onCreateView has returned
		// the inflated layout.
		adview = ((AutoScrollViewPager) getView().findViewById(R.id.view_pager));//滚动头条
		iv_add = (RelativeLayout) getView().findViewById(R.id.iv_add);
        iv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click and shown anchored to the add button.
                AddPopWindow addPopWindow = new AddPopWindow(mActivity, R.layout.popupwindow_add);
                addPopWindow.showPopupWindow(iv_add);
            }
        });
		fragmentMyDeliver = (RippleView) getView().findViewById(R.id.fragment_my_deliver);
		fragmentMyDeliverMy = (ImageView) getView().findViewById(R.id.fragment_my_deliver_my);
		fragmentMyDeliverFocus = (ImageView) getView().findViewById(R.id.fragment_my_deliver_focus);
		fragmentMyCarsMy = (ImageView) getView().findViewById(R.id.fragment_my_cars_my);
		fragmentMyCarsFocus = (ImageView) getView().findViewById(R.id.fragment_my_cars_focus);
		fragmentMyCars = (RippleView) getView().findViewById(R.id.fragment_my_cars);
		fragmentMySearch = (ImageView) getView().findViewById(R.id.fragment_my_search);
		fragmentMyQrCode = (ImageView) getView().findViewById(R.id.fragment_my_qr_code);
		
		// The eight tiles below share one listener and are told apart by view id in onClick.
		fragmentMyDeliver.setOnClickListener(this);
		fragmentMyDeliverMy.setOnClickListener(this);
		fragmentMyDeliverFocus.setOnClickListener(this);
		fragmentMyCarsMy.setOnClickListener(this);
		fragmentMyCarsFocus.setOnClickListener(this);
		fragmentMyCars.setOnClickListener(this);
		fragmentMySearch.setOnClickListener(this);
		fragmentMyQrCode.setOnClickListener(this);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**请求首页广告轮播图*/
	public void getAdInfo() {
		RequestParams params = new RequestParams();
		Logger.e(TAG, "getAdInfo():"+getActivity());
		// The path string is also the EventBus tag, so it must match the @Subscriber tag on
		// updateServerInfo exactly, or the result never reaches this fragment.
		HttpUtilNew.getInstance().app_advertising_pic(params, MyApplication.getInstance().getApplicationContext(),
				"/openapi2/app_advertising_pic/SlideShowView");
	}

	
	/**
	 * 接收广告轮播图请求的结果，tag与getAdInfo()传入的标识一致。
	 *
	 * @param response
	 */
	@Subscriber(tag = "/openapi2/app_advertising_pic/SlideShowView")
	private void updateServerInfo(Map<String, Object> response) {
		Logger.e(TAG, "updateServerInfo:"+response);
		if (response != null) {
			// Each entry in the data list must hold pic_path, content and pic_url, because
			// toString is called on each value.
			ArrayList<Map<String, Object>> Data = (ArrayList<Map<String, Object>>) response.get("data");
			for (Map<String, Object> map : Data) {
				AdvInfo info = new AdvInfo();
				 String url = map.get("pic_path").toString();
				 String content = map.get("content").toString();
				 String url_tiaozhuan = map.get("pic_url").toString();
				 info.setImagesrc(url);
				 info.setImageurl(url_tiaozhuan);
				 info.setT(content);
				 listinfo.add(info);
				 Logger.e(TAG, "url:"+url+"   content:"+content);
				// This is set only when at least one entry exists, so an empty data list leaves it
				// false and the next getData requests again.
				bgetAdinfo = true;
			}
			adview.init(listinfo, getADHeight() ,-1);
		}
	}
    
	/**根据手机分辨率返回广告条高度*/
    private int getADHeight() {
    	int height = ScreenUtil.getHeight(getActivity());
    	Logger.e(TAG, "getADHeight:"+height);
    	// Fallback for cases no branch matches; a height of exactly 800 matches none of them and
    	// gets 180.
    	int ret = 180;
		if(height == 1280){//分辨率为800*1280
			ret = 360;
		}else if (height > 800 && height < 1280){
			// For example, 854 gives 200, while 960 or 1024 give 380.
			if(height ==854){
				ret = 200;
			}else{
				ret = 380;
			}
		} else if(height == 1920){//分辨率为1080*1920
			ret = 400;
		} else if(height >1920){
			// Anything taller than 1920, such as 2560, gets 750.
			ret = 750;
		}else if(height >1280 && height <1920 ){
			ret = 380;
		} else if(height <800){
			// For example, 480 or 640 give 100.
			ret = 100;
		}
		return ret;
	}
    
	@Override
	public void onClick(View v) {
		// Ids not listed below are ignored.
		switch (v.getId()) {
			// 发货迁徙
			case R.id.fragment_my_deliver://进入我的发货页面
				startActivity(new Intent(mActivity,DeliverGoodsActivity.class));
				break;
			case R.id.fragment_my_deliver_my://进入货物列表页面
				Intent intent = new Intent(mActivity, MyGoodsList.class);
				Bundle bundle = new Bundle();
				// The same list activity serves both goods and cars; the type string here and
				// MyCarList below select the mode, and index 0 is passed in both cases.
				bundle.putString("type", "MyGoodsList");
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.fragment_my_deliver_focus://进入货源（关注）页面
				startActivity(new Intent(mActivity, FocusGoodsActivity.class));
				break;
			
			// 车找货源
			case R.id.fragment_my_cars_my://进入车辆列表页面
				Intent it = new Intent(mActivity, MyGoodsList.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("type", "MyCarList");
				bundle2.putInt("index", 0);
				it.putExtras(bundle2);
				startActivity(it);
				break;
			case R.id.fragment_my_cars_focus://进入车辆最爱页面
				startActivity(new Intent(mActivity, FocusCarsActivity.class));
				break;
			case R.id.fragment_my_cars://进入发布车辆页面
				startActivity(new Intent(mActivity, PublishCarsActivity.class));
				break;
			
			// 全网搜索
			case R.id.fragment_my_search:
				Intent intents = new Intent(mActivity, NearGoodsListActivity.class);
	            Bundle bundles = new Bundle();
	            // Search opens the nearby-goods list with type 8 and empty start and end cities.
	            bundles.putInt("type", 8);
	            bundles.putString("search_begincity", "");
	            bundles.putString("search_endcity", "");
	            intents.putExtras(bundles);
	            startActivity(intents);
				break;
			case R.id.fragment_my_qr_code:
				startActivity(new Intent(mActivity,CaptureActivity.class));
				
				break;
				

		}
	}
	
	@Override
	public void onDestroy() {
		//取消注册订阅者
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
		
}
