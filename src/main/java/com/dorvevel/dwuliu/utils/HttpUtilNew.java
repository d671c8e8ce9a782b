/*
 * Sends JSON POST requests to the app's server through one static AsyncHttpClient and hands the
 * parsed replies to screens over EventBus. Each endpoint method passes a server path and an
 * EventBus tag to getServerInfo. getServerInfo checks the network, shows the shared loading dialog
 * and calls post, which adds session, user, device and version fields and chooses the base URL
 * with getURL. The reply text is turned into a Map by the converter and routed by its "resid"
 * value: to the caller's tag, to the tag plus FAILURESUBSCRIBER, to a toast only, or to the login
 * screen. The client, the singleton and the loading dialog are shared by all calls.
 */
package com.dorvevel.dwuliu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.LoginActivity;
import com.dorvevel.dwuliu.comm.Constant;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.DeviceUtil;
import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;

/**
 * 完善异步网络访问的封装
 *
 */
public class HttpUtilNew {

	/**
	 * Suffix added to a request's tag to form the EventBus tag used when the server answers with a
	 * resid other than "0", "-1" or "-404". A screen that wants those replies must subscribe to
	 * its tag with this suffix appended.
	 */
	public static final String FAILURESUBSCRIBER = "failure_subscriber";
	
	/**
	 * Log tag used only when post writes the request URL.
	 */
	private static String TAG = "HttpUtil";
	//单例
	private static HttpUtilNew httpUtilNew;
	
	/**
	 * One client serves every instance and every request. Its timeouts are set once here and set
	 * again inside each post call.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(); 

	static {
        // 10*1000 milliseconds gives a 10-second limit for the response and for the connection.
        client.setTimeout(10*1000);
        client.setConnectTimeout(10*1000);
    }
	
    /**
     * Turns raw reply text into a Map inside parseResponse. It is assigned in the constructor, so
     * every instance has a JSON converter, including ones built with new instead of getInstance.
     */
    protected MessageConverter converter;  
  
    /**
     * The constructor is public, so getInstance is not the only way to get an instance.
     */
    public HttpUtilNew() {  
        converter = new JsonMessageConverter();  
    }  
	
    /**
     * 获取实际url
     * @param url
     * @return
     */
    public static String getURL(Context con,String url){
		// The match is a substring search anywhere in the path. For example,
		// "/openapi2/pay_order/" gets Constant.getPayUrl() as its base, while
		// "/openapi2/getuserinfo/" falls through to Constant.getUrl(). The con parameter is not
		// read.
		if(url.contains("pay_")||url.contains("insur")){
			return Constant.getPayUrl() + url;
		}
		else{
			return Constant.getUrl() + url;
		}
	}
    
    /**
     * 获取单例
     * @return
     */
    public static HttpUtilNew getInstance(){
		// The instance is created on the first call and returned on every later call.
		if(httpUtilNew == null){
			httpUtilNew = new HttpUtilNew();
		}
		return httpUtilNew;
	}
	
