/*
 * Shows one friend's profile and lets the user call, chat, follow, blacklist, report or delete the
 * friend, edit a remark and toggle location sharing. Startup fills the views first from intent
 * extras and the locally stored contact, then asks the server for the full profile. Each
 * HttpUtilNew request passes a tag string, and the @Subscriber method with the same tag receives
 * the reply on the EventBus. The latest profile reply is kept in mResponse and supplies the phone
 * number used for calls and the choice between follow and unfollow. Accepted changes to location
 * sharing, remark or avatar are written back to the local contact database and the in-memory
 * contact list.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ComplainsActivity;
import com.dorvevel.dwuliu.activity.MyGoodsList;
import com.dorvevel.dwuliu.adapter.FrendsCertifiedAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.fragment.FragmentFriends;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.view.MyGridView;
import com.dorvevel.dwuliu.view.RoundImageView;
import com.dorvevel.message.activity.ChatActivity;
import com.dorvevel.message.db.InviteMessgeDao;
import com.dorvevel.message.db.UserDao;
import com.dorvevel.message.domain.User;
import com.dorvevel.message.utils.GetUserInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * One onClick handles every button and the two review counters by comparing the clicked view by
 * identity; the location toggle has its own change listener, set up in findViews.
 */
public class FriendsDetailProfileActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView userImg;
    private EditText remark;
    private Button remarkModify, remarkModifySure;
    private TextView name;
    private TextView phoneNumber;
    private MyGridView certificationLis;
    private RatingBar userStar;
    private TextView userStarShow, deliverNumber, answerTheSingular;
    private TextView theGreatNumber, highPraiseFor, badReviewSeveral, location;
    private ToggleButton tbtn_location;
    private Button makePhoneCall, sendMessage;
    private Button focusOn, JoinTheBlacklist;
    private Button toReport, delete;
    /**
     * Friend's user id from the intent. It keys every server request, the local contact lookups
     * and the chat and report intents; getUserInfo is skipped at start when it is null.
     */
    private String userid;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private FrendsCertifiedAdapter certifiedAdapter;
    private Dialog dialog;
    /**
     * Latest getuserinfo reply. It is null until the first reply arrives, so the call button falls
     * back to mMobileNo and focusOnProcess sends no action_type.
     */
    private Map<String, Object> mResponse;
    
    /**
     * Filled from intent extras and patched from the local contact. mFaceUrl keeps its start value
     * and is compared with every server avatar, including those from later refreshes.
     */
    private String mFaceUrl, mMobileNo, mNickName, mRemark, mSex;
    /**
     * Last value sent by allowMyLocation: the success handler stores it as the region, and the
     * failure handler restores its opposite on the toggle.
     */
    private boolean myIsAllow;
    /**
     * True only while onFail resets the toggle, so the change listener does not send a request for
     * that reset.
     */
    private boolean mRevertingLocation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_detail_profile);
        // Registered before any request is sent so that replies reach the @Subscriber methods;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Must run before initData, which writes into the views and the toggle that findViews
        // looks up.
        findViews();
        initData();
    }
    
    private void initData() {
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .showImageForEmptyUri(R.drawable.default_avatar)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .build();
        userid = getIntent().getStringExtra(CommKey.key_userid);
        // Concatenating with "" turns a missing extra into the text "null", which is why the
        // checks below also compare with "null".
        mFaceUrl = "" + getIntent().getStringExtra(CommKey.key_faceurl);
        mMobileNo = "" + getIntent().getStringExtra(CommKey.key_mobileno);
        mNickName = "" + getIntent().getStringExtra(CommKey.key_nickname);
        
        // Local contact, if stored; without it the screen shows only the intent values until the
        // server reply arrives.
        User user = GetUserInfo.getUserById(context, userid);
        
        if (user != null) {
            Logger.e(TAG, "initData user!=null mFaceUrl:" + mFaceUrl);
            // Example: with no avatar extra mFaceUrl is "null", so it is replaced by the stored
            // avatar, which may itself be null.
            if (mFaceUrl == null || mFaceUrl.length() == 0 || mFaceUrl.equals("null")) {
                mFaceUrl = user.getAvatar();
            }
            if (mNickName == null || mNickName.length() == 0 || mNickName.equals("null")) {
                mNickName = user.getNick();
            }
            if (mMobileNo == null || mMobileNo.length() == 0 || mMobileNo.equals("null")) {
                mMobileNo = user.getTel();
            }
            
            mRemark = user.getBeizhu();
            String location = user.getRegion();
            // A missing region counts as "0". Only "1" turns the toggle on, and saveSetLocation
            // writes these same two values.
            if (location == null || location.length() == 0) {
                location = "0";
            }
            tbtn_location.setChecked(location.equals("1") ? true : false);
            Logger.e(TAG, "initData() userid:" + userid + "    location:"+ location);
        }

        // mRemark is set only from a local contact. Otherwise the placeholder 添加备注 is shown, and
        // remarkModify clears it before editing.
        if (mRemark != null && mRemark.length() > 0) {
            remark.setText(mRemark);
        } else {
            remark.setText("添加备注");
        }
        Logger.e(TAG, "initData mFaceUrl:" + mFaceUrl);
        // mFaceUrl can be null here only when the stored avatar replaced it.
        if (mFaceUrl != null) {
            imageLoader.displayImage(mFaceUrl, userImg, options);
        }
        phoneNumber.setText("手机：" + mMobileNo);
        if (mNickName == null) {
            mNickName = "";
        }
        name.setText("姓名：" + mNickName);
        // The reply goes to updateServerInfo, which overwrites these views with server data.
        if (userid != null) {
            getUserInfo();
        }
    }

    private void findViews() {
        userImg = (RoundImageView) findViewById(R.id.userImg);
        remark = (EditText) findViewById(R.id.remark);
        remarkModify = (Button) findViewById(R.id.remarkModify);
        remarkModifySure = (Button) findViewById(R.id.remarkModifysure);
        remark.setEnabled(false);
        name = (TextView) findViewById(R.id.name);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        certificationLis = (MyGridView) findViewById(R.id.certification_lis);
        userStar = (RatingBar) findViewById(R.id.userStar);
        userStarShow = (TextView) findViewById(R.id.userStar_show);
        deliverNumber = (TextView) findViewById(R.id.deliverNumber);
        answerTheSingular = (TextView) findViewById(R.id.answerTheSingular);
        theGreatNumber = (TextView) findViewById(R.id.theGreatNumber);
        highPraiseFor = (TextView) findViewById(R.id.highPraiseFor);
        badReviewSeveral = (TextView) findViewById(R.id.badReviewSeveral);
        location = (TextView) findViewById(R.id.location);
        makePhoneCall = (Button) findViewById(R.id.makePhoneCall);
        sendMessage = (Button) findViewById(R.id.sendMessage);
        focusOn = (Button) findViewById(R.id.focusOn);
        JoinTheBlacklist = (Button) findViewById(R.id.JoinTheBlacklist);
        toReport = (Button) findViewById(R.id.toReport);
        delete = (Button) findViewById(R.id.delete);
        tbtn_location = (ToggleButton) findViewById(R.id.tbtn_location);
        
        makePhoneCall.setOnClickListener(this);
        sendMessage.setOnClickListener(this);
        focusOn.setOnClickListener(this);
        JoinTheBlacklist.setOnClickListener(this);
        toReport.setOnClickListener(this);
        delete.setOnClickListener(this);
        remarkModify.setOnClickListener(this);
        remarkModifySure.setOnClickListener(this);
        highPraiseFor.setOnClickListener(this);
        badReviewSeveral.setOnClickListener(this);
        
        tbtn_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Requests are sent for user changes and for programmatic setChecked calls, except
                // during the reset in onFail.
                if (!mRevertingLocation) {
                    allowMyLocation(isChecked);
                }
            }
        });
    }
    
    /**
     * 允许我的位置
     * @param isAllow
     */
    public void allowMyLocation(boolean isAllow) {
        Logger.e(TAG, "allowMyLocation:" + isAllow);
        // friends_userid names the friend; action_type is "1" to allow sharing my location and "0"
        // to withdraw it.
        RequestParams params = new RequestParams();
        params.put("friends_userid", userid);
        params.put("action_type", isAllow ? "1" : "0");
        // Stored before sending so that both reply handlers know which state was requested.
        myIsAllow = isAllow;
        HttpUtilNew.getInstance().setFriendsPostsitonGet(
                params, context, "/openapi2/set_friends_postsiton_get/FriendsDetailProfileActivity");
    }
    
    /**
     * Success reply for the tag sent in allowMyLocation. The reply body is not read; only
     * myIsAllow is saved as region "1" or "0".
     */
    @Subscriber(tag = "/openapi2/set_friends_postsiton_get/FriendsDetailProfileActivity")
    private void updateAllowMyLocation(Map<String, Object> response){
        saveSetLocation(userid, myIsAllow ? "1" : "0");
    }
    
    /**
     * The failure tag is the request tag with failure_subscriber appended.
     */
    @Subscriber(tag = "/openapi2/set_friends_postsiton_get/FriendsDetailProfileActivityfailure_subscriber")
    private void onFail(Map<String, Object> response) {
        Toast.makeText(this, R.string.connect_failure, Toast.LENGTH_SHORT)
                .show();
        // Sets the toggle back to the state before the request. The change listener runs again, but
        // no new request is sent for the restored value.
        mRevertingLocation = true;
        tbtn_location.setChecked(!myIsAllow);
        mRevertingLocation = false;
    }

    /**
     * 获取用户信息
     */
    @Subscriber(tag = "/openapi2/getuserinfo/FriendsDetailProfileActivity")
    private void updateServerInfo(Map<String, Object> response) {
        // After rendering, the reply is kept in mResponse, which onClick and focusOnProcess read
        // from then on.
        initServerDataToLocal(response);
        mResponse = response;
    }
    
    /**
     * Also called after each follow change, so the follow button and mResponse reflect the server
     * state.
     */
    public void getUserInfo() {
        RequestParams params = new RequestParams();
        params.put("getuserid", userid);
        HttpUtilNew.getInstance().getUserInfo(params, context, "/openapi2/getuserinfo/FriendsDetailProfileActivity");
    }

    /**
     * toString is called on most values, so the reply must carry each of these keys with a
     * non-null value. Only myrole, mobileno_carri and face_url pass through String.valueOf.
     */
    private void initServerDataToLocal(Map<String, Object> response) {
        // remark备注，username 姓名，mobileno 手机，face_url脸谱地址，myrole用户角色，
        // send_num发货量，accept_num接单量，praise_num好评数，goods_num货评数，bad_num差评数，
        // focus 是否关注，position 位置，auditing已通过的审核列表，
        // 如头像与本地不一致，则更新通讯录。
        if(!StringUtil.isBlank(response.get("remark").toString())){
            remark.setText(response.get("remark").toString());
        }else{
            remark.setText("添加备注");
        }
        // A non-empty role is wrapped in parentheses and appended to the name, so role X gives
        // 姓名：name(X).
        String myroleStr = StringUtil.getMyrole(String.valueOf(response.get("myrole")));
        if (myroleStr != null && myroleStr.length() != 0) {
            myroleStr = "("+ myroleStr +")";
        }else {
            myroleStr = "";
        }
        if(!StringUtil.isBlank(response.get("username").toString())){
            name.setText("姓名："+response.get("username").toString() + myroleStr);
        }
        // The carrier is shown in parentheses after the number: mobileno M with carrier C shows as
        // 手机：M(C).
        String mobileno_carri = String.valueOf(response.get("mobileno_carri"));
        if(!StringUtil.isBlank(response.get("mobileno").toString())){
            if(!StringUtil.isBlank(mobileno_carri)){
                phoneNumber.setText("手机："+response.get("mobileno").toString() + "("+mobileno_carri+")");
            }else{
                phoneNumber.setText("手机："+response.get("mobileno").toString());
            }
        }
        if(!StringUtil.isBlank(response.get("star_level").toString())){
            // star_level is parsed as a float: "4.5" sets the bar to 4.5 and shows 4.5星级. Text
            // that is not a number throws NumberFormatException.
            userStar.setRating(Float.parseFloat(response.get("star_level").toString()));
            userStarShow.setText(response.get("star_level").toString()+"星级");
        }
        if(!StringUtil.isBlank(response.get("send_num").toString())){
            SpannableString tSS = new SpannableString("发货量:"+response.get("send_num").toString());  
            // Colours characters 0 to 2, the three-character label, black. The colon and the count
            // keep the view's default colour: in 发货量:12 only 发货量 is black.
            tSS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            deliverNumber.setText(tSS);
        }
        if(!StringUtil.isBlank(response.get("accept_num").toString())){
            SpannableString tSS = new SpannableString("接单量:"+response.get("accept_num").toString());  
            tSS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answerTheSingular.setText(tSS);
        }
        if(!StringUtil.isBlank(response.get("praise_num").toString())){
            theGreatNumber.setText(response.get("praise_num").toString());
        }
        if(!StringUtil.isBlank(response.get("goods_num").toString())){
            highPraiseFor.setText(response.get("goods_num").toString());
        }
        if(!StringUtil.isBlank(response.get("bad_num").toString())){
            badReviewSeveral.setText(response.get("bad_num").toString());
        }
        if(!StringUtil.isBlank(response.get("position").toString())){
            location.setText("位置："+response.get("position").toString());
        }else{
            location.setText("位置：");
        }
        // "1" means the friend is already followed, so the button offers unfollowing. onClick
        // reads the tag to choose between dialog types 1 and 0.
        if(response.get("focus").toString().equals("1")){
            focusOn.setBackgroundResource(R.drawable.focusoff);
            focusOn.setTag("取消关注");
        }else{
            focusOn.setBackgroundResource(R.drawable.focuson);
            focusOn.setTag("关注");
        }
        imageLoader.displayImage(String.valueOf(response.get("face_url")), userImg, options);
        
        ArrayList<HashMap<String, Object>> certifiedList;//已认证列表
        // An unchecked cast: auditing must hold a list of maps, which the adapter shows as the
        // grid of passed checks.
        certifiedList = ((ArrayList<HashMap<String, Object>>)response.get("auditing"));
        certifiedAdapter = new FrendsCertifiedAdapter(this,certifiedList);
        certificationLis.setAdapter(certifiedAdapter);
        // When the server avatar differs from the one shown at start, the local contact is
        // updated. mFaceUrl can be null here when the local contact has no avatar.
        if (!String.valueOf(response.get("face_url")).equals(mFaceUrl)) {
            updateUserFaceUrl(userid, String.valueOf(response.get("face_url")));
        }
    }
    
    @Override
    public void onClick(View v) {
        // Uses the server number once a reply is loaded, otherwise the intent or local number.
        if(v == makePhoneCall){
            String s;
            if (mResponse == null) {
                s = mMobileNo;
            }else {
                s = mResponse.get("mobileno").toString();
            }
            // ACTION_CALL places the call directly instead of opening the dialer, which needs the
            // CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ s)); // 意图：呼叫
            startActivity(intent);
        }else if(v == sendMessage){
            // Compares with the signed-in user's id from shared preferences, so the user cannot
            // open a chat with themselves.
            if(userid.equals(SharedPreferencesUtil.readUserid(this))){
                Toast.makeText(getApplicationContext(), "不能和自己聊天。。", Toast.LENGTH_SHORT).show();
            }else{
            Intent intent = new Intent();
            intent.putExtra("userId", userid);
            // The fallback is the name view's text, label included.
            if (StringUtil.isBlank(mNickName)) {
                intent.putExtra("userNick", String.valueOf(name.getText()));
            }else {
                intent.putExtra("userNick", mNickName);
            }
            intent.setClass(FriendsDetailProfileActivity.this, ChatActivity.class);
            startActivity(intent);
            }
        }else if(v == focusOn){
            // Before any reply the tag is null, String.valueOf gives "null", and the follow dialog
            // (type 0) opens.
            if(String.valueOf(focusOn.getTag()).equals("取消关注")){
                notifyDialog(1);
            }else{
                notifyDialog(0);
            }
        }else if(v == JoinTheBlacklist){
            notifyDialog(2);
        }else if(v == toReport){
            Intent intent = new Intent();
            intent.putExtra("userId", userid);
            intent.putExtra("typename", "其它");
            intent.putExtra("billno", "");
            intent.setClass(FriendsDetailProfileActivity.this, ComplainsActivity.class);
            startActivity(intent);
        }else if(v == delete){
            notifyDialog(3);
        }else if (v == remarkModifySure) {
            // Only non-blank text is sent; a blank remark is rejected here with a toast.
            if (StringUtil.isBlank(remark.getText().toString())) {
                Toast.makeText(getApplicationContext(), "请先输入备注", Toast.LENGTH_SHORT).show();
            }else {
                editRemark();
            }
        }else if (v == remarkModify) {
            // Clears the placeholder so that it is not edited or saved as a remark.
            if (!StringUtil.isBlank(remark.getText().toString())
                    && remark.getText().toString().equals("添加备注")) {
                remark.setText("");
            }
            remark.setEnabled(true);
            // Moves the cursor to the end of the existing remark.
            remark.setSelection(remark.getText().toString().length());
            remark.setFocusableInTouchMode(true);
            remark.requestFocus();
            remark.setCompoundDrawables(null, null, null, null);
            
            // 显示软键盘
            InputMethodManager inputManager =
                    (InputMethodManager) remark.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(remark, 0);
            // Swaps the edit button for the confirm button; updateRemark swaps them back once the
            // server accepts the remark.
            remarkModify.setVisibility(View.GONE);
            remarkModifySure.setVisibility(View.VISIBLE);
            
        }else if (v == highPraiseFor) {
            // The two counters open the same list screen, with type and index 0 for good reviews
            // and 1 for bad reviews.
            Intent intent = new Intent(this, MyGoodsList.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "highpraise");
            bundle.putInt("index", 0);
            bundle.putString("getuserid", userid);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if (v == badReviewSeveral) {
            Intent intent = new Intent(this, MyGoodsList.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "badpraise");
            bundle.putInt("index", 1);
            bundle.putString("getuserid", userid);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**
     * 弹出的对话框
     * @param type 0：关注 1：取消关注 2：加入黑名单 3：删除好友
     */
private void notifyDialog(final int type){
        // Each call builds a new dialog and stores it in the dialog field, which the button
        // listeners dismiss. A type other than 0 to 3 keeps the layout's title and makes OK do
        // nothing.
        dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.notify_dialog);
        TextView tv_title = (TextView)dialog.findViewById(R.id.title);
        Button  btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);
        btn_cancel.setText("取消");
        btn_ok.setText("确定");
        if(type == 0){
            tv_title.setText("关注后将收到此人发布的货源或车源信息");
        }else if(type == 1){
            tv_title.setText("确定取消关注");
        }else if(type == 2){
            tv_title.setText("确定将此好友加入黑名单？");
        }else if(type == 3){
            tv_title.setText("确定要删除此好友？");
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                // Types 0 and 1 run the same call, because focusOnProcess chooses follow or
                // unfollow from mResponse, not from type.
                if(type == 0){
                    focusOnProcess();
                    dialog.dismiss();  
                }else if(type == 1){
                    focusOnProcess();
                    dialog.dismiss();
                }else if(type == 2){
                    moveToBlacklist(userid);
                    dialog.dismiss();
                  }else if(type == 3){
                    // deleteContact returns at once and works on a background thread, so the
                    // invite messages below are removed while it runs, whether or not the removal
                    // succeeds.
                    deleteContact();
                    InviteMessgeDao dao = new InviteMessgeDao(FriendsDetailProfileActivity.this);
                    dao.deleteMessage(userid);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    /**
     * 删除联系人
     */
    public void deleteContact() {
        // Runs the removal off the UI thread and posts the result back with runOnUiThread, because
        // views and toasts need the UI thread.
        final String st1 = getResources().getString(R.string.deleting);
        final String st2 = getResources().getString(R.string.Delete_failed);

            DialogLoading.getInstance().showLoading(this, st1, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The server-side removal comes first. If it throws, the local database
                        // and the in-memory list are left as they were.
                        EMContactManager.getInstance().deleteContact(userid);
                        UserDao dao = new UserDao(FriendsDetailProfileActivity.this);
                        dao.deleteContact(userid);
                        MyApplication.getInstance().getContactList().remove(userid);
                        runOnUiThread(new Runnable() {
                            public void run() {
                            	DialogLoading.getInstance().dimissLoading();
                                // Both paths close the screen; the failure path also shows a toast
                                // with the error message.
                                finish();
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                            	DialogLoading.getInstance().dimissLoading();
                                finish();
                                Toast.makeText(FriendsDetailProfileActivity.this, st2 + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        }
    /**
     * 移入黑名单
     * @param username
     */
    private void moveToBlacklist(final String username){
            // Follows the same thread pattern as deleteContact, except that the screen stays open
            // when the blacklist call fails.
            final String st1 = getResources().getString(R.string.Is_moved_into_blacklist);
            final String st2 = getResources().getString(R.string.Move_into_blacklist_success);
            final String st3 = getResources().getString(R.string.Move_into_blacklist_failure);
                DialogLoading.getInstance().showLoading(this, st1, false);
                new Thread(new Runnable() {
                    public void run() {
    				try {
    				    EMContactManager.getInstance().addUserToBlackList(username,false);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DialogLoading.getInstance().dimissLoading();
                                    Toast.makeText(FriendsDetailProfileActivity.this, st2, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DialogLoading.getInstance().dimissLoading();
                                    Toast.makeText(FriendsDetailProfileActivity.this, st3, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
        }
    
    /**
     * 关注处理（1,关注 0,取消关注）
     */
    private void focusOnProcess() {
        RequestParams params = new RequestParams();
        params.put("focus_userid", userid);
        // Sends the opposite of the current focus value: "1" becomes action_type "0" (unfollow),
        // and anything else becomes "1" (follow).
        if (mResponse != null) {
            if(mResponse.get("focus").toString().equals("1")){
                params.put("action_type","0");
            }else{
                params.put("action_type","1");
            }
        }
        HttpUtilNew.getInstance().focusSet(params, context, "/openapi2/focusset/FriendsDetailProfileActivity");
        
    }
    
    @Subscriber(tag = "/openapi2/focusset/FriendsDetailProfileActivity")
    private void updateFocus(Map<String, Object> response){
        // The reply body is not used; fetching the profile again updates the button, its tag and
        // mResponse.
        getUserInfo();
    }
    
    /**
     * 修改备注
     */
    private void editRemark() {
        RequestParams params = new RequestParams();
        params.put("friends_userid", userid);
        // Sends the EditText text as it stands; onClick has already rejected a blank remark.
        params.put("remark", remark.getText().toString()); // 备注名称
        HttpUtilNew.getInstance().friendsRemarkUpdate(params, context, "/openapi2/friendsremarkupdate/FriendsDetailProfileActivity");
    }
    
    @Subscriber(tag = "/openapi2/friendsremarkupdate/FriendsDetailProfileActivity")
    private void updateRemark(Map<String, Object> response) {
        // 返回原来状态
        remark.setEnabled(false);
        // Makes the remark read-only again and clears the edit button's text label.
        remarkModify.setText("");
        remarkModify.setVisibility(View.VISIBLE);
        remarkModifySure.setVisibility(View.GONE);
        // Saves the remark locally only after the server accepted it. saveUserRemark reads the
        // EditText again, not the reply.
        saveUserRemark(userid);
    }
    
    /**
     * saveSetLocation, saveUserRemark and updateUserFaceUrl share the same pattern: change one
     * field on the stored contact, then write it to the database and the in-memory list.
     * saveSetLocation and updateUserFaceUrl do nothing when the contact is not in UserDao.
     */
    private void saveSetLocation(String userId, String val) {
        UserDao userDao = new UserDao(this);
        Map<String, User> userMap = userDao.getUserByUserId(userId);
        // Looks the contact up under the field userid. Every caller passes that same field as
        // userId, so both keys agree.
        User user = userMap.get(userid);
        if (user == null) {
            return;
        }
        // The stored "1" or "0" is the value that initData reads back to set the toggle on the
        // next visit.
        user.setRegion(val);
        
        GetUserInfo.setUserHearder(userId, user);
        userDao.updateContact(user);
        Map<String, User> users =
                MyApplication.getInstance().getContactList();
        // Replaces the entry under the contact's own id in the shared contact map, then hands the
        // map back to the application.
        users.put(user.getUserid(), user);
        MyApplication
                .getInstance().setContactList(users);
        // Redraws the friends list so that it shows the changed contact.
        FragmentFriends.getInstance().refresh();
        Logger.e(TAG, "saveSetLocation()" + " userid:" + userid
                + "    val:" + val + "   getRegion:" + user.getRegion());
    }

    /**
     * Called only from updateRemark. It stores the current EditText text as the contact's remark,
     * following the pattern described above.
     */
    private void saveUserRemark(String userId){
        UserDao userDao = new UserDao(this);
        Map<String, User> userMap = userDao.getUserByUserId(userId);
        User user = userMap.get(userid);
        user.setBeizhu(remark.getText().toString());
        
        GetUserInfo.setUserHearder(userId, user);
        userDao.updateContact(user);
        Map<String, User> users =
                MyApplication.getInstance().getContactList();
        users.put(user.getUserid(), user);
        MyApplication
            .getInstance().setContactList(users);
        FragmentFriends.getInstance().refresh();
    }
    
    /**
     * Called from initServerDataToLocal whenever the server avatar differs from the mFaceUrl value
     * set at start.
     */
    private void updateUserFaceUrl(String userId, String faceUrl){
        UserDao userDao = new UserDao(this);
        Map<String, User> userMap = userDao.getUserByUserId(userId);
        User user = userMap.get(userid);
        if (user == null) {
            return;
        }
        user.setAvatar(faceUrl);
        
        GetUserInfo.setUserHearder(userId, user);
        userDao.updateContact(user);
        Map<String, User> users =
                MyApplication.getInstance().getContactList();
        users.put(user.getUserid(), user);
        MyApplication
            .getInstance().setContactList(users);
        // refresh runs only when a FragmentFriends instance exists.
        if (FragmentFriends.getInstance() != null) {
            FragmentFriends.getInstance().refresh();
        }
    }
    
    /**
     * Its single View parameter matches the signature Android needs for a method named in a
     * layout's onClick attribute.
     */
    public void back(View view) {
        finish();
    }
    
    @Override
    protected void onDestroy() {
        // Unregistered before the activity is torn down, so replies that arrive later do not reach
        // this screen's subscribers.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
