/*
 * Shows the profile of a user who is not yet a friend and offers following, blacklisting,
 * reporting, a friend request and review lists. Profile requests go out through HttpUtilNew with a
 * tag string. EventBus delivers the reply to the @Subscriber method that carries the same tag, so
 * the activity registers in onCreate before asking and unregisters in onDestroy. The last profile
 * map is kept in mResponse, and focusOnProcess reads it to decide whether to follow or unfollow. A
 * follow-change reply triggers a fresh profile fetch, which resets the follow button text.
 * Blacklisting runs on a worker thread and returns to the UI thread for feedback.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.ComplainsActivity;
import com.dorvevel.dwuliu.activity.MyGoodsList;
import com.dorvevel.dwuliu.adapter.FrendsCertifiedAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.view.MyGridView;
import com.dorvevel.dwuliu.view.RoundImageView;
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
 * 非好友个人资料详情
 */
public class NoFriendsDetailProfileActivity extends BaseActivity implements
		View.OnClickListener {

	private RoundImageView userImg;
	private TextView name;
	private MyGridView certificationLis;
	private RatingBar userStar;
	private TextView userStarShow;
	private TextView deliverNumber;// 发货数
	private TextView answerTheSingular;// 接单数
	private TextView theGreatNumber;
	private TextView highPraiseFor;
	private TextView badReviewSeveral;
	private TextView location;
	private Button JoinTheBlacklist;
	private Button toReport;
	private Button focusOn;// 关注
	private Button addFrends;// 添加好友
	/**
	 * Id of the profile being shown, taken from the CommKey.key_userid extra. Every request and
	 * child screen uses it.
	 */
	private String userid;
	private FrendsCertifiedAdapter certifiedAdapter;

	// 下面是图片显示相关的变量
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_friends_detail_profile);
		// Registration must come before initData, because initData starts the request whose reply
		// arrives through the bus.
		EventBus.getDefault().register(this);
		findViews();
		initData();
	}

	private void initData() {

		// Avatars are cached in memory and on disk and follow EXIF orientation. They fall back to
		// the default avatar when the URL is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		getIntent().getParcelableArrayExtra("userItem");
		userid = getIntent().getStringExtra(CommKey.key_userid);

		// Without a user id no request is made, and the views keep their layout defaults.
		if (userid != null) {
			getUserInfo();
		}
	}

	/**
	 * The tag must equal the string passed in getUserInfo, or the reply never reaches this method.
	 * The map is stored only after the views are filled.
	 */
	@Subscriber(tag = "/openapi2/getuserinfo/NoFriendsDetailProfileActivity")
	private void updateServerInfo(Map<String, Object> response) {
		initServerDataToLocal(response);
		mResponse = response;
	}

	/**
	 * Only fires the request. The result comes back asynchronously to updateServerInfo.
	 */
	public void getUserInfo() {
		RequestParams taskParams = new RequestParams();
		taskParams.put("getuserid", userid);
		HttpUtilNew.getInstance().getUserInfo(taskParams, context,
				"/openapi2/getuserinfo/NoFriendsDetailProfileActivity");
	}

	/**
	 * Every key read here with toString must be present in the map, because a missing one yields
	 * null. A role text R is appended in parentheses, so the name line becomes "姓名：<name>(R)". An
	 * empty role adds nothing.
	 */
	private void initServerDataToLocal(Map<String, Object> response) {
		String myroleStr = StringUtil.getMyrole(String.valueOf(response
				.get("myrole")));
		if (myroleStr == null || myroleStr.length() == 0) {
			myroleStr = "";
		} else {
			myroleStr = "(" + myroleStr + ")";
		}

		if (!StringUtil.isBlank(response.get("username").toString()))
			name.setText("姓名：" + response.get("username").toString() + myroleStr);

		// star_level must parse as a float. For example, "4.5" gives a rating of 4.5 and the label
		// "4.5星级".
		if (!StringUtil.isBlank(response.get("star_level").toString())) {
			userStar.setRating(Float.parseFloat(response.get("star_level")
					.toString()));
			userStarShow.setText(response.get("star_level").toString() + "星级");
		}

		if (!StringUtil.isBlank(response.get("send_num").toString()))
			{
				SpannableString tSS = new SpannableString("发货:"
						+ response.get("send_num").toString());
				// Colors only the first three characters, the "发货:" prefix, black. The count after
				// it keeps the view's own color. The 接单 line below works the same way.
				tSS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliverNumber.setText(tSS);
			}
		if (!StringUtil.isBlank(response.get("accept_num").toString()))
			{
				SpannableString tSS = new SpannableString("接单:"
						+ response.get("accept_num").toString());
				tSS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				answerTheSingular.setText(tSS);
			}

		if (!StringUtil.isBlank(response.get("praise_num").toString()))
			theGreatNumber.setText(response.get("praise_num").toString());

		if (!StringUtil.isBlank(response.get("goods_num").toString()))
			highPraiseFor.setText(response.get("goods_num").toString());

		if (!StringUtil.isBlank(response.get("bad_num").toString()))
			badReviewSeveral.setText(response.get("bad_num").toString());

		// The label is written in both branches, so an earlier position is always overwritten.
		if (!StringUtil.isBlank(response.get("position").toString()))
			location.setText("位置：" + response.get("position").toString());
		else
			location.setText("位置：");

		// focus "1" means the current user already follows this person. The button text set here
		// is what onClick later reads to choose the dialog.
		if (response.get("focus").toString().equals("1")) {
			focusOn.setText("取消关注");
		} else {
			focusOn.setText("关注");
		}

		imageLoader
				.displayImage(String.valueOf(response.get("face_url")), userImg,
						options);
		// auditing is expected to be a list of string-keyed maps. A new adapter is created on each
		// refresh.
		ArrayList<HashMap<String, Object>> certifiedList = (ArrayList<HashMap<String, Object>>) response
				.get("auditing");
		certifiedAdapter = new FrendsCertifiedAdapter(this, certifiedList);
		certificationLis.setAdapter(certifiedAdapter);
	}

	private void findViews() {
		userImg = (RoundImageView) findViewById(R.id.userImg);
		name = (TextView) findViewById(R.id.name);
		certificationLis = (MyGridView) findViewById(R.id.certification_lis);
		userStar = (RatingBar) findViewById(R.id.userStar);
		userStarShow = (TextView) findViewById(R.id.userStar_show);
		deliverNumber = (TextView) findViewById(R.id.deliverNumber);
		answerTheSingular = (TextView) findViewById(R.id.answerTheSingular);
		theGreatNumber = (TextView) findViewById(R.id.theGreatNumber);
		highPraiseFor = (TextView) findViewById(R.id.highPraiseFor);
		badReviewSeveral = (TextView) findViewById(R.id.badReviewSeveral);
		location = (TextView) findViewById(R.id.location);
		JoinTheBlacklist = (Button) findViewById(R.id.JoinTheBlacklist);
		toReport = (Button) findViewById(R.id.toReport);
		focusOn = (Button) findViewById(R.id.focusOn);
		addFrends = (Button) findViewById(R.id.addFriends);
		JoinTheBlacklist.setOnClickListener(this);
		toReport.setOnClickListener(this);
		focusOn.setOnClickListener(this);
		addFrends.setOnClickListener(this);
		// The good and bad review counters also act as links to those review lists.
		highPraiseFor.setOnClickListener(this);
		badReviewSeveral.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by object identity rather than by view id.
		if (v == JoinTheBlacklist) // 加入黑名单
		{
			notifyDialog(2);
		} else if (v == toReport) {
			Intent intent = new Intent();
			intent.putExtra("userId", userid);
			intent.putExtra("typename", "其它");
			intent.putExtra("billno", "");
			intent.setClass(this, ComplainsActivity.class);
			startActivity(intent);
		} else if (v == focusOn) { // 关注、取消关注
			// Reads the follow state from the button text, which initServerDataToLocal sets from
			// the last profile.
			if (focusOn.getText().toString().equals("取消关注")) {
				notifyDialog(1);
			} else {
				notifyDialog(0);
			}
		} else if (v == addFrends) { // 添加好友
			Intent intent = new Intent(this, AddFriendActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, 0);

		} else if (v == highPraiseFor) { // 他的好评
			// Both review links open the same list screen. type and index pick good reviews
			// (highpraise, 0) or bad reviews (badpraise, 1), and getuserid picks whose reviews are
			// shown.
			Intent intent = new Intent(this, MyGoodsList.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "highpraise");
			bundle.putInt("index", 0);
			bundle.putString("getuserid", userid);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v == badReviewSeveral) // 他的差评
		{
			Intent intent = new Intent(this, MyGoodsList.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "badpraise");
			bundle.putInt("index", 1);
			bundle.putString("getuserid", userid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/* 关注、取消关注对话框 */
	private void notifyDialog(final int type) {
		// Builds a new confirm dialog on each tap and stores it in the shared field that both
		// buttons dismiss. type picks the title: 0 is follow, 1 is unfollow, 2 is blacklist.
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		if (type == 0)
			tv_title.setText("关注后将收到此人发布的货源或车源信息");
		else if (type == 1) {
			tv_title.setText("确定取消关注");
		} else if (type == 2) {
			tv_title.setText("确定将此好友加入黑名单？");
		} else if (type == 3) {
			tv_title.setText("确定要删除此好友？");
		}

		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确定
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Follow and unfollow both call focusOnProcess, which takes the direction from
				// mResponse rather than from type.
				if (type == 0) {
					focusOnProcess();
					dialog.dismiss();

				} else if (type == 1) {
					focusOnProcess();
					dialog.dismiss();
				} else if (type == 2) {// 加入黑名单
					// The profile's user id is passed as the chat username.
					moveToBlacklist(userid);
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/* 加入黑名单 */
	private void moveToBlacklist(final String username) {
		// The strings are read before the worker starts. The loading indicator stays up until one
		// of the two UI-thread callbacks hides it.
		final String st1 = getResources().getString(
				R.string.Is_moved_into_blacklist);
		final String st2 = getResources().getString(
				R.string.Move_into_blacklist_success);
		final String st3 = getResources().getString(
				R.string.Move_into_blacklist_failure);
		DialogLoading.getInstance().showLoading(this, st1, false);
		// The chat SDK call runs off the UI thread. Each outcome posts back with runOnUiThread,
		// because toasts and the loading dialog must be handled on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 加入到黑名单 username 为要加入黑名单的好友的username
					EMContactManager.getInstance().addUserToBlackList(username,
							false);
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							Toast message = Toast.makeText(
									NoFriendsDetailProfileActivity.this, st2,
									Toast.LENGTH_SHORT);
							message.show();
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(
									NoFriendsDetailProfileActivity.this, st3,
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();

	}

	/* 关注、取消关注操作 */
	private void focusOnProcess() {
		RequestParams taskParams = new RequestParams();
		taskParams.put("focus_userid", userid);
		// action_type "0" unfollows a followed user and "1" follows. If no profile has arrived
		// yet, the request is sent without action_type.
		if (mResponse != null) {
			if (mResponse.get("focus").toString().equals("1")) {
				taskParams.put("action_type", "0");
			} else {
				taskParams.put("action_type", "1");
			}
		}
		HttpUtilNew.getInstance().focusSet(taskParams, context,
				"/openapi2/focusset/NoFriendsDetailProfileActivity");
	}

	/**
	 * Latest profile map from the server. It is null until the first reply.
	 */
	private Map<String, Object> mResponse;

	/**
	 * The reply body is ignored. The profile is fetched again so the follow button matches the
	 * server state.
	 */
	@Subscriber(tag = "/openapi2/focusset/NoFriendsDetailProfileActivity")
	private void updateFocus(Map<String, Object> response) {
		getUserInfo();
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the bus from delivering late replies to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
