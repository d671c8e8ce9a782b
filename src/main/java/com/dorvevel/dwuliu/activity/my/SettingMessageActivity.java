/*
 * Shows five toggle switches for chat message settings and keeps each one in sync with where its
 * value is stored. The notification, sound and vibration toggles change the shared chat options
 * object, send it back to the chat manager and record the value in the SDK model. The loudspeaker
 * toggle does the same and also saves "true"/"false" to preferences. The speech toggle writes only
 * to preferences. initView attaches every listener first and then sets each button's starting
 * state from the model or preferences.
 */
package com.dorvevel.dwuliu.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.dorvevel.dwuliu.DemoHXSDKModel;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.applib.controller.HXSDKHelper;

/**
 * 设置消息的activity
 * 
 */
public class SettingMessageActivity extends BaseActivity implements View.OnClickListener {

	private ToggleButton messageStting;
	private ToggleButton voiceStting;
	private ToggleButton vibrationStting;
	private ToggleButton speechStting;
	private ToggleButton loudspeakerStting;
	/**
	 * Fetched once in onCreate and changed in place by every listener. Each change hands the whole
	 * option set back through setChatOptions, so all five settings are resent each time, not only
	 * the one that changed.
	 */
	private EMChatOptions chatOptions;
	/**
	 * Used here only to read starting states; the listeners fetch the model again through
	 * HXSDKHelper instead of using this field.
	 */
	private DemoHXSDKModel model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_message);
		// chatOptions and model must be assigned before initView, because the listeners and the
		// starting-state reads both depend on them.
		chatOptions = EMChatManager.getInstance().getChatOptions();
		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
		initView();
	}
	
	/**
	 * 初始化每个设置控件
	 */
	private void initView() {
		messageStting = (ToggleButton) findViewById(R.id.receive_new_message);
		// Both branches run the same three steps with opposite values: set the option, push the
		// options to the chat manager, store the flag in the model.
		messageStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){//关闭新消息通知功能
					chatOptions.setNotificationEnable(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgNotification(false);
				}else{//打开新消息通知功能
					chatOptions.setNotificationEnable(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);
				}
			}
		});
		
		voiceStting = (ToggleButton) findViewById(R.id.voice_setting);
		voiceStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){//关闭声音通知功能
					chatOptions.setNoticeBySound(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
				}else{//打开声音通知功能
					chatOptions.setNoticeBySound(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
				}
			}
		});
		
		vibrationStting = (ToggleButton) findViewById(R.id.vibration_setting);
		vibrationStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){//关闭震动通知功能
					chatOptions.setNoticedByVibrate(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(false);
				}else{//打开震动通知功能
					chatOptions.setNoticedByVibrate(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(true);
				}
			}
		});
		
		// Unlike the toggles above, the starting state for this one is read back from preferences,
		// not the model, so the saved string is what survives a restart.
		loudspeakerStting = (ToggleButton) findViewById(R.id.loudspeaker_setting);
		loudspeakerStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){//关闭扬声器功能
					chatOptions.setUseSpeaker(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(false);
					SharedPreferencesUtil.saveUseSpeak(getApplicationContext(),"false");
				}else{//打开扬声器功能
					chatOptions.setUseSpeaker(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(true);
					SharedPreferencesUtil.saveUseSpeak(getApplicationContext(),"true");
				}
			}
		});
		
		// Touches neither the chat options nor the model; its state lives only in the
		// "true"/"false" preference string.
		speechStting = (ToggleButton) findViewById(R.id.speech_setting);
		speechStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){//关闭语音识别功能
					SharedPreferencesUtil.saveUseSpeech(getApplicationContext(),"false");
				}else{//打开语音识别功能
					SharedPreferencesUtil.saveUseSpeech(getApplicationContext(),"true");
				}
			}
		});
		//获取设置
		boolean receNofity = model.getSettingMsgNotification();//获取是否开启新消息通知
		// Listeners are already attached, so any setChecked here that changes a button's state
		// fires its listener and writes the same stored value back out again.
		if(receNofity){
			messageStting.setChecked(true);
		}else {
			messageStting.setChecked(false);
		}
		boolean voice = model.getSettingMsgSound();//获取是否开启消息声音
		if(voice){
			voiceStting.setChecked(true);
		}else {
			voiceStting.setChecked(false);
		}
		boolean vibration = model.getSettingMsgVibrate();//获取是否开启消息震动通知
		if(vibration){
			vibrationStting.setChecked(true);
		}else {
			vibrationStting.setChecked(false);
		}
		// Any value other than exactly "true" leaves the switch off. For example, "false", a blank
		// string or "TRUE" all give unchecked.
		String useSpeak = SharedPreferencesUtil.getUseSPEAK(getApplicationContext());//是否使用扬声器
		if(!StringUtil.isBlank(useSpeak)){
			if(useSpeak.equals("true")){
				loudspeakerStting.setChecked(true);
			}else{
				loudspeakerStting.setChecked(false);
			}
		}else {
			loudspeakerStting.setChecked(false);
		}
		
		String speech = SharedPreferencesUtil.getUseSpeech(getApplicationContext());//是否使用语音识别
		if(!StringUtil.isBlank(speech)){
			if(speech.equals("true")){
				speechStting.setChecked(true);
			}else{
				speechStting.setChecked(false);
			}
		}else {
			speechStting.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Takes a View so it matches the signature of a layout click handler. It only closes this
	 * screen; each setting was already applied when its toggle changed.
	 */
	public void back(View v){
		finish();
	}
	
}
