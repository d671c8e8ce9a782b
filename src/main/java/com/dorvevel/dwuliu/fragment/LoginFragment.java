/*
 * Signs a user in with a phone number and a one-time code. getCode asks the server to send a code;
 * on success it starts the 60-second TimeCount, which locks the code button. When 50 seconds
 * remain, the countdown reveals the voice-code link that getVoiceCode serves, and either reply can
 * reveal the invite-code row through showInviteCode. Submit checks nothing itself, because the
 * submit button's listener validates the phone number, code and agreement box before calling it.
 * On a successful reply Submit stores the session, queues the invite-code and chat logins on a
 * worker thread, sets the push alias and opens the main screen or the role-selection screen, while
 * controlKeyboardLayout scrolls the root so the submit button stays above the soft keyboard.
 */
package com.dorvevel.dwuliu.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.activity.my.SelIdentifyActivity;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.PhoneInfoUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.ToolUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.ScreenUtil;

import z.ext.wrapper.ZWorkThread;

/**
 * 登录
 */

public class LoginFragment extends BaseFragment {
    private LinearLayout back;
    private Button getCode;
    private Button submit;
    private EditText phonenumber, authcode, et_invitecode;
    /**
     * Countdown created in addListener and cancelled in onDestroy, so onDestroy relies on
     * addListener having run.
     */
    private TimeCount time;
    LinearLayout rootview;
	private CheckBox checkbox_login;
    private TextView tv_voicecode;
    LinearLayout ll_invitecode;
    private TextView textview_agreement;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        Logger.e(TAG, "onCreate() ");
        Logger.e(TAG, ScreenUtil.getScreenPixel(getActivity()));
        
