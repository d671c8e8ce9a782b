/*
 * Shows one post, chosen by the "dynamic_id" extra, with its author, text, photos and two tabs:
 * one for likes and one for comments. Requests go out through HttpUtilNew.commonInterface with an
 * endpoint path and the name "TrendsDetailsActivity". Each @Subscriber tag joins one of those
 * paths with that name, so the detail, like and comment-delete replies each have their own
 * handler. Registration with EventBus in onCreate comes before onResume sends the first detail
 * request, and onDestroy unregisters. The handlers rebuild the shared praiseList and commentList
 * fields and push them into adapters that initData created before any data existed.
 */
package com.dorvevel.dwuliu.activity.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.adapter.CommentAdapter;
import com.dorvevel.dwuliu.adapter.PraiseAdapter;
import com.dorvevel.dwuliu.bean.Comment;
import com.dorvevel.dwuliu.bean.Praise;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.dorvevel.message.activity.ImagePager;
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
 * Acts as its own click and item-click listener; onClick and onItemClick tell sources apart by
 * comparing the view or parent against the fields below.
 */
public class TrendsDetailsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullListView;
	private ListView listview;
	private LinearLayout ll_detail;
	private ImageView iv_detail_avatar, iv_detail_tsan, iv_detail_comment;
	private TextView tv_detail_title, tv_detail_time, tv_detail_tsan,
			tv_detail_comment, prise_tv, comment_tv;

	/**
	 * Photo thumbnails of the post; a grid position indexes urls and bigurls alike.
	 */
	private NoScrollGridView noScrollGridView;
	private CollapsibleTextView tv_content;
	private GridView prise_gridview;
	private LinearLayout prise_gridview_ll, prise_listview_ll;
	/**
	 * One shared loader; the options built in onCreate apply to every avatar and thumbnail
	 * displayed here.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Null until a reply handler first builds it; updateSubmit replaces it, while updatePraise
	 * clears and refills it.
	 */
	private ArrayList<Praise> praiseList;
	private PraiseAdapter praiseAdapter;
	/**
	 * Null until updateSubmit builds it; delComment clears and refills the same object.
	 */
	private ArrayList<Comment> commentList;
	private CommentAdapter commentAdapter;
	/**
	 * Parallel lists filled in one loop, so index i names the same photo in both: urls feeds the
	 * grid, bigurls feeds the full-size viewer.
	 */
	private ArrayList<String> urls, bigurls;
	/**
	 * Held in a field so the button listeners created inside delDialog can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * id is the post id from the launching intent and goes with every request; userid is the
	 * author id set by updateSubmit and checked on avatar taps.
	 */
	private String id, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trends_details);
		// Registered before onResume sends any request, so the first detail reply has a subscriber
		// to reach.
		EventBus.getDefault().register(this);
		// Empty image URIs fall back to the default avatar, and EXACTLY_STRETCHED scales each
		// image to its target view's size.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Order matters: addListener needs the views found by initViews, and initData calls
		// changeTextColor, which touches the tab headers and containers.
		initViews();
		addListener();
		initData();
	}

	private void initViews() {
		iv_detail_avatar = (ImageView) findViewById(R.id.iv_detail_avatar);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
		tv_detail_tsan = (TextView) findViewById(R.id.tv_detail_tsan);
		tv_detail_comment = (TextView) findViewById(R.id.tv_detail_comment);
		iv_detail_tsan = (ImageView) findViewById(R.id.iv_detail_tsan);
		iv_detail_comment = (ImageView) findViewById(R.id.iv_detail_comment);
		tv_content = (CollapsibleTextView) findViewById(R.id.tv_detail_content);
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.gridview_detail_logtr);
		prise_tv = (TextView) findViewById(R.id.prise_tv);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		prise_gridview = (GridView) findViewById(R.id.prise_gridview);
		mPullListView = (PullToRefreshListView) findViewById(R.id.prise_listview);
		// Listeners and the adapter go on the inner ListView returned by the pull wrapper, and
		// onItemClick compares against this inner view.
		listview = mPullListView.getRefreshableView();
		prise_listview_ll = (LinearLayout) findViewById(R.id.prise_listview_ll);
		prise_gridview_ll = (LinearLayout) findViewById(R.id.prise_gridview_ll);

	}

	private void addListener() {
		prise_tv.setOnClickListener(this);
		comment_tv.setOnClickListener(this);
		tv_detail_tsan.setOnClickListener(this);
		iv_detail_comment.setOnClickListener(this);
		tv_detail_comment.setOnClickListener(this);
		noScrollGridView.setOnItemClickListener(this);
		prise_gridview.setOnItemClickListener(this);
		listview.setOnItemClickListener(this);
		iv_detail_tsan.setOnClickListener(this);

		// Offers deletion only when the comment author's id equals the stored id of the signed-in
		// user. Returning true consumes the long press in every case, so the reply-opening item
		// click does not also fire.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				ListView list = (ListView) parent;
				// getItemAtPosition reads through the list's own adapter, so any header rows the
				// list holds are counted correctly.
				Comment comm = (Comment) list.getItemAtPosition(position);
				if (comm.getUserid()
						.equals(SharedPreferencesUtil
								.readUserid(TrendsDetailsActivity.this))) {
					delDialog(position, comm.getId());
				}
				return true;
			}
		});

		iv_detail_avatar.setOnClickListener(this);

	}

	private void initData() {
		id = getIntent().getStringExtra("dynamic_id");
		// Opens on the likes tab; the adapters are still null here, so only colours and visibility
		// change.
		changeTextColor(0);
		// Both lists are still null at this point; updateSubmit later hands real lists to these
		// adapters through setItems.
		praiseAdapter = new PraiseAdapter(this, praiseList, imageLoader,
				options);
		prise_gridview.setAdapter(praiseAdapter);
		commentAdapter = new CommentAdapter(this, commentList, imageLoader,
				options);
		listview.setAdapter(commentAdapter);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return, for example after SendCommentActivity closes,
		// so new comments and likes are fetched again.
		getData();
	}

	/**
	 * Builds a confirmation dialog for deleting one comment. Cancel only closes it. OK closes it
	 * and sends the comment id, and the reply is handled by delComment.
	 */
	protected void delDialog(int position, final String comment_id) {
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);

		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		tv_title.setText("您确定删除本条评论?");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				RequestParams params = new RequestParams();
				params.put("comment_id", comment_id);
				HttpUtilNew.getInstance().commonInterface(params,
						TrendsDetailsActivity.this,
						"/openapi2/dynamic_comment_delete/",
						"TrendsDetailsActivity");
			}
		});
		dialog.show();
	}

	/**
	 * Rebuilds the comment tab from the comment_list array in the delete reply, then refreshes
	 * both comment counters.
	 */
	@Subscriber(tag = "/openapi2/dynamic_comment_delete/TrendsDetailsActivity")
	private void delComment(Map<String, Object> response) {
		JSONArray commentArray = new JSONObject(response)
				.getJSONArray("comment_list");
		// Cleared and refilled rather than replaced, so it stays the object the comment adapter
		// already holds.
		commentList.clear();
		for (int j = 0; j < commentArray.size(); j++) {
			Comment comment = new Comment();
			comment.setId(commentArray.getJSONObject(j).getString("id"));
			comment.setUserid(commentArray.getJSONObject(j)
					.getString("userid"));
			comment.setName(commentArray.getJSONObject(j)
					.getString("name"));
			comment.setReply_userid(commentArray.getJSONObject(j).getString(
					"reply_userid"));
			comment.setReply_name(commentArray.getJSONObject(j).getString(
					"reply_name"));
			comment.setContent(commentArray.getJSONObject(j).getString(
					"content"));
			comment.setFace_url(commentArray.getJSONObject(j).getString(
					"face_url"));
			comment.setMyrole(commentArray.getJSONObject(j).getString(
					"myrole"));
			commentList.add(comment);
		}
		// For example, comment_times 3 shows "3" beside the icon and "评论 3" on the tab, while 0
		// shows the bare label on both.
		String comment_times = String.valueOf(response.get("comment_times"));
		if (Integer.parseInt(comment_times) == 0) {
			tv_detail_comment.setText("评论");
			comment_tv.setText("评论");
		} else {
			tv_detail_comment.setText(comment_times);
			comment_tv.setText("评论 " + comment_times);
		}
		if (commentAdapter != null) {
			commentAdapter.setItems(commentList);
			commentAdapter.notifyDataSetChanged();
		}
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("dynamic_id", id);
		HttpUtilNew.getInstance().commonInterface(params, this,
				"/openapi2/dynamic_detail/", "TrendsDetailsActivity");
	}

	/**
	 * Sends a like request for this post; updatePraise handles the reply, which carries the new
	 * count and the full list of likers.
	 */
	private void praise() {
		RequestParams params = new RequestParams();
		params.put("dynamic_id", id);
		HttpUtilNew.getInstance().commonInterface(params, this,
				"/openapi2/dynamic_praise/", "TrendsDetailsActivity");
	}

	// 点赞
	@Subscriber(tag = "/openapi2/dynamic_praise/TrendsDetailsActivity")
	private void updatePraise(Map<String, Object> response) {
		// The count is read through String.valueOf and parsed; a zero count shows labels without a
		// number, the same rule the comment counters follow.
		String praise_times = String.valueOf(response.get("praise_times"));
		String action_type = String.valueOf(response.get("action_type"));
		if (Integer.parseInt(praise_times) == 0) {
			tv_detail_tsan.setText("点赞");
			prise_tv.setText("赞");
		} else {
			tv_detail_tsan.setText(praise_times);
			prise_tv.setText("赞 " + praise_times);
		}

		JSONArray josnArray = new JSONObject(response).getJSONArray("praise_list");
		// Creates the list if no detail reply has built it yet, so a like reply alone can still
		// fill the grid.
		if (praiseList == null) {
			praiseList = new ArrayList<Praise>();
		}
		praiseList.clear();
		for (int i = 0; i < josnArray.size(); i++) {
			Praise praise = new Praise();
			praise.setUserid(josnArray.getJSONObject(i).getString("userid"));
			praise.setName(josnArray.getJSONObject(i).getString("name"));
			praise.setFace_url(josnArray.getJSONObject(i).getString("face_url"));
			praiseList.add(praise);
		}
		if (praiseAdapter != null) {
			praiseAdapter.setItems(praiseList);
			praiseAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Handles the detail reply: reads author, text, time, counts, photos, likers and comments,
	 * then fills the header and both tabs. Any exception, such as a missing array or a non-numeric
	 * count, is caught and printed, and views already set before it keep their new values.
	 */
	@Subscriber(tag = "/openapi2/dynamic_detail/TrendsDetailsActivity")
	private void updateSubmit(Map<String, Object> response) {
		try {
			JSONArray josna = new JSONArray();
			JSONObject jsonb = new JSONObject(response);
			String content = jsonb.getString("content");
			userid = jsonb.getString("userid");
			String name = jsonb.getString("name");
			String createtime = jsonb.getString("createtime");
			String praise_times = jsonb.getString("praise_times");
			String comment_times = jsonb.getString("comment_times");
			String face_url = jsonb.getString("face_url");
			String praise_type = jsonb.getString("praise_type");
			josna = jsonb.getJSONArray("img_list");
			int i;

			// New lists on every reply, so photos from an earlier reply never linger.
			urls = new ArrayList<String>();
			bigurls = new ArrayList<String>();
			for (i = 0; i < josna.size(); i++) {
				urls.add(josna.getJSONObject(i).getString("img_path"));
				// Every occurrence of "small" in the thumbnail path becomes "big"; for example
				// ".../small/a.jpg" becomes ".../big/a.jpg".
				bigurls.add(josna.getJSONObject(i).getString("img_path")
						.replace("small", "big"));
			}

			josna = jsonb.getJSONArray("praise_list");
			// A fresh object on every reply; the setItems calls further down hand it to the
			// adapter.
			praiseList = new ArrayList<Praise>();
			for (i = 0; i < josna.size(); i++) {
				Praise praise = new Praise();
				praise.setUserid(josna.getJSONObject(i).getString("userid"));
				praise.setName(josna.getJSONObject(i).getString("name"));
				praise.setFace_url(josna.getJSONObject(i).getString("face_url"));
				praiseList.add(praise);
			}

			josna = jsonb.getJSONArray("comment_list");
			// A fresh object here too, which later delComment replies clear and refill.
			commentList = new ArrayList<Comment>();
			for (i = 0; i < josna.size(); i++) {
				Comment comment = new Comment();
				comment.setId(josna.getJSONObject(i).getString("id"));
				comment.setUserid(josna.getJSONObject(i).getString("userid"));
				comment.setName(josna.getJSONObject(i).getString("name"));
				comment.setReply_userid(josna.getJSONObject(i).getString(
						"reply_userid"));
				comment.setReply_name(josna.getJSONObject(i).getString(
						"reply_name"));
				comment.setContent(josna.getJSONObject(i).getString("content"));
				comment.setFace_url(josna.getJSONObject(i).getString("face_url"));
				comment.setMyrole(josna.getJSONObject(i).getString("myrole"));
				commentList.add(comment);
			}

			imageLoader.displayImage(face_url, iv_detail_avatar, options);
			tv_content.setDesc(content, TextView.BufferType.NORMAL);
			tv_detail_title.setText(name);
			tv_detail_time.setText(createtime);
			// A post with empty text hides the collapsible text view.
			if (content.equals("")) {
				tv_content.setVisibility(View.GONE);
			}

			if (Integer.parseInt(praise_times) == 0) {
				tv_detail_tsan.setText("点赞");
				prise_tv.setText("赞");
			} else {
				tv_detail_tsan.setText(praise_times);
				prise_tv.setText("赞 " + praise_times);
			}

			if (Integer.parseInt(comment_times) == 0) {
				tv_detail_comment.setText("评论");
				comment_tv.setText("评论");
			} else {
				tv_detail_comment.setText(comment_times);
				comment_tv.setText("评论 " + comment_times);
			}

			// The photo grid shows only when there is at least one photo, and each reply builds a
			// new adapter for it.
			if (urls != null && urls.size() != 0) {
				noScrollGridView.setVisibility(View.VISIBLE);
				noScrollGridView.setAdapter(new NoScrollGridAdapter(this, urls,
						imageLoader, options));
			} else {
				noScrollGridView.setVisibility(View.GONE);
			}

			if (praiseAdapter != null) {
				praiseAdapter.setItems(praiseList);
				praiseAdapter.notifyDataSetChanged();
			}
			if (commentAdapter != null) {
				commentAdapter.setItems(commentList);
				commentAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops later replies from reaching this finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// prise_tv and comment_tv act as tab headers. Each count-and-icon pair either sends a like
		// or opens the comment composer for this post.
		if (v == prise_tv) {
			changeTextColor(0);
		} else if (v == comment_tv) {
			changeTextColor(1);
		} else if (v == tv_detail_tsan || v == iv_detail_tsan) {
			praise();
		} else if (v == tv_detail_comment || v == iv_detail_comment) {
			Intent intent = new Intent(this, SendCommentActivity.class);
			intent.putExtra("dynamic_id", id);
			startActivity(intent);
		}  else if (v == iv_detail_avatar) {
			// Tapping your own avatar does nothing. For anyone else, membership in the contact map
			// keyed by user id chooses between the friend and non-friend profile screens.
			if (!MyApplication.getInstance().getUserName().equals(userid)) {
				if (MyApplication.getInstance().getContactList()
						.containsKey(userid)) {
					Intent intent = new Intent(this,
							FriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							NoFriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, userid);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Flag 0 selects the likes tab and any other value selects the comments tab. It highlights the
	 * chosen header, swaps which container is visible and pushes the current list into that tab's
	 * adapter.
	 */
	private void changeTextColor(int flag) {
		if (flag == 0) {
			prise_tv.setTextColor(getResources().getColor(R.color.comment_text));
			comment_tv.setTextColor(getResources().getColor(R.color.black));
			prise_gridview_ll.setVisibility(View.VISIBLE);
			prise_listview_ll.setVisibility(View.GONE);
			if (praiseAdapter != null) {
				praiseAdapter.setItems(praiseList);
				praiseAdapter.notifyDataSetChanged();
			}
		} else {
			comment_tv.setTextColor(getResources()
					.getColor(R.color.comment_text));
			prise_tv.setTextColor(getResources().getColor(R.color.black));
			prise_listview_ll.setVisibility(View.VISIBLE);
			prise_gridview_ll.setVisibility(View.GONE);
			if (commentAdapter != null) {
				commentAdapter.setItems(commentList);
				commentAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		if (parent == prise_gridview) {
			GridView list_prise = (GridView) parent;
			Praise praise = (Praise) list_prise.getItemAtPosition(position);
			String praiseId = praise.getUserid();
			// Same rule as the avatar tap: no screen opens for yourself, and the contact map picks
			// which profile screen opens.
			if (!MyApplication.getInstance().getUserName().equals(praiseId)) {
				if (MyApplication.getInstance().getContactList()
						.containsKey(praiseId)) {
					Intent intent = new Intent(this,
							FriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, praiseId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							NoFriendsDetailProfileActivity.class);
					intent.putExtra(CommKey.key_userid, praiseId);
					startActivity(intent);
				}
			}
		} else if (parent == listview) {
			ListView list = (ListView) parent;
			Comment comm = (Comment) list.getItemAtPosition(position);
			// Tapping a comment opens the composer as a reply to that comment's author on the same
			// post.
			Intent intent = new Intent(this, SendCommentActivity.class);
			intent.putExtra("dynamic_id", id);
			intent.putExtra("reply_userid", comm.getUserid());
			startActivity(intent);

		} else if (parent == noScrollGridView) {
			// Wraps each full-size URL in a map under "filePath". The tapped position is passed
			// along, so the viewer opens on the same photo that was tapped in the grid.
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < bigurls.size(); i++) {
				String url = bigurls.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("filePath", url);
				list.add(map);
			}
			Intent intent = new Intent(this, ImagePager.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("piclist", list);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
