/*
 * Searches for a user by the phone number typed into the field and shows the match as a card with
 * avatar, name and an action button. Typing toggles a search row that echoes the text. Tapping
 * that row saves the text into a comma-joined history in SharedPreferences, which feeds the
 * field's autocomplete, and sends a search through HttpUtilNew under an EventBus tag. The result
 * returns to updateSearchUserList through EventBus; it stores userid, which the button later
 * passes to AddFriendActivity. The subscription is registered in onCreate and removed in
 * onDestroy, around every search this page makes.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.utils.GetUserInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 添加好友页面
 * 
 */
public class AddFriendsActivity extends BaseActivity implements
		View.OnClickListener {
	private Button indicator;
	private LinearLayout ll_user;
	private String userid;
	private ImageView avatar_img;
	private TextView nickName_tv;
	private String nickName;
	private InputMethodManager imm;
	/**
	 * Preference key under which the search history string is stored.
	 */
	public static final String HISTORY = "history";// 设置属性名称
	/**
	 * Name of the SharedPreferences file that holds the history.
	 */
	public static final String CONFIG_FILES = "config_files";
	/**
	 * Shared ImageLoader instance; options below are built once in onCreate and reused for every
	 * avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private AutoCompleteTextView query;
	private ImageButton search_clear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any search can be sent, so the tagged result always has a live
		// subscriber.
		EventBus.getDefault().register(this);
		 // Avatars are cached in memory and on disk, follow EXIF orientation, and fall back to the
		 // default avatar when the URL is empty.
		 options = new DisplayImageOptions.Builder()

	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .showImageForEmptyUri(R.drawable.default_avatar)
	        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	        
	        .build();
		setContentView(R.layout.activity_addfriends);
		initView();
	}

	private void initView() {
		
		final RelativeLayout re_search=(RelativeLayout) findViewById(R.id.re_search);
		re_search.setOnClickListener(this);
		final TextView tv_search=(TextView) re_search.findViewById(R.id.tv_search);
		query = (AutoCompleteTextView) findViewById(R.id.query);
		// Number input type limits the keyboard to digits, matching the phone-number search.
		query.setInputType(InputType.TYPE_CLASS_NUMBER);
		search_clear=(ImageButton) findViewById(R.id.search_clear);
		search_clear.setOnClickListener(this);
		query.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search row and clear button appear only while the field has text; clearing
				// the field hides both and empties the echoed label.
				if(s.length()>0){
					re_search.setVisibility(View.VISIBLE);
					search_clear.setVisibility(View.VISIBLE);
					tv_search.setText(query.getText().toString().trim());
				}else{
					re_search.setVisibility(View.GONE);
					search_clear.setVisibility(View.GONE);
					tv_search.setText("");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		indicator = (Button) findViewById(R.id.indicator);
		nickName_tv = (TextView) findViewById(R.id.nickName_tv);
		indicator.setOnClickListener(this);
		avatar_img=(ImageView) findViewById(R.id.avatar_img);
		query = (AutoCompleteTextView) findViewById(R.id.query);
		// Loads the saved history into the field's autocomplete adapter.
		initAutoComplete("history", query);
		showInput();
	}

	/**
	 * 显示软键盘
	 */
	private void showInput() {
		query.requestFocus();
		// Keyboard is requested 300 ms after focus, from the Timer's background thread; imm is
		// assigned only inside this task.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(query, InputMethodManager.SHOW_FORCED);
			}

		}, 300);
	}
	
	/**
	 * 隐藏输入法
	 */
	private void hideInput(){
		// Because imm is set only once the timer task has run, hiding does nothing before that
		// point.
		if (imm != null) {
			imm.hideSoftInputFromWindow(query.getWindowToken(), 0); 
		}
	}
	
	/**
	 * 设置历史收索
	 * 
	 * @param field
	 * @param auto
	 */
	private void initAutoComplete(String field,
			AutoCompleteTextView auto) {
		SharedPreferences sp = getSharedPreferences(CONFIG_FILES,
				Activity.MODE_PRIVATE);
		String longhistory = sp.getString(HISTORY, "");
		// History is stored newest-first as comma-joined text, so splitting on commas restores
		// that order.
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_addfriends_list, hisArrays);
		// Only the first ten entries are offered; e.g. 12 stored entries show the 10 most recent.
		if (hisArrays.length > 10) {
			String[] newArrays = new String[10];
			System.arraycopy(hisArrays, 0, newArrays, 0, 10);
			adapter = new ArrayAdapter<String>(this,
					R.layout.item_addfriends_list, newArrays);
		}
		// 设置适配器
		auto.setAdapter(adapter);
		// 从1个字符开始自动补充
		auto.setThreshold(1);
	}
	
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		hideInput();
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.search_clear){
			// Emptying the text also fires the watcher, which hides the search row; the result
			// card is hidden here explicitly.
			query.setText("");
			ll_user.setVisibility(View.GONE);
		}else if(v.getId()==R.id.re_search){
			String text = null;
			// History is saved before the blank check, so only the search below is skipped for
			// blank input.
			saveHistory(HISTORY, query);
	        text = query.getText().toString().trim();
	        
	        if(!StringUtil.isBlank(text)) {
	        	hideInput();
		        //根据手机号搜索用户
				getUserID(text);
			}
		}else if (v.getId() == R.id.indicator) {
			hideInput();
			Intent add = new Intent(AddFriendsActivity.this,AddFriendActivity.class);
			add.putExtra("userid", userid);
			startActivity(add);
			overridePendingTransition(R.anim.activity_open, 0);

		}
	}
	
	
	private void saveHistory(String field, AutoCompleteTextView query) {
		String text = query.getText().toString();
		SharedPreferences sp = getSharedPreferences(CONFIG_FILES,
				Activity.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		// Adds the text only if "text," is not already in the stored string; new entries are
		// prepended, e.g. stored "138," plus "139" gives "139,138,".
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
			// Rebuilds the adapter so the new entry is offered at once.
			initAutoComplete("history", query);
		}

	}
	
	/**
	 * 根据手机号搜索好友
	 *  searchMobileNo
	 */
	private void getUserID(String searchMobileNo){
		RequestParams params = new RequestParams();
		params.put("search_mobileno", searchMobileNo);
		// This tag must match the @Subscriber tag below, or the result is never delivered to this
		// page.
		HttpUtilNew.getInstance().searchUserList(params, context,"/openapi2/searchuserlist/AddFriendsActivity");
	}
	
	@Subscriber(tag = "/openapi2/searchuserlist/AddFriendsActivity")
	private void updateSearchUserList(Map<String, Object> mapp) {
		// userid is kept in a field because the indicator button opens AddFriendActivity with it
		// later.
		userid = String.valueOf(mapp.get("userid"));
		nickName=String.valueOf(mapp.get("nickname"));

		ll_user.setVisibility(View.VISIBLE);
		/**
		 * 加载头像
		 */
		imageLoader.displayImage(String.valueOf(mapp.get("face_url")), avatar_img,options);
		hideKeyboard();
		// Three cases: the user's own account hides the button; an existing contact gets a gray,
		// unclickable button marked blacklisted or added; anyone else gets an active "添加好友"
		// button.
		if(MyApplication.getInstance().getUserName()!=null&&MyApplication.getInstance().getUserName().equals(userid)){
			indicator.setVisibility(View.GONE);//搜索到的是自己，不显示添加按钮
			if(StringUtil.isBlank(nickName)){
				nickName_tv.setText(userid);
			}else{
				nickName_tv.setText(nickName);
			}
		}else{
			
			if(MyApplication.getInstance().getContactList()!=null&&MyApplication.getInstance().getContactList().containsKey(userid)){
               if(EMContactManager.getInstance().getBlackListUsernames()!=null&&EMContactManager.getInstance().getBlackListUsernames().contains(userid)){//判断是否在拉黑列表
 				   indicator.setBackgroundResource(R.drawable.btn_code_gray);
            	   indicator.setText("已拉黑");
            	   indicator.setClickable(false);
            	   indicator.setVisibility(View.VISIBLE);
               }else{
                   //显示标记过的备注
                   nickName_tv.setText(GetUserInfo.getRemark(context,userid));
 				   indicator.setBackgroundResource(R.drawable.btn_code_gray);
            	   indicator.setText("已添加");
            	   indicator.setClickable(false);
            	   indicator.setVisibility(View.VISIBLE);
               }
			}else{
 				   // The same button is reused across searches, so its background, text and
 				   // clickability are reset each time a non-contact is found.
 				   indicator.setBackgroundResource(R.drawable.btn_login_normal);
	        	   indicator.setText("添加好友");
	        	   indicator.setClickable(true);
	        	   indicator.setVisibility(View.VISIBLE);
               	// Falls back to showing the account id when no nickname was returned.
               	if(StringUtil.isBlank(nickName)){
               		nickName_tv.setText(userid);
				}else{
					nickName_tv.setText(nickName);
				}
            }
              
		}
	}
	@Override
	protected void onDestroy() {
		// Unregistering stops EventBus from delivering later search results to this destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
