/*
 * Shows a centred spinner with a waiting message and sends the quick-pay init request from the
 * constructor. It sends message 104001, or 104009 for RequestType.SIGN, and ResponseHandler routes
 * the reply back to this view as a RequestListener. On success it parses the XML into
 * InitResultBean, stores it in the activity's initResult and saves terminal id and version data to
 * preferences. It then checks the bank list against the requested card type and swaps the activity
 * content to UmpMainLayout. Parse errors, non-zero codes and network failures show a dialog that
 * either exits with result 1001 or resends the same request type. The activity's isLoading flag is
 * set in the constructor and cleared only on successful init.
 */
package com.dallanex.quickpay.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallanex.agent.UmpAgent;
import com.dallanex.quickpay.PageUtil;
import com.dallanex.quickpay.RequestType;
import com.dallanex.quickpay.DallanexActivity;
import com.dallanex.quickpay.model.BankUtil;
import com.dallanex.quickpay.model.InitRequestBean;
import com.dallanex.quickpay.model.InitResultBean;
import com.dallanex.quickpay.net.RequestListener;
import com.dallanex.quickpay.net.http.RequestClient;
import com.dallanex.quickpay.net.http.ResponseHandler;
import com.dallanex.quickpay.net.http.ServerRequest;
import com.dallanex.quickpay.util.CommonUtil;
import com.dallanex.quickpay.util.DensityUtil;
import com.dallanex.quickpay.util.DeviceUtil;
import com.dallanex.quickpay.util.LogUtil;
import com.dallanex.quickpay.util.PreferenceUtil;
import com.dallanex.quickpay.util.ResourceUtil;
import com.dallanex.quickpay.util.XmlUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 *  等待界面
 */
public class UmpLoadingView extends RelativeLayout implements RequestListener{

	/**
	 * Starts as the activity but is replaced by onScreenChanged; later analytics events and the
	 * MAC lookup in initServerBean use whatever it holds then.
	 */
	Context context;
	DallanexActivity dallanexActivity ;
	private static final boolean DEBUG = false;
	private static final String TAG = "UmpLoadingView";
	public TextView ump_welcome_loading;
	/**
	 * Filled by initServerBean on every request, including retries.
	 */
	public String imeiOruuid;
	public UmpProgressImageView progressBar;
	public UmpLoadingView(final DallanexActivity context) { // 容器
		super(context);
		this.context = context;
		dallanexActivity = context;
		context.isLoading = true;
		View v = getLoadingDialogView();
		// 居中
		LayoutParams lp = UmpBaseView.relaParamsWW();
		lp.addRule(CENTER_IN_PARENT);
		addView(v, lp);
		// The request type decides both the message code and whether signing fields are added, and
		// the retry paths in both dialogs repeat this same choice.
		if(context.payParams.getRequestType() == RequestType.SIGN){
			requestSignLoadingNet(context);
		}else{
			requestLoadingNet(context);
		}
	}
	/***
	 * 请求快捷初始化接口
	 */
	private void requestLoadingNet(DallanexActivity context){
		UmpAgent.onEvent(context,PageUtil.getPageName(UmpLoadingView.class), "10200001","(104001)"+DallanexActivity.sdkVersion, false);
		InitRequestBean bean = initServerBean();
		LogUtil.debug(TAG, ("初始化请求参数"+bean).replace("&","\n"));
		// The ServerRequest carries the message code 104001 and the bean; the reply comes back
		// through onRequestSuccess or onRequestFailure.
		RequestClient.getInstance(context).send(context, "http://m.soopay.net:8080/wirelessbusi/commenurl", new ServerRequest("104001", bean,context),
				new ResponseHandler(this));
	}
	
	private void requestSignLoadingNet(DallanexActivity context){
		UmpAgent.onEvent(context,PageUtil.getPageName(UmpLoadingView.class), "10200001","(104009)"+DallanexActivity.sdkVersion, false);
		// Signing init reuses the normal bean but blanks the trade number and adds the merchant id
		// and sign info from the pay params.
		InitRequestBean bean = initServerBean(context.payParams.getMerId(),context.payParams.getSignInfo());
		LogUtil.debug(TAG, ("初始化请求参数"+bean).replace("&","\n"));
		RequestClient.getInstance(context).send(context, "http://m.soopay.net:8080/wirelessbusi/commenurl", new ServerRequest("104009", bean,context),
				new ResponseHandler(this));
	}
	
