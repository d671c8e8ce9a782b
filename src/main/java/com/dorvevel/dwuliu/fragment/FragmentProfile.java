/*
 * Shows the logged-in user's profile screen (name, phone, location, star rating, order and review
 * counts, avatar and a grid of certification items) and routes taps on its rows to other screens.
 * When the activity is created, the header is filled from values cached in SharedPreferences, so
 * something shows before the network answers. On every onResume, and whenever the fragment is
 * un-hidden, getUserInfo asks HttpUtilNew for fresh data under an EventBus tag. The reply arrives
 * in updateServerInfo, which keeps the map, redraws the views and writes selected fields back to
 * SharedPreferences for the next cached start. EventBus registration in onCreateView is paired
 * with unregistration in onDestroy.
 */
package com.dorvevel.dwuliu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.AboutUsActivity;
import com.dorvevel.dwuliu.activity.CertificationActivity;
import com.dorvevel.dwuliu.activity.MyGoodsList;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.activity.my.MyAuthenticationActivity;
import com.dorvevel.dwuliu.activity.my.MyComplaintsActivity;
import com.dorvevel.dwuliu.activity.my.MyUserInfoActivity;
import com.dorvevel.dwuliu.activity.my.SettingActivity;
import com.dorvevel.dwuliu.activity.my.fund.FundAccountActivity;
import com.dorvevel.dwuliu.adapter.FrendsCertifiedAdapter;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.SerializableMap;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.view.AddPopWindow;
import com.dorvevel.dwuliu.view.MyGridView;
import com.dorvevel.dwuliu.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * One click listener serves every clickable view found in findViews; onClick tells them apart by
 * comparing view references, while the certification grid gets its own item listener.
 */
public class FragmentProfile extends BaseFragment implements View.OnClickListener {
	private RelativeLayout rlFragmentprofileCertification, rlFragmentprofileAccount, rlFragmentprofileSafety, rlFragmentprofileBusiness, rlFragmentprofileSet,rlfragmentprofile_authentication;
	private RelativeLayout rlfragmentprofile_aboutus,rlsetting_complain;
	private LinearLayout personInfoView;
	private TextView tvAccountName, tvAccountPhoneNumber, tvAccountPosition, tvAccountDeliverNumber, tvAccountAnswerTheSingular, tvAccountTheGreatNumber, tvAccountHighPraiseFor, tvAccountBadReviewSeveral;
	private TextView tvuserStarShow;
	private RoundImageView accountUserImg;
	private RatingBar accountUserStar;
	private static FragmentProfile instance = null;
	private DisplayImageOptions options;
	/**
	 * Shared ImageLoader singleton, used for both the cached avatar and the server avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	// 认证列表
	private ArrayList<HashMap<String, Object>> certifiedList;
	private FrendsCertifiedAdapter certifiedAdapter;
	private MyGridView tvAccountCertificationLis;
	private RelativeLayout re_topInfo, re_business;
	private RelativeLayout iv_add, title;
	
	/**
	 * Stays null until the first server reply reaches updateServerInfo; the authentication row
	 * checks it and shows a toast instead of opening its screen while it is null.
	 */
	private Map<String, Object> serverResponse;

	/**
	 * Log tag passed to Logger in saveUserInfo.
	 */
	String TAG = "FragmentProfile";
	/*
	 * 初始化时在两个地方取数据，一个是本地，一个服务器。 本地是为了效果，服务器数据可能慢些 服务器数据获得后，更改本地数据，以保持同步
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Subscribes this fragment so updateServerInfo can receive replies; onDestroy removes the
		// subscription.
		EventBus.getDefault().register(this);

		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Avatar options, with memory and disk caching and the default avatar drawable shown for
		// an empty URI; both displayImage calls use them.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// findViews must run before initData, because initData writes into the views it looks up;
		// both depend on getView(), which holds the layout returned by onCreateView.
		findViews();
		
		initData();
	}

	/**
	 * The tag string matches the one getUserInfo passes to HttpUtilNew, so changing one without
	 * the other cuts this fragment off from its replies.
	 */
	@Subscriber(tag = "/openapi2/getuserinfo/FragmentProfile")
	private void updateServerInfo(Map<String, Object> response) {
		serverResponse = response; // 保存一份

		initServerDataToLocal(response);
	}

	/**
	 * Fires the request keyed by the stored user id and returns at once; the result comes back
	 * through updateServerInfo, not through this method.
	 */
	public void getUserInfo() {
		RequestParams params = new RequestParams();
		params.put("getuserid", SharedPreferencesUtil.readUserid(getActivity()));
		HttpUtilNew.getInstance().getUserInfo(params, getActivity(), "/openapi2/getuserinfo/FragmentProfile");
	}