        // Keyboard scrolling is skipped only when the screen size text is exactly "320x480"; every
        // other size installs the layout listener on rootview.
        if(!ScreenUtil.getScreenPixel(getActivity()).equals("320x480")){
        	 controlKeyboardLayout(rootview, submit);
        }
    }
     
    @Override
    public void initViews() {
    	 Logger.e(TAG, "initViews() ");
        rootview = (LinearLayout) findViewById(R.id.ll_rootview);
        getCode = (Button) findViewById(R.id.button_login_getcode);
        submit = (Button) findViewById(R.id.button_login_submit);
        back = (LinearLayout) findViewById(R.id.imagebutton_login_back);
        phonenumber = (EditText) findViewById(R.id.editview_login_phonenumber);
        authcode = (EditText) findViewById(R.id.editview_login_authcode);
        ll_invitecode = (LinearLayout) findViewById(R.id.ll_invitecode);
        et_invitecode = (EditText) findViewById(R.id.editview_login_invitecode);
        tv_voicecode = (TextView) findViewById(R.id.textview_login_getcode);
		textview_agreement = (TextView) findViewById(R.id.textview_login_agreement);
		checkbox_login = (CheckBox)findViewById(R.id.checkbox_login);
		// The agreement box starts checked, so it blocks submitting only if the user unticks it.
		checkbox_login.setChecked(true);
       
        // Prefills the last stored phone number and places the cursor after its last digit.
        if (!StringUtil.isBlank(SharedPreferencesUtil.readPhoneNum(getActivity()))) {
            phonenumber.setText(SharedPreferencesUtil.readPhoneNum(getActivity()));
            phonenumber.setSelection(phonenumber.getText().length(),
                    phonenumber.getText().length());
        }
        // The invite-code row and the voice-code link start hidden; showInviteCode and
        // TimeCount.onTick reveal them later.
        ll_invitecode.setVisibility(View.GONE);
        tv_voicecode.setVisibility(View.GONE);
    }

    
    @Override
    public void addListener() {
    	
    	 
        // 60000 ms in total with a tick every 1000 ms, giving a 60-second countdown shown in whole
        // seconds.
        time = new TimeCount(60000, 1000);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failing one is reported, so an empty
                // number is reported before a malformed one, and the agreement box is checked
                // last.
                if (StringUtil.isBlank(phonenumber.getText().toString())) {
                    myToast("请先输入您的手机号");
                } else if (!StringUtil.isMobileNum(phonenumber.getText().toString())) {
                    myToast("您输入的手机号格式有误");
                } else if (StringUtil.isBlank(authcode.getText().toString())) {
                    myToast("请先输入您的验证码");
                }else if (!checkbox_login.isChecked()) {
					myToast("请先阅读许可协议");
                } else {
                    Submit();
                }
            }
        });

        getCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(phonenumber.getText().toString())) {
                    myToast("请先输入您的手机号");
                } else if (!StringUtil.isMobileNum(phonenumber.getText().toString())) {
                    myToast("您输入的手机号格式有误");
                } else {
                    // The voice link is hidden again when a new text code is requested; onTick
                    // shows it again once 50 seconds remain.
                    getCode();
                    tv_voicecode.setVisibility(View.GONE);
                }
            }
        });

        tv_voicecode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(phonenumber.getText().toString())) {
                    myToast("请先输入您的手机号");
                } else if (!StringUtil.isMobileNum(phonenumber.getText().toString())) {
                    myToast("您输入的手机号格式有误");
                } else {
                    getVoiceCode();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        textview_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(),
						MyWebView.class);
				Bundle bundle = new Bundle();
				// Opens the agreement page bundled in the app assets in the in-app web view.
				bundle.putString("URL","file:///android_asset/agereement.html");
				bundle.putString("TITLE","许可协议");
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
    }
    
    
    /**
     * A field initializer runs at construction, so TAG is already set when onCreate logs with it.
     */
    String TAG = LoginFragment.class.getName();
    private void showInviteCode(Map<String, Object> map){
    	Logger.e(TAG, "showInviteCode");
    	// A missing "newreg" leaves the row as it is, 1 shows it and any other number hides it.
    	// The value is parsed from its text form, so it must be integer text such as "1".
    	if(map.get("newreg")!=null){
        	if(Integer.parseInt(""+map.get("newreg"))==1){
        		ll_invitecode.setVisibility(View.VISIBLE);
        	}else{
        		ll_invitecode.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * Records whether the keyboard scroll has already been applied, so onGlobalLayout does not
     * scroll again on each layout pass while the keyboard stays open.
     */
    boolean bShow = false;
    public void getCode() {
        if (bShowNetWorkOk()) {
            DialogLoading.getInstance().showLoading(getActivity());
            RequestParams params = new RequestParams();
            params.put("mobileno", phonenumber.getText().toString());
            params.put("channel", PhoneInfoUtil.getChannel(getActivity()));
            params.put("lat", MyApplication.getInstance().m_latitude);
            params.put("lng", MyApplication.getInstance().m_longitude);
            HttpUtil.loginPost(getActivity(),"/openapi2/getregister/", params,

                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, String rawJsonData,
                                Map<String, Object> errorResponse) {
                            DialogLoading.getInstance().dimissLoading();
                            myToast(R.string.connect_failure);

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String rawJsonResponse,
                                Map<String, Object> response) {
                            DialogLoading.getInstance().dimissLoading();
                            // HTTP success alone is not enough, because isSuccess also judges the
                            // raw JSON. Only after it passes does the countdown start, focus move
                            // to the code field and the invite-code row update.
                            if (HttpUtil.isSuccess(rawJsonResponse,
                                    getActivity(), true)) {
                                time.start();
                                authcode.setFocusable(true);
                                authcode.requestFocus();
                               
                                showInviteCode(response);
                            }
                        }

                        @Override
                        protected Map<String, Object> parseResponse(
                                String responseBody, boolean isFailure)
                                throws Throwable {
                            return converter.convertStringToMap(responseBody);

                        }
                    });
        }
    }
    
    /**
     * Requests the code by voice call for the same number. Unlike getCode, it sends only the
     * number and does not restart the countdown.
     */
    public void getVoiceCode() {
        if (bShowNetWorkOk()) {
            DialogLoading.getInstance().showLoading(getActivity());
            RequestParams params = new RequestParams();
            params.put("mobileno", phonenumber.getText().toString());
            HttpUtil.loginPost(getActivity(),"/openapi2/msgCalls/", params,

                new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, String rawJsonData,
                            Map<String, Object> errorResponse) {
                        DialogLoading.getInstance().dimissLoading();
                        myToast(R.string.connect_failure);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String rawJsonResponse,
                            Map<String, Object> response) {
                        DialogLoading.getInstance().dimissLoading();
                        if (HttpUtil.isSuccess(rawJsonResponse,
                                getActivity(), true)) {
                           
                            showInviteCode(response);
                        }
                    }

                    @Override
                    protected Map<String, Object> parseResponse(
                            String responseBody, boolean isFailure)
                            throws Throwable {
                        return converter.convertStringToMap(responseBody);

                    }
                });
    }
}

    /**
     * Locks the code button while counting down and restores it when the countdown ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the button gets the retry text and the active background, and it accepts
            // clicks again.
            getCode.setText(R.string.afresh_get_code);
            getCode.setBackgroundResource(R.drawable.btn_code_selector);
            getCode.setClickable(true);
            getCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setClickable(false);
            getCode.setBackgroundResource(R.drawable.btn_code_gray);
            // Integer division gives whole seconds; for example, 49999 ms left shows "49秒".
            long time = (millisUntilFinished / 1000);
            getCode.setText(time+"秒");
            // Compared for equality: for example, 50320 ms remaining gives 50 and reveals the
            // voice-code link, which then stays visible until getCode's listener hides it.
            if(time == 50)
            {
            	tv_voicecode.setVisibility(View.VISIBLE);
            }
            getCode.setEnabled(false);

        }

    }

    public void Submit() {
        if (bShowNetWorkOk()) {
            DialogLoading.getInstance().showLoading(getActivity(), "正在登录...", false);
            RequestParams params = new RequestParams();
            params.put("mobileno", phonenumber.getText().toString());
            params.put("identcode", authcode.getText().toString());
            params.put("lat", MyApplication.getInstance().m_latitude);
            params.put("lng", MyApplication.getInstance().m_longitude);
            Logger.e(TAG, "onLogin mobile:" + phonenumber.getText().toString());
            Logger.e(TAG,
                    "onLogin lat:" + MyApplication.getInstance().m_latitude
                            + "lng:" + MyApplication.getInstance().m_longitude);
            HttpUtil.loginPost(getActivity(),
                    "/openapi2/register/", params,
                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, String rawJsonData,
                                Map<String, Object> errorResponse) {
                            DialogLoading.getInstance().dimissLoading();
                            myToast(R.string.connect_failure);
                            Logger.e(TAG, "Submit onFailure statusCode:" + statusCode);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String rawJsonResponse, Map<String, Object> response) {
                            DialogLoading.getInstance().dimissLoading();
                            // Server result code "0" marks success; otherwise the server's resmsg
                            // is shown. String.valueOf turns a missing key into the text "null",
                            // so a reply without resid takes the failure branch.
                            if (response != null) {
                                if (String.valueOf(response.get("resid")).equals("0")) {
                                    final String userid = String.valueOf(response.get("userid"));
                                    final String name = String.valueOf(response.get("name"));
                                    final String myrole = String.valueOf(response.get("myrole"));
                                    final String register_hx_pwd = String.valueOf(response.get("register_hx_pwd"));//环信登录密码
                                    // Clears the stored info for this number before the new
                                    // session is saved.
                                    MyApplication.getInstance().cleanSharePrefInfo(phonenumber.getText().toString());
                                    SharedPreferencesUtil.savePhoneNum(getActivity(), phonenumber
                                            .getText().toString(), String.valueOf(response
                                            .get("sessionid")), userid, register_hx_pwd,
                                            name, StringUtil.getMyrole(myrole));
                                    // Only a non-empty invite code is sent, 200 ms later on
                                    // ZWorkThread. The field is read when the task runs, not when
                                    // it is posted.
                                    if(et_invitecode.getText().length()>0)
                                    {
                                    	ZWorkThread.postDelayed(new Runnable() {
                							
                							@Override
                							public void run() {
                							
                								MyApplication.getInstance().sendInviteCoce(et_invitecode.getText().toString());
                							}
                						}, 200);
                                    }
                                   
                                    // The chat login runs only when the server returned a
                                    // non-blank password for it, and it is posted to run 10 ms
                                    // later, outside this callback.
                                    if (!StringUtil.isBlank(register_hx_pwd)) {
                                    	
                                    			ZWorkThread.postDelayed(new Runnable() {
        										
        										@Override
        										public void run() {
        											MyApplication.getInstance().loginHX(userid,register_hx_pwd);
        										}
        									}, 10);
                                		 
									}
                                     
                                    // Sets the push alias to the user id and schedules a local
                                    // notification for one second from now.
                                    JPushInterface.setAlias(getActivity(), userid, null);
                                    ToolUtil.addJPushLocalNotification(getActivity(),System.currentTimeMillis() + 1000);
                                    
                                    // Users with both a name and a role go straight to the main
                                    // screen; otherwise the role-selection screen receives
                                    // whatever values arrived, and missing keys arrive as the text
                                    // "null" from String.valueOf. Both branches finish this
                                    // activity.
                                    if (!StringUtil.isBlank(name) && !StringUtil.isBlank(myrole)) {
                                        Intent intent = new Intent(getActivity(),
                                                MainActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        Intent intent = new Intent(getActivity(),
                                                SelIdentifyActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("name", name);
                                        bundle.putString("myrole", myrole);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                   
                                } else {
                                    myToast(String.valueOf(response.get("resmsg")));
                                    Logger.e(TAG, "Submit onFailure statusCode:" + statusCode);
                                }
                            }
                        }

						@Override
						protected Map<String, Object> parseResponse(
								String responseBody, boolean isFailure)
								throws Throwable {
							
							return converter.convertStringToMap(responseBody);
						}
                    });
        }
    }

    /**
     * Sends the device brand, model, channel, version and program info. parseResponse returns
     * null, so the reply is judged only from its raw JSON, and no activity is passed to isSuccess.
     */
    public void statisticsAcquisition() {
        if (bShowNetWorkOk()) {
            RequestParams params = new RequestParams();
            params.put("brand", PhoneInfoUtil.getBrand());
            params.put("models", PhoneInfoUtil.getModels());
            params.put("channel", PhoneInfoUtil.getChannel(getActivity()));
            params.put("verid", PhoneInfoUtil.getVerid());
            params.put("programs", PhoneInfoUtil.getPrograms(getActivity()));
            HttpUtil.post(getActivity(), "/openapi2/statisticsAcquisition/", params,

                    new BaseJsonHttpResponseHandler<Object>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, String rawJsonData,
                                Object errorResponse) {
                            myToast(R.string.connect_failure);

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String rawJsonResponse, Object response) {
                            HttpUtil.isSuccess(rawJsonResponse, null, false);
                        }

                        @Override
                        protected Object parseResponse(String responseBody,
                                boolean isFailure) throws Throwable {
                            return null;
                        }
                    });
        }
    }

    /**
     * Cancelling stops pending ticks, so the countdown no longer updates the code button after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        time.cancel();
    }
    
    /**
     * Keeps scrollToView above the soft keyboard by scrolling root whenever a layout pass shows
     * that the visible frame has shrunk.
     */
    private void controlKeyboardLayout(final View root , final View scrollToView) {
    	
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                
                // Height hidden below the visible frame; more than 100 px is taken to mean the
                // keyboard is open. Exactly 100 matches neither branch and leaves the scroll as it
                // is.
                int rootInvisibleHeight = root.getRootView().getHeight() - r.bottom;
                if (rootInvisibleHeight > 100 && !bShow) {
                    Logger.e(TAG, "controlKeyboardLayout if");
                    int[] location = new int[2];
                    
                    scrollToView.getLocationInWindow(location);
                    
                    // Scrolls by how far the bottom of scrollToView sits below the visible area.
                    // For example, a view top of 1000, a height of 120 and a visible bottom of
                    // 1100 give a scroll of 20 px.
                    int srollHeight = (location[1] + scrollToView.getHeight()) - r.bottom;
                    root.scrollTo(0, srollHeight);
                    bShow = true;
                    
                } else if (rootInvisibleHeight < 100) {
                	// The keyboard is gone, so the original position is restored and the next
                	// opening is allowed to scroll again.
                	root.scrollTo(0, 0);
                	bShow  = false;
                }
            }
        });
    }
}