	/**
	 * Unlike initFailed this dialog offers no retry, because resending would return the same bank
	 * list.
	 */
	private void bankListErrorPrompt(){
		CommonUtil.showAlert(dallanexActivity, "提示", "该商户暂不支持此类型银行卡！",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				exitSDK(dialog);			
			}
		});
	}
	
	/***
	 * 等待界面信息
	 */
	public View getLoadingDialogView() { // 加载动画
	
		// 背景
		LinearLayout bg = new LinearLayout(context);
		bg.setBackgroundResource(ResourceUtil.getDrawableId(context,"ump_sdk_loading_bg"));
		bg.setOrientation(LinearLayout.VERTICAL);
		bg.setGravity(Gravity.CENTER_HORIZONTAL);
		//加载图
		final ImageView progress = new ImageView(context);
		LinearLayout.LayoutParams ivlly = UmpBaseView.linParamsWW();
		ivlly.setMargins(0, DensityUtil.dip2px(context,14), 0, 0);
		progress.setLayoutParams(ivlly);
		progress.setBackgroundDrawable(CommonUtil.createFrameAnimation(context, "ump_sdk_loading",11));
		bg.addView(progress);
		// The animation start is posted so it runs once the view is attached, not while the view
		// tree is still being built in the constructor.
		progress.post(new Runnable() {
			
			public void run() {
				// The cast relies on CommonUtil.createFrameAnimation having set an
				// AnimationDrawable as the background.
				AnimationDrawable anim = (AnimationDrawable) progress.getBackground();
				anim.start();

			}
		});
		// 提示文字
		TextView welcomeLoading = new TextView(context);
		welcomeLoading.setText("正在进入安全支付环境...");
		welcomeLoading.setTextSize(17);
		welcomeLoading.setTextColor(Color.BLACK);
		welcomeLoading.setSingleLine(true);
		LinearLayout.LayoutParams labelParams = UmpBaseView.linParamsWW();
		labelParams.setMargins(DensityUtil.dip2px(context,35), DensityUtil.dip2px(context,17), DensityUtil.dip2px(context,35), DensityUtil.dip2px(context,17));
		welcomeLoading.setLayoutParams(labelParams);
		bg.addView(welcomeLoading);
		return bg;
	}
	
	 @Override
	 public void onRequestFailure(int requestCode, Throwable paramThrowable,
			Object contentDescriptor) {
		 // Skips the dialog when the activity is already finishing, since it would have no live
		 // window to attach to.
		 if(!dallanexActivity.isFinishing()){
			 UmpAgent.onEvent(context,PageUtil.getPageName(UmpLoadingView.class), "10200002","网络异常", false);
			 CommonUtil.showChoiceDialog(dallanexActivity, "提示", "网络异常，请重试",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						exitSDK(dialog);			
					}
				},new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if(dallanexActivity.payParams.getRequestType() == RequestType.SIGN){
							requestSignLoadingNet(dallanexActivity);
						}else{
							requestLoadingNet(dallanexActivity);
						}
					}
				});
		 }
	}
	/**
	 * 初始化失败提示，可退出或重新初始化。
	 */
	private void initFailed(String stateMsg){
		CommonUtil.showChoiceDialog(dallanexActivity, "提示", stateMsg,new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				exitSDK(dialog);			
			}
		},new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if(dallanexActivity.payParams.getRequestType() == RequestType.SIGN){
					requestSignLoadingNet(dallanexActivity);
				}else{
					requestLoadingNet(dallanexActivity);
				}
			}
		});
	}

	@Override
	public void onRequestSuccess(int requestCode, Object contentDescriptor) {
		// A reply that arrives after the activity began finishing is dropped without parsing or
		// saving anything.
		if(dallanexActivity.isFinishing()){
			return;
		}
		PreferenceUtil sharepre = new PreferenceUtil(dallanexActivity);
		
		String xml =(String) contentDescriptor;
		Map<String,String> map = XmlUtil.parseXml(xml);
		// A null map means the XML could not be parsed; the user may retry or exit.
		if(map== null){
			UmpAgent.onEvent(context,PageUtil.getPageName(UmpLoadingView.class), "10200002", CommonUtil.formatResult("初始化接口","xml数据解析异常"), false);
			initFailed("数据解析异常，请重试。");
		}else{    
			InitResultBean result = XmlUtil.parseInitResult(map);
			if(result == null){
				initFailed("数据解析异常，请重试。");
				return;
			}
			// The session id is handed to UmpAgent before the return code is checked, so failed
			// inits set it too.
			UmpAgent.setSessionId(result.getSessionId());
			UmpAgent.onEvent(context,PageUtil.getPageName(UmpLoadingView.class), "10200002", CommonUtil.formatResult(result.getRetCode(),result.getRetMsg()), false);
			if("0000".equals(result.getRetCode())){	//成功
				
				dallanexActivity.initResult = result;
				String terminalId = result.getTerminalId();
				// An empty or missing terminalId leaves the stored value untouched.
				if(terminalId != null && !"".equals(terminalId)){
					sharepre.putString("terminalId",terminalId);//从初始化接口获取terminalId
					UmpAgent.setTerminalId(terminalId);
				}
				// A version is saved only when its sequence value is non-empty, so a version
				// without a sequence is ignored.
				if(!TextUtils.isEmpty(result.getNewestUmpSeq())){
					sharepre.putString("newestUmpSeq",result.getNewestUmpSeq());
					if(!TextUtils.isEmpty(result.getNewestUmpVer())){
						sharepre.putString("newestUmpVer",result.getNewestUmpVer());
					}
				}
				if(!TextUtils.isEmpty(result.getNewestUpopSeq())){
					sharepre.putString("newestUpopSeq",result.getNewestUpopSeq());
					if(!TextUtils.isEmpty(result.getNewestUpopVer())){
						sharepre.putString("newestUpopVer",result.getNewestUpopVer());
					}
				}
				UmpAgent.onInitSuccess(dallanexActivity);
				//进入主界面
				dallanexActivity.isLoading = false;
				UmpAgent.onPageEnd(context,PageUtil.getPageName(UmpLoadingView.class));
				// Card type "0" is debit and "1" is credit, matching the checks below.
				ArrayList bankDebitList = BankUtil.filterByCardType(dallanexActivity.initResult.getBankList(),"0");
				ArrayList bankCreditList = BankUtil.filterByCardType(dallanexActivity.initResult.getBankList(),"1");
				// With a card type given and no bank id, only the list for that type must be
				// non-empty. For example, cardType "1" with a bank list of only "0" entries leaves
				// the credit list empty and shows the prompt. Other card type values pass
				// unchecked.
				if(!TextUtils.isEmpty(dallanexActivity.payParams.getCardType()) && TextUtils.isEmpty(dallanexActivity.bankId)){//没有银行id判断
					if(dallanexActivity.payParams.getCardType().equals("1") && (bankCreditList== null || bankCreditList.size() == 0)){//信用卡
						bankListErrorPrompt();
						return;
					}
					if(dallanexActivity.payParams.getCardType().equals("0") && (bankDebitList== null || bankDebitList.size() == 0)){//储蓄卡
						bankListErrorPrompt();
						return;
					}
				}else{
				    // Without a card type, or when a bank id is set, init fails only if there is
				    // neither a bank list nor bind info.
				    if((dallanexActivity.initResult.getBankList() == null||dallanexActivity.initResult.getBankList().size()==0)&&TextUtils.isEmpty(dallanexActivity.initResult.getBindInfo())){ //banklist 判断
				    	bankListErrorPrompt();
					    return;
				    }
				}
				
				UmpMainLayout loginView = new UmpMainLayout(dallanexActivity);
				dallanexActivity.setContentView(loginView);
			}else{
				// Code 00040008 clears the stored terminalId and umpuuid, so the retry request
				// sends an empty terminal id.
				if("00040008".equals(result.getRetCode())) {
					sharepre.putString("terminalId", "");
					sharepre.putString("umpuuid", "");
				}
				initFailed(result.getRetMsg());
			}
		}
	}
	
	/**
	 * The dialog is dismissed before the activity finishes with code "1001".
	 */
	final void exitSDK(DialogInterface v){
		UmpAgent.onPageEnd(context,PageUtil.getPageName(UmpLoadingView.class));
		v.dismiss();
		dallanexActivity.finishWithResult("1001", "用户取消支付");
	}
	
	/***
	 * 屏幕旋转监听
	 */
	public void onScreenChanged(Context newConfig) {
		this.context = newConfig;
	}

	/**
	 * 初始化接口参数
	 */
	private InitRequestBean initServerBean(){
		InitRequestBean bean = new InitRequestBean();
		PreferenceUtil sharepre = new PreferenceUtil(dallanexActivity);
		// Despite its name, umpuuid holds the stored terminalId, which is both passed to
		// getImeiOrUuid and sent as the terminal id.
		String umpuuid = sharepre.getString("terminalId");
		imeiOruuid = CommonUtil.getImeiOrUuid(dallanexActivity,umpuuid);
		bean.setCardType(dallanexActivity.payParams.getCardType());		//卡类型
		//{ 获取imei、imsi等设备信息
		String imei = DeviceUtil.getImei(dallanexActivity);
		String imsi = DeviceUtil.getImsi();
		String imsi2= DeviceUtil.getImsi2();
		//}
		//最新版本号Ver
		String latestUmpVer =  sharepre.getString("newestUmpVer");
		String latestUpopVer =  sharepre.getString("newestUpopVer");
		// With no stored newest versions, both default to "1".
		if(TextUtils.isEmpty(latestUmpVer)){
			latestUmpVer	= "1";
		}
		if(TextUtils.isEmpty(latestUpopVer))
			latestUpopVer	= "1";
		bean.setMsgType("400001");
		bean.setBankId(dallanexActivity.bankId);
		bean.setSdkType("300000");
		bean.setTestMode("1");
		bean.setChannel("6");
		bean.setImeiOrUuid(imeiOruuid);
		bean.setImei(imei); 
		bean.setMac(DeviceUtil.getMacAddress(context));
		bean.setPushInfo("");
		bean.setMerchantData(dallanexActivity.merchantData);
		bean.setImsi(imsi);
		bean.setImsi2(imsi2);
		bean.setTerminalId(umpuuid);
		bean.setTradeNo(dallanexActivity.tradeNo);
		bean.setUmpVersion(latestUmpVer);
		bean.setUpopVersion(latestUpopVer);
		return bean;
	}
	/**
	 * 商户签约初始化请求参数
	 */
	private InitRequestBean initServerBean(String signMerId,String signInfo){
		InitRequestBean bean = initServerBean();
		bean.setTradeNo(""); 
		bean.setSignInfo(signInfo);
		bean.setSignMerId(signMerId);
		return bean;
	}
	

}