	/**
	 * 处理数据，数据来源为服务器返回的数据，再更新到本地的数据。
	 * 
	 * @param response
	 */
	private void initServerDataToLocal(Map<String, Object> response) {
		// A reply can arrive after the fragment has left its activity; without a context the view
		// updates and SharedPreferences writes below cannot run, so the reply is dropped.
		if (getActivity() == null) {
			return;
		}

		String myroleStr = SharedPreferencesUtil
				.getMyUserIdentity(getActivity());

		// An empty role is left empty; otherwise it is bracketed, e.g. a role text X becomes "(X)"
		// appended after the name.
		if (myroleStr.equals(""))
			myroleStr = myroleStr;
		else
			myroleStr = "(" + myroleStr + ")";

		// Each field below calls toString() on response.get(...), so every key read here must be
		// present and non-null or the call throws; a blank username falls back to the mobile
		// number.
		if (!StringUtil.isBlank(response.get("username").toString()))// 用户名
			tvAccountName.setText("姓名：" + response.get("username").toString()
					+ myroleStr);
		else // 用手机号代替名字
			tvAccountName.setText("姓名：" + response.get("mobileno").toString()
					+ myroleStr);

		// Stores the bracketed role, but saveUserInfo later in this method overwrites the same
		// preference with the mapped value of "myrole".
		SharedPreferencesUtil.saveMyUserIdentity(getActivity(), myroleStr);
		
		if (!StringUtil.isBlank(response.get("mobileno").toString()))// 手机号
			tvAccountPhoneNumber.setText("手机：" + response.get("mobileno").toString());
		else
			tvAccountPhoneNumber.setText("手机：");

		// star_level must parse as a float or this throws NumberFormatException; a value such as
		// 4.5 sets the rating bar and shows "4.5" followed by the star suffix.
		if (!StringUtil.isBlank(response.get("star_level").toString())) {// 星级

			accountUserStar.setRating(Float.parseFloat(response.get("star_level").toString()));
			tvuserStarShow.setText(new StringBuilder(response.get("star_level").toString()).append("星级").toString());
		}
		
		if (!StringUtil.isBlank(response.get("send_num").toString())) {// 发货量
			SpannableString tSS = new SpannableString("发货量:" + response.get("send_num").toString());
			// The span covers characters 0 to 2, which are the three label characters before the
			// colon. With "发货量:12", the label is black and ":12" keeps the view's own colour.
			tSS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvAccountDeliverNumber.setText(tSS);
		}

		// Same layout as the shipment count: a blank value leaves the view's previous text in
		// place.
		if (!StringUtil.isBlank(response.get("accept_num").toString())) {// 接单量
			SpannableString tSS = new SpannableString("接单量:" + response.get("accept_num").toString());
			tSS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvAccountAnswerTheSingular.setText(tSS);
		}

		// For these three counts a blank value also leaves the old text, unlike position below,
		// which falls back to a bare label.
		if (!StringUtil.isBlank(response.get("praise_num").toString()))
			tvAccountTheGreatNumber.setText(response.get("praise_num").toString());

		if (!StringUtil.isBlank(response.get("goods_num").toString()))
			tvAccountHighPraiseFor.setText(response.get("goods_num").toString());

		if (!StringUtil.isBlank(response.get("bad_num").toString()))
			tvAccountBadReviewSeveral.setText(response.get("bad_num").toString());

		if (!StringUtil.isBlank(response.get("position").toString()))
			tvAccountPosition.setText("位置：" + response.get("position").toString());
		else
			tvAccountPosition.setText("位置：");

		// Caches the fresh values so the next initData shows them before the network answers.
		saveUserInfo(response);

		// 加载图片
		imageLoader.displayImage(String.valueOf(response.get("face_url")),accountUserImg, options);

		// Unchecked cast: "auditing" must hold an ArrayList of HashMaps. Each reply builds a new
		// adapter around the new list.
		certifiedList = (ArrayList<HashMap<String, Object>>) response.get("auditing");
		certifiedAdapter = new FrendsCertifiedAdapter(getActivity(), certifiedList);
		tvAccountCertificationLis.setAdapter(certifiedAdapter);
		tvAccountCertificationLis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The click reads the certifiedList field at click time, so it uses the
						// latest reply's list. Each item must carry auditing_name, typename,
						// url_path and checkresult, because all four are passed to
						// CertificationActivity.
						HashMap<String, Object> dataMap = certifiedList.get(position);
						String strVerifyName = dataMap.get("auditing_name").toString();
						Intent intent = new Intent();
						intent.setClass(getActivity(),CertificationActivity.class);
						intent.putExtra(CommKey.key_name, strVerifyName);
						intent.putExtra(CommKey.type_name, dataMap.get("typename").toString());
						intent.putExtra(CommKey.url_path, dataMap.get("url_path").toString());
						intent.putExtra(CommKey.check_result, dataMap.get("checkresult").toString());
						startActivity(intent);
					}
				});

	}

	/**
	 * 保存登录用户的信息
	 * 
	 * @param response
	 */
	private void saveUserInfo(Map<String, Object> response) {
		// String.valueOf turns a missing value into the text "null" instead of throwing, unlike
		// the toString() calls in initServerDataToLocal.
		SharedPreferencesUtil.saveMyFaceUrl(getActivity(), String.valueOf(response.get("face_url")));
		SharedPreferencesUtil.saveMyUserName(getActivity(), String.valueOf(response.get("username")));
		SharedPreferencesUtil.saveMyUserSex(getActivity(), String.valueOf(response.get("sex")));
		SharedPreferencesUtil.saveMyUserLocation(getActivity(),String.valueOf(response.get("position")));
		
		// get_position 为空时按 0 处理，只有 1 时保存为 true
		String loc = "" + response.get("get_position");
		// Because loc is built by string concatenation, a missing key yields "null" rather than
		// null or an empty string.
		Logger.e(TAG, "saveUserInfo get_position:" + loc);

		if (loc == null || loc.length() == 0)
			loc = "0";

		// Only the exact string "1" stores true; "0", "null" or any other value stores false.
		if (loc.equals("1"))
			SharedPreferencesUtil.saveSetLocalPosition(getActivity(), true);
		else
			SharedPreferencesUtil.saveSetLocalPosition(getActivity(), false);

		// The role code is mapped through StringUtil.getMyrole, and this stored text is what
		// initData and the next initServerDataToLocal read and bracket.
		String myroleStr = StringUtil.getMyrole(String.valueOf(response.get("myrole"))); // 身份
		SharedPreferencesUtil.saveMyUserIdentity(getActivity(), myroleStr);
	}

	/**
	 * Needs getView() to be non-null. Each clickable view is wired to this fragment's onClick.
	 */
	private void findViews() {
		re_topInfo = (RelativeLayout) getView().findViewById(R.id.re_topInfo);
		title = (RelativeLayout) getView().findViewById(R.id.title);
		iv_add = (RelativeLayout) getView().findViewById(R.id.iv_add);
		accountUserImg = (RoundImageView) getView().findViewById(R.id.account_userImg);
		personInfoView = (LinearLayout) getView().findViewById(R.id.personInfo_view);
		tvAccountName = (TextView) getView().findViewById(R.id.tv_account_name);
		tvAccountPhoneNumber = (TextView) getView().findViewById(R.id.tv_account_phoneNumber);
		tvAccountPosition = (TextView) getView().findViewById(R.id.tv_account_position);
		accountUserStar = (RatingBar) getView().findViewById(R.id.account_userStar);
		tvuserStarShow = (TextView) getView().findViewById(R.id.tv_userStar_show);
		tvAccountDeliverNumber = (TextView) getView().findViewById(R.id.tv_account_deliverNumber);
		tvAccountAnswerTheSingular = (TextView) getView().findViewById(R.id.tv_account_answerTheSingular);
		tvAccountTheGreatNumber = (TextView) getView().findViewById(R.id.tv_account_theGreatNumber);
		tvAccountHighPraiseFor = (TextView) getView().findViewById(R.id.tv_account_highPraiseFor);
		tvAccountBadReviewSeveral = (TextView) getView().findViewById(R.id.tv_account_badReviewSeveral);

		tvAccountCertificationLis = (MyGridView) getView().findViewById(R.id.tv_account_certification_lis);

		rlFragmentprofileCertification = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_certification);
		rlFragmentprofileAccount = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_account);
		rlFragmentprofileSafety = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_safety);
		rlFragmentprofileBusiness = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_business);
		rlFragmentprofileSet = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_set);
		rlfragmentprofile_aboutus = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_aboutus);
		rlsetting_complain = (RelativeLayout) getView().findViewById(R.id.rl_setting_complain);
		rlfragmentprofile_authentication = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_authentication);
		iv_add.setOnClickListener(this);
		rlFragmentprofileBusiness.setOnClickListener(this);
		rlFragmentprofileSafety.setOnClickListener(this);
		rlFragmentprofileAccount.setOnClickListener(this);
		rlFragmentprofileSet.setOnClickListener(this);
		rlfragmentprofile_aboutus.setOnClickListener(this);
		re_topInfo.setOnClickListener(this);
		tvAccountHighPraiseFor.setOnClickListener(this);
		tvAccountBadReviewSeveral.setOnClickListener(this);
		tvAccountDeliverNumber.setOnClickListener(this);
		tvAccountAnswerTheSingular.setOnClickListener(this);
		rlsetting_complain.setOnClickListener(this);
		rlfragmentprofile_authentication.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes from the server each time the screen comes back to the foreground.
		getUserInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing or hiding a fragment with show/hide does not trigger onResume, so becoming
		// visible again is the other point where a refresh is requested.
		if (hidden) {
			System.out.println();
		} else {
			System.out.println();
			getUserInfo();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Fills the header only from SharedPreferences, so it works offline. The labels here use an
	 * ASCII colon, while the server path uses the full-width one, so the text changes slightly
	 * once a reply arrives.
	 */
	private void initData() {
		String faceurl = SharedPreferencesUtil.getMyFaceUrl(getActivity());
		String username = SharedPreferencesUtil.getMyUserName(getActivity());
		String positon = SharedPreferencesUtil.getMyUserLocation(getActivity());
		String myroleStr = SharedPreferencesUtil.getMyUserIdentity(getActivity());

		String mobile = SharedPreferencesUtil.readPhoneNum(getActivity());

		
		imageLoader.displayImage(faceurl, accountUserImg, options);

		if (myroleStr.equals(""))
			myroleStr = myroleStr;
		else
			myroleStr = "(" + myroleStr + ")";

		// A blank cached name falls back to the stored phone number, as the server path does.
		if (!StringUtil.isBlank(username))
			tvAccountName.setText("姓名:" + username + myroleStr);
		else
			tvAccountName.setText("姓名:" + mobile + myroleStr);

		if (!StringUtil.isBlank(mobile))
			tvAccountPhoneNumber.setText("手机:" + mobile);
		else
			tvAccountPhoneNumber.setText("手机:");

		if (!StringUtil.isBlank(positon))
			tvAccountPosition.setText("位置:" + positon);
		else
			tvAccountPosition.setText("位置:");
	}

	/**
	 * Several rows open MyGoodsList, told apart by the "type" and "index" extras. The good and bad
	 * review counts use index 0 and 1, and the shipment and accepted counts share type
	 * "MyGoodsList" with index 0 and 1.
	 */
	@Override
	public void onClick(View v) {
		if (v == iv_add) {
			// The cast requires the host activity to be MainActivity; any other host throws
			// ClassCastException.
			Activity mActivity = (MainActivity) getActivity();
			AddPopWindow addPopWindow = new AddPopWindow(mActivity,R.layout.popupwindow_add);
			addPopWindow.showPopupWindow(iv_add);
		} else if (v == rlFragmentprofileSet) {
			startActivity(new Intent(getActivity(), SettingActivity.class));
		} else if (v == re_topInfo) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyUserInfoActivity.class);
			startActivity(intent);
		} else if (v == tvAccountHighPraiseFor) {
			Intent intent = new Intent(getActivity(), MyGoodsList.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "highpraise");
			bundle.putInt("index", 0);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == tvAccountBadReviewSeveral) {
			Intent intent = new Intent(getActivity(), MyGoodsList.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "badpraise");
			bundle.putInt("index", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == rlFragmentprofileBusiness) { // 商务合作
			Intent intent = new Intent(getActivity(), MyWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("URL", "http://www.cargo-app.example/webApp/swhz.html");
			bundle.putString("TITLE", "商务合作");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == rlFragmentprofileAccount) {
			Intent intent = new Intent(getActivity(),
					FundAccountActivity.class);
			startActivity(intent);
		} else if (v == rlFragmentprofileSafety) {
			Intent intent = new Intent(getActivity(), MyGoodsList.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "MyGoodsInsuranceList");
			bundle.putInt("index", 0);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}else if (v == rlfragmentprofile_aboutus) {
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
		} else if (v== tvAccountDeliverNumber) {
			Intent intent = new Intent(getActivity(), MyGoodsList.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "MyGoodsList");
			bundle.putInt("index", 0);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v==tvAccountAnswerTheSingular) {
			Intent intent = new Intent(getActivity(),MyGoodsList.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "MyGoodsList");
			bundle.putInt("index", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == rlsetting_complain) {
			startActivity(new Intent(getActivity(),MyComplaintsActivity.class));
		} else if (v == rlfragmentprofile_authentication) {
			// Without a server reply there is nothing to pass on, so the user gets a toast and no
			// screen opens.
			if (serverResponse == null) {
				ToastUtil.showMessage(getActivity(), "获取服务器数据出错");
				return;
			}
			
			Intent intent = new Intent(getActivity(), MyAuthenticationActivity.class);
			// SerializableMap wraps the whole last reply so it can travel in the Bundle under the
			// key "map".
			SerializableMap myMap = new SerializableMap();
			myMap.setMap(serverResponse);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("map", myMap);
			intent.putExtras(bundle);
			
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Balances the register call in onCreateView so the bus stops delivering to a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