    /**
     * Each wrapper of this form posts to one fixed "/openapi2/" path. It uses the caller's tag
     * unchanged as the EventBus tag for success, and it passes true so that resid "-1" messages
     * are shown.
     */
    public void getUserInfo(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getuserinfo/", tag,true);
	}
    public void friendsRemarkUpdate(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/friendsremarkupdate/", tag,true);
	}
    public void focusSet(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/focusset/", tag,true);
	}
    public void getRadarUserList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getradaruserlist/", tag,true);
	}
    public void searchUserList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/searchuserlist/", tag,true);
	}
    public void complaint(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/complaint/", tag,true);
	}
    public void getBlackList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getblacklist/", tag,true);
	}
    public void getGoodsList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getgoodslist/", tag,true);
	}
    public void getCarsList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getcarslist/", tag,true);
	}
    public void addGoodsList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/addgoodslist/", tag,true);
	}
    /**
     * The bill_custmo and car_custmo paths contain neither "pay_" nor "insur", so getURL sends
     * them to the normal base URL.
     */
    public void billCustmoOpenSet(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_open_set/", tag,true);
	}
    public void getFocusList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/get_focus_list/", tag,true);
	}
    public void addCarsList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/addcarslist/", tag,true);
	}
    public void billCustmoBillerList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_biller_list/", tag,true);
	}
    public void billCustmoLineList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_line_list/", tag,true);
	}
    public void billCustmoLineAdd(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_line_add/", tag,true);
	}
    public void billCustmoLineDelete(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_line_delete/", tag,true);
	}
    
    public void carCustmoLineList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/car_custmo_line_list/", tag,true);
	}
    public void carCustmoLineAdd(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/car_custmo_line_add/", tag,true);
	}
    public void carCustmoLineDelete(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/car_custmo_line_delete/", tag,true);
	}    
    public void billCustmoCityAdd(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_city_add/", tag,true);
	}
    public void billCustmoCityList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_city_list/", tag,true);
	}
    public void billCustmoCityDelete(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_city_delete/", tag,true);
	}  
	public void getGoodsDetail(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getgoodsdetail/", tag,true);
	}  
	public void billCustmoPositionList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_position_list/", tag,true);
	}
	public void billCustmoPositionAdd(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_position_add/", tag,true);
	}
	public void billCustmoPositionDelete(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_custmo_position_delete/", tag,true);
	}
	public void getUploadAddressNum(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/get_upload_address_num/", tag,true);
	}
	public void reserveVehicleBill(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/reserve_vehicle_bill/", tag,true);
	}
	
	public void singlebillDisUserMobile(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/singlebill_dis_user_mobile/", tag,true);
	}
	public void message_broadcast(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/message_broadcast/", tag,true);
	}
	public void get_user_lng_lat(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/get_user_lng_lat/", tag,true);
	}
	
	public void bill_assessment_list(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_assessment_list/", tag,true);
	}
	public void repeat_bill(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/repeat_bill/", tag,true);
	}
	public void get_group_usersinfo(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/get_group_usersinfo/", tag,true);
	}
	public void bill_assessment(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_assessment/", tag,true);
	}
	public void setFriendsPostsitonGet(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/set_friends_postsiton_get/", tag,true);
	}
	public void search_group_list(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/search_group_list/", tag,true);
	}
	public void add_public_focus(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/add_public_focus/", tag,true);
	}
	public void car_comment_list(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/car_comment_list/", tag,true);
	}
	public void car_comment_add(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/car_comment_add/", tag,true);
	}
	public void carPraiseList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/car_praise_list/", tag,true);
	}
	public void carPraiseSet(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/car_praise_set/", tag,true);
	}
	public void verify_bill(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/verify_bill/", tag,true);
	}
	
	public void bill_dynamic(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_dynamic/", tag,true);
	}
	
	public void getcomplaintinfo(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getcomplaintinfo/", tag,true);
	}
	
	public void getcomplaintlist(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getcomplaintlist/", tag,true);
	}
	public void fpassword(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/fpassword/", tag,true);
	}
	public void bill_comment_list(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_comment_list/", tag,true);
	}
	public void billCommentAdd(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_comment_add/", tag,true);
	}
	public void billPraiseList(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_praise_list/", tag,true);
	}
	public void bill_praise_set(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_praise_set/", tag,true);
	}
	public void feedback(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/feedback/", tag,true);
	}
	public void vehicle_cancel(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/vehicle_cancel/", tag,true);
	}
	/**
	 * getCarsDetail sends to the same path with the same behaviour.
	 */
	public void getcarsdetail(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getcarsdetail/", tag,true);
	}
	public void dealToCar(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/dealtocar/", tag,true);
	}
	public void updateUserInfo(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/updateuserinfo/", tag,true);
	}
	public void startShiping(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/startshiping/", tag,true);
	}
	public void billCancel(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_cancel/", tag,true);
	}
	public void getCarsDetail(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getcarsdetail/", tag,true);
	}
	public void getAppver(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/getappver/", tag,true);
	}
	/**
	 * bill_praise_set sends to this same path and behaves the same way.
	 */
	public void billPraiseSet(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/bill_praise_set/", tag,true);
	}
	/**
	 * 理赔接口
	 * @param params
	 * @param context
	 * @param tag
	 */
	public void insure(RequestParams params,Context context,String interfaceStr,String tag){
	    // The caller supplies the path, and the EventBus tag becomes path plus tag. For example,
	    // interfaceStr "/openapi2/insur_a/" with tag "X" means subscribers must listen on
	    // "/openapi2/insur_a/X". A path containing "insur" is sent to the pay base URL.
	    getServerInfo(params, context, interfaceStr, interfaceStr+tag, true);
	}
	/**
	 * 角色切换
	 * @param params
	 * @param context
	 * @param tag
	 */
	public void setRole(RequestParams params,Context context,String tag){
		// Fixed path with no "pay_" or "insur", so it uses the normal base URL.
		getServerInfo(params, context, "/openapi2/setrole/", tag,true);
	}
	/**
	 * 支付
	 * @param params
	 * @param context
	 * @param tag
	 */
	public void pay(RequestParams params,Context context,String interfaceStr,String tag){
	    // Like insure, the tag is interfaceStr+tag. The base URL depends on whether interfaceStr
	    // contains "pay_" or "insur", not on which method was called.
	    getServerInfo(params, context, interfaceStr, interfaceStr+tag, true);
	}
	/**
	 * 通用接口
	 * @param params
	 * @param context
	 * @param tag
	 */
	public void commonInterface(RequestParams params, Context context, String interfaceStr, String tag){
	    // Generic entry point for any path. It follows the same tag concatenation as pay and
	    // insure, so subscribers must use the path plus the tag.
	    getServerInfo(params, context, interfaceStr, interfaceStr+tag, true);
	}
	
	/**
	 * Plain wrapper like the ones above, with a fixed path and the caller's tag.
	 */
	public void app_welcome_pic(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/app_welcome_pic/", tag,true);
	}
	public void app_advertising_pic(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/app_advertising_pic/", tag,true);
	}
	
	/**
	 * Same pattern as the other wrappers, for the dynamic_list path.
	 */
	public void dynamic_list(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/dynamic_list/", tag,true);
	}
	public void dynamic_delete(RequestParams params,Context context,String tag){
		getServerInfo(params, context, "/openapi2/dynamic_delete/", tag,true);
	}
	
    /**
     * The flow is: network check, then the loading dialog, then post, then the parsed reply is
     * routed by resid. The only thing isShowFailureTip changes is whether a non-blank resid "-1"
     * message is shown as a toast.
     */
    public void getServerInfo(RequestParams params,final Context context,String strUrl,final String tag,final boolean isShowFailureTip) {
       
    	//网络未连接，提示后中断
		if(!NetWorkTool.isNetworkAvailable(context)){
			// With no network, no dialog is shown, no request is sent and no EventBus event is
			// posted, so subscribers receive nothing for this call.
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			return;
		}
		//显示loading框
		DialogLoading.getInstance().showLoading(context);
		// Every reply body passes through parseResponse below before onSuccess or onFailure
		// receives the Map.
		post(context, strUrl, params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
			
			// Transport or HTTP failure path.
			@Override
			public void onFailure( int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, Map<String, Object> errorResponse) {
				// The dialog is dismissed and a fixed toast is shown whatever isShowFailureTip
				// says. Nothing is posted to either EventBus tag.
				DialogLoading.getInstance().dimissLoading();
				ToastUtil.showMessage(context, R.string.connect_failure);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					Map<String, Object> response) {
				DialogLoading.getInstance().dimissLoading();
				// A null Map from the converter skips all routing and only shows the
				// data_exception toast.
				if ( response != null ) {
					// Routing expects both "resid" and "resmsg" keys in the reply, and compares
					// resid by its string form.
					if(response.get("resid").toString().equals("-1")){
					    
						// For "-1", the toast appears only when isShowFailureTip is true and
						// resmsg is not blank. No EventBus event is posted in either case.
						if(isShowFailureTip && !StringUtil.isBlank(response.get("resmsg").toString()))
							ToastUtil.showMessage(context, response.get("resmsg").toString());
					}
					else if(response.get("resid").toString().equals("-404")){
						// For "-404", the server message is shown, then the login screen is opened
						// and the calling screen is finished.
						ToastUtil.showMessage(context, response.get("resmsg").toString());
						// The cast below requires the context passed to getServerInfo to be an
						// Activity.
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						((Activity) context).finish();
					}
					else if(response.get("resid").toString().equals("0")){
						// Success posts the whole reply Map, not just its data fields, to
						// subscribers of the caller's tag.
						EventBus.getDefault().post(response, tag);
					}
					else{
						// Any other resid always shows resmsg, whatever isShowFailureTip says. For
						// example, tag "userinfo" produces the failure tag
						// "userinfofailure_subscriber".
						ToastUtil.showMessage(context, response.get("resmsg").toString());
						String currentTag = tag + FAILURESUBSCRIBER;
						EventBus.getDefault().post(response, currentTag);
					}
				} else {
					// Reached only when the converter returned null.
					ToastUtil.showMessage(context, R.string.data_exception);
				}
			}
			@Override
			protected Map<String, Object> parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Runs for both success and failure bodies. The result arrives as response in
				// onSuccess or as errorResponse in onFailure.
				return converter.convertStringToMap(rawJsonData); 
			}
		});
	
	}
    
    /**
     * Adds the common fields to the caller's params and sends them asynchronously. The handler's
     * callbacks arrive later.
     */
    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler res)   
    {   
         
    	// Resets the same 10-second limits on the shared client before each request.
    	client.setTimeout(10*1000);
        client.setConnectTimeout(10*1000);
    	// The caller's RequestParams object is changed in place. A value the caller set under any
    	// of these keys is replaced.
    	params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
        params.put("userid", SharedPreferencesUtil.readUserid(context));
        params.put("imeino",DeviceUtil.getIMEI(context));
        // Sent as this constant string on every request.
        params.put("apptype", "70");
        //从包信息获取版本号
        String versionid  = PackageInfoUtil.getAppVersion(context);
        
        // The version comes from PackageInfoUtil.getAppVersion on each call, not from a stored
        // value.
        params.put("versionid", versionid);
        params.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
        // Sends the parameters as a JSON body instead of form encoding.
        params.setUseJsonStreamer(true);
        // The base URL is chosen by getURL. The call returns at once, and the result arrives
        // through res.
        client.post(context,getURL(context, url),params,res);

        // getURL is evaluated again here. It gives the same URL as the request, because it depends
        // only on url.
        Logger.d(TAG, "post URL: "+getURL(context, url));
    }   
}
