/*
 * Shows a pull-to-refresh list of vehicles fetched from the server, with per-row booking, likes,
 * comments, forwarding and profile links. Network calls go through HttpUtilNew with a tag string,
 * and each reply comes back to the @Subscriber method with the same tag; failures arrive on that
 * tag with "failure_subscriber" appended. The row the user last tapped is remembered in the
 * position and map fields, and the like, comment and booking replies use those fields and related
 * ones (mList, mImageView, mTv, userid, name) to know which row or view to update. Because several
 * fields are shared this way, each reply updates whatever target the latest request stored.
 */
package com.dorvevel.dwuliu.activity.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dorvevel.dwuliu.DemoHXSDKHelper;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MoreCommentsActivity;
import com.dorvevel.dwuliu.activity.add.cars.ForwadMyOrdeCarsDetailActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.PraiseSetInterface;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.ChooseContactWaysDialog;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.Utility;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase.Mode;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase.OnRefreshListener2;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.ScreenUtil;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 附近车辆信息列表
 * 
 */
public class NearCarsListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Refreshes in both directions: pulling down reloads from index 0 and pulling up appends from
	 * the current row count.
	 */
	private PullToRefreshListView mPullListView;
	private ListView listView;
	/**
	 * Row map the user last tapped; the like and comment replies write their new counts into it,
	 * and the comment button sends its vehicleno.
	 */
	private Map<String, Object> map;
	private DisplayImageOptions options;
	/**
	 * Shared image loader instance, used with options to load each row's face_url into the avatar
	 * view.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MyAdapter mAdapter;
	private Bundle bundle;
	private LinearLayout write_comments_ll;
	private EditText comment_et;
	private Button comment_btn;
	private InputMethodManager imm;
	/**
	 * Index of the last tapped row. The like and comment replies use it to put the map field back
	 * into the list at this slot.
	 */
	private int position;
	private TextView mTv;
	/**
	 * List given to the last praise call; updatePraise writes the changed row into it.
	 */
	private ArrayList<Map<String, Object>> mList;
	/**
	 * Like icon of the row whose like request is in flight; updatePraise switches its drawable.
	 */
	private ImageView mImageView;
	/**
	 * Overwritten with the row's name on every getView bind and again on a booking click. The
	 * booking reply passes it to the contact dialog, so the booking click must set it first.
	 */
	private String name;
	/**
	 * List kind read from the intent extras on every getData call. 5 sends location, 3 sends start
	 * and end units, 4 sends focus_userid. The adapter shows the distance text only when this is
	 * 5.
	 */
	private int type = 5;
	/**
	 * User id of the vehicle being booked, set by the booking click and used by the booking reply
	 * to open a chat.
	 */
	private String userid;
	/**
	 * Start index of the last list request. updateNearCarsList clears mData first only when this
	 * is 0, so a pull-up reply is appended instead.
	 */
	private int currentIndex;
	/**
	 * Backing list shared with the adapter, so changes here show after notifyDataSetChanged
	 * without building a new adapter.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearcarslist);
		// Registers for the @Subscriber replies below; onDestroy unregisters.
		EventBus.getDefault().register(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Views must exist before addListener attaches handlers to them, and listView must exist
		// before initAdapter sets its adapter.
		initViews();
		addListener();
		initAdapter();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity that returns RESULT_OK closes this list as well.
		if (resultCode == Activity.RESULT_OK) {
			this.finish();
		}
	}

	public void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_nearcars);
		mPullListView.setMode(Mode.BOTH);
		listView = mPullListView.getRefreshableView();
		bundle = getIntent().getExtras();
		write_comments_ll = (LinearLayout) findViewById(R.id.write_comments_ll);
		comment_et = (EditText) findViewById(R.id.comment_et);
		comment_btn = (Button) findViewById(R.id.comment_btn);
		// With extras present and the chat SDK logged in, the chat conversation for the extras'
		// "userId" has all its messages marked read.
		if (bundle != null) {
			if (DemoHXSDKHelper.getInstance().isLogined() == true) {
				EMConversation conversation = EMChatManager.getInstance().getConversationByType(String.valueOf(bundle.getString("userId")), EMConversation.EMConversationType.Chat);
				// 把此会话的未读数置为0
				conversation.markAllMessagesAsRead();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, including the first one after onCreate. Passing type 0 makes
		// getData ask for as many rows as are already shown, so coming back keeps the loaded
		// length.
		getData(0, false, 0);
	}

	public void back(View view) {
		finish();
	}

	public void addListener() {
		mPullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing type 1 leaves out pagesize, so this loads only the server's default
				// first page. The open comment bar is closed too.
				getData(0, true, 1);
				write_comments_ll.setVisibility(View.GONE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current row count is the next start index. For example, with 20 rows loaded
				// the request sends index 20, and the reply is appended.
				getData(mData.size(), true, 1);
				write_comments_ll.setVisibility(View.GONE);
			}
		});
		comment_btn.setOnClickListener(this);
	}

	/**
	 * Creates the adapter only once, over mData. Later loads change mData in place instead of
	 * replacing the adapter.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, NearCarsListActivity.this);
			listView.setAdapter(mAdapter);
		}
	}

	/**
	 * index is the start row and setAdapter is not read. The local type parameter hides the field
	 * of the same name: this.type is the list kind, while the bare type only decides whether
	 * pagesize is sent.
	 */
	private void getData(int index, boolean setAdapter, int type) {
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			// Ends the pull animation with a failed state, since no reply will arrive to end it.
			mPullListView.onRefreshComplete(false);
		} else if (bundle != null) {
			RequestParams params = new RequestParams();
			// Bundle.getInt gives 0 for a missing key, and then none of the kind-specific
			// parameters below are added.
			this.type = bundle.getInt("type");
			params.put("type", this.type);
			if (this.type == 5) {
				params.put("lat", ScreenLockLocation.getInstance().getLat());// 当前获定位的预定义纬度
				params.put("lng", ScreenLockLocation.getInstance().getLng());// 当前获定位的预定义经度
			} else if (this.type == 3) {
				params.put("startunit", bundle.getString("startunit"));// 区县出发地
				params.put("endunit", bundle.getString("endunit"));// 区县目的地
			} else if (this.type == 4) {
				params.put("focus_userid", bundle.getString("focus_userid"));
			}
			// Only a type-0 call with rows already loaded asks for that many rows. For example, 35
			// rows on screen send pagesize 35 with index 0, and the reply replaces all 35 rows.
			if (type == 0 && mAdapter.getCount() > 0) {
				params.put("pagesize", mAdapter.getCount());
			}
			params.put("index", index);
			// Stored so the reply handler knows whether this was a reload or a next page.
			currentIndex = index;
			HttpUtilNew.getInstance().getCarsList(params, context, "/openapi2/getcarslist/NearCarsListActivity");
		}
	}

	@Subscriber(tag = "/openapi2/getcarslist/NearCarsListActivity")
	private void updateNearCarsList(Map<String, Object> response) {
		// A reply with index 0 replaces the list; any other index appends the server rows after
		// the existing ones.
		mPullListView.onRefreshComplete(true);
		if (currentIndex == 0) {
			mData.clear();
		}
		// Expects "data" to be a list of row maps.
		mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Subscriber(tag = "/openapi2/getcarslist/NearCarsListActivityfailure_subscriber")
	private void onFail(Map<String, Object> response) {
		// Ends the refresh animation with a failed state; the list stays as it was.
		mPullListView.onRefreshComplete(false);
	}

	/**
	 * 显示软件盘
	 */
	private void showInput() {
		comment_et.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm = (InputMethodManager) NearCarsListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}

	/**
	 * 隐藏软件盘
	 */
	private void hideInput() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
		}
	}

	/**
	 * Remembers the target TextView in mTv so the reply knows where to write. Only the latest
	 * request's view gets filled.
	 */
	private void getPraiseList(String billno, TextView tv) {
		RequestParams params = new RequestParams();
		params.put("vehicleno", billno);
		mTv = tv;
		HttpUtilNew.getInstance().carPraiseList(params, context, "/openapi2/car_praise_list/NearCarsListActivity");
	}

	@Subscriber(tag = "/openapi2/car_praise_list/NearCarsListActivity")
	private void updateGetPraiseList(Map<String, Object> response) {
		ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>) response.get("data");
		String totaluser = "";
		if (ll != null && ll.size() > 0) {
			for (Map<String, Object> map : ll) {
				String split = ",";
				if (StringUtil.isBlank(String.valueOf(map.get("name")))) {
					String userid = String.valueOf(map.get("userid"));
					if (userid.length() > 6) {
						userid = userid.substring(userid.length() - 6, userid.length());
						totaluser += split + userid;
					} else {
						totaluser += split + userid;
					}
				} else {
					totaluser += split + String.valueOf(map.get("name"));
				}
				// Set on every pass, so the text grows as the loop goes and the last pass leaves
				// the full list.
				mTv.setText(totaluser.replaceFirst(",", ""));
			}
		} else {
			// An empty or missing "data" list clears the likers line.
			mTv.setText("");
		}
	}

	@Subscriber(tag = "/openapi2/car_praise_list/NearCarsListActivityfailure_subscriber")
	private void onFail(String message) {
		mTv.setText("");
		myToast(String.valueOf(message));
	}

	/**
	 * 获取评价列表
	 */
	private void getCommentsList(String billno, TextView tv1, TextView tvc1, TextView tv2, TextView tvc2, TextView tv3, TextView tvc3,
			TextView tv4, TextView tvc4, TextView tv5, TextView tvc5, LinearLayout l1, LinearLayout l2, LinearLayout l3, LinearLayout l4,
			LinearLayout l5, LinearLayout moreL) {
		TextView tvN[] = { tv1, tv2, tv3, tv4, tv5 };
		TextView tvC[] = {tvc1, tvc2, tvc3, tvc4, tvc5};
		LinearLayout linearLayout[] = { l1, l2, l3, l4, l5 };
		// Sends nothing if the network check fails; otherwise a loading dialog stays up until
		// either callback dismisses it.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(NearCarsListActivity.this);
			RequestParams params = new RequestParams();
			params.put("vehicleno", billno);
			HttpUtil.post(NearCarsListActivity.this, "/openapi2/car_comment_list/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();
					myToast(R.string.connect_failure);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if (response != null) {
						// A resid of "0" means success; any other value shows resmsg as a toast.
						if (String.valueOf(response.get("resid")).equals("0")) {
							ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>) response.get("data");
							if (ll != null && ll.size() > 0) {
								int size = ll.size();
								// With 7 comments, passes 0–4 fill the slots and hide moreL, and
								// passes 5 and 6 show it, so it ends visible. With 3 comments,
								// slots 0–2 are filled, moreL stays hidden and the loop below
								// hides slots 3 and 4.
								for (int i = 0; i < size; i++) {
									if (i < 5) {
										Map<String, Object> map = ll.get(i);
										String name = "";
										if (StringUtil.isBlank(String.valueOf(map.get("nickname")))) {
											String userid = String.valueOf(map.get("userid"));
											if (userid.length() > 6) {
												name = userid.substring(userid.length() - 6, userid.length());
											} else {
												name = userid;
											}
										} else {
											name = String.valueOf(map.get("nickname"));
										}
										String content = String.valueOf(map.get("content"));
										tvN[i].setText(name + ":");
										tvC[i].setText(content);
										linearLayout[i].setVisibility(View.VISIBLE);
										moreL.setVisibility(View.GONE);
									} else {
										moreL.setVisibility(View.VISIBLE);
									}
								}
								// Hides slots left over from an earlier, longer list. The loop
								// does not run when there are five or more comments.
								for (int i = size; i < 5; i++) {
									linearLayout[i].setVisibility(View.GONE);
								}
							} else {
								moreL.setVisibility(View.GONE);
								linearLayout[0].setVisibility(View.GONE);
								linearLayout[1].setVisibility(View.GONE);
								linearLayout[2].setVisibility(View.GONE);
								linearLayout[3].setVisibility(View.GONE);
								linearLayout[4].setVisibility(View.GONE);
							}
						} else {
							myToast(String.valueOf(response.get("resmsg")));
						}
					} else {
						myToast(R.string.connect_failure);
					}
				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					// Turns the raw JSON into a map through converter on both success and failure.
					return converter.convertStringToMap(rawJsonData);
				}
			});
		}
	}

	/**
	 * 点赞、取消点赞
	 * 
	 * @param context
	 * @param map
	 * @param list
	 * @param imag
	 */
	public void praise(final Context context, Map<String, Object> map, ArrayList<Map<String, Object>> list, final ImageView imag) {
		// Sends only the vehicleno; the server reply gives the new like state. The list and icon
		// are stored for updatePraise.
		RequestParams params = new RequestParams();
		params.put("vehicleno", String.valueOf(map.get("vehicleno")));
		mList = list;
		mImageView = imag;
		HttpUtilNew.getInstance().carPraiseSet(params, context, "/openapi2/car_praise_set/NearCarsListActivity");
	}

	@Subscriber(tag = "/openapi2/car_praise_set/NearCarsListActivity")
	private void updatePraise(Map<String, Object> response) {
		// praise_type "0" shows the not-liked icon and any other value shows the liked one. The
		// new count and action_type are then written into the tapped row's map.
		String praise_times = String.valueOf(response.get("praise_times"));
		String action_type = String.valueOf(response.get("action_type"));
		if (String.valueOf(response.get("praise_type")).equals("0")) {
			mImageView.setImageResource(R.drawable.tsan_img);
		} else {
			mImageView.setImageResource(R.drawable.tsaned_img);
		}
		map.put("praise_times", praise_times);
		map.put("praise_type", action_type);
		// mList is the adapter's own list and map is its element at position, so this writes back
		// the same object. setList keeps the same reference, and the notify call redraws the new
		// like count.
		mList.set(position, map);
		mAdapter.setList(mList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 评论操作
	 * 
	 * @param url
	 * @param map
	 */
	public void comment(final Context context, String url, Map<String, Object> map, final ArrayList<Map<String, Object>> list, String comments) {
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			params.put("vehicleno", String.valueOf(map.get("vehicleno")));
			params.put("content", comments);
			HttpUtil.post(context, url, params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(context, R.string.connect_failure);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if (response != null) {
						if (String.valueOf(response.get("resid")).equals("0")) {
							String comment_times = String.valueOf(response.get("comment_times"));
							map.put("comment_times", comment_times);
							// position and map are the fields set by the last row tap, so the
							// comment is counted on that row.
							list.set(position, map);
							mAdapter.setList(list);
							mAdapter.notifyDataSetChanged();
							comment_et.setText("");
							write_comments_ll.setVisibility(View.GONE);
						} else {
							ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
						}
					} else {
						ToastUtil.showMessage(context, R.string.connect_failure);
					}
				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return converter.convertStringToMap(rawJsonData);
				}
			});
		}
	}

	/**
	 * Binds each row map to the item layout. Row clicks write the tapped row into the activity's
	 * position and map fields before starting the like, comment or panel request.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Map<String, Object>> list;

		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			// Keeps the reference it is given, so it shares mData with the activity.
			this.list = list;
			this.context = context;
		}
		public ArrayList<Map<String, Object>> getList() {
			return list;
		}
		public void setList(ArrayList<Map<String, Object>> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_neargoodslist, null);
				holder = new ViewHolder();
				holder.tvMygoodsOrdernumb = (TextView) convertView.findViewById(R.id.tv_mygoods_ordernumb);
				holder.tvMygoodsStarting = (TextView) convertView.findViewById(R.id.tv_mygoods_starting);
				holder.tvMygoodsEnding = (TextView) convertView.findViewById(R.id.tv_mygoods_ending);
				holder.btnMygoodsDetail = (Button) convertView.findViewById(R.id.btn_mygoods_detail);
				holder.tvMygoodsGoodsdetail = (TextView) convertView.findViewById(R.id.tv_mygoods_goodsdetail);
				holder.tvMygoodsCarsneed = (TextView) convertView.findViewById(R.id.tv_mygoods_carsneed);
				holder.ivMygoodsZan = (ImageView) convertView.findViewById(R.id.iv_mygoods_zan);
				holder.ivMygoodsFace = (ImageView) convertView.findViewById(R.id.imageview_mygoods_face);
				holder.tvMygoodsTransportCourse = (TextView) convertView.findViewById(R.id.tv_mygoods_transport_course);
				holder.g_name_tv = (TextView) convertView.findViewById(R.id.g_name_tv);
				holder.g_iden_tv = (TextView) convertView.findViewById(R.id.g_iden_tv);
				holder.tvMygoodsZan = (TextView) convertView.findViewById(R.id.tv_mygoods_zan);
				holder.ivMygoodsComment = (ImageView) convertView.findViewById(R.id.iv_mygoods_comment);
				holder.tvMygoodsComment = (TextView) convertView.findViewById(R.id.tv_mygoods_comment);
				holder.llMygoodsForward = (LinearLayout) convertView.findViewById(R.id.ll_mygoods_forward);
				holder.detail_ll = (LinearLayout) convertView.findViewById(R.id.detail_ll);
				holder.more_detail_ll = (LinearLayout) convertView.findViewById(R.id.more_detail_ll);
				holder.praise_detail_ll = (LinearLayout) convertView.findViewById(R.id.praise_detail_ll);
				holder.c_ll1 = (LinearLayout) convertView.findViewById(R.id.c_ll1);
				holder.c_ll2 = (LinearLayout) convertView.findViewById(R.id.c_ll2);
				holder.c_ll3 = (LinearLayout) convertView.findViewById(R.id.c_ll3);
				holder.c_ll4 = (LinearLayout) convertView.findViewById(R.id.c_ll4);
				holder.c_ll5 = (LinearLayout) convertView.findViewById(R.id.c_ll5);
				holder.goods_praise_tv = (TextView) convertView.findViewById(R.id.goods_praise_tv);
				holder.comment_name_tv1 = (TextView) convertView.findViewById(R.id.comment_name_tv1);
				holder.comment_name_tv2 = (TextView) convertView.findViewById(R.id.comment_name_tv2);
				holder.comment_name_tv3 = (TextView) convertView.findViewById(R.id.comment_name_tv3);
				holder.comment_name_tv4 = (TextView) convertView.findViewById(R.id.comment_name_tv4);
				holder.comment_name_tv5 = (TextView) convertView.findViewById(R.id.comment_name_tv5);
				holder.comment_content_tv1 = (TextView) convertView.findViewById(R.id.comment_content_tv1);
				holder.comment_content_tv2 = (TextView) convertView.findViewById(R.id.comment_content_tv2);
				holder.comment_content_tv3 = (TextView) convertView.findViewById(R.id.comment_content_tv3);
				holder.comment_content_tv4 = (TextView) convertView.findViewById(R.id.comment_content_tv4);
				holder.comment_content_tv5 = (TextView) convertView.findViewById(R.id.comment_content_tv5);
				holder.more_comment_ll = (LinearLayout) convertView.findViewById(R.id.more_comment_ll);
				holder.more_comments_tv = (TextView) convertView.findViewById(R.id.more_comments_tv);
				holder.is_del_img = (ImageView) convertView.findViewById(R.id.is_del_img);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			final Map<String, Object> map = list.get(position);
			// reserve_type "1" means the vehicle is already booked, so the button reads booked and
			// is disabled. Otherwise the button shows the booking count and stays enabled.
			final String reserve_type = String.valueOf(map.get("reserve_type"));
			// 远程定位显示距离
			if (type == 5) {
				String cars_Distance = StringUtil.distanceJudgment(String.valueOf(map.get("distance")));
				holder.tvMygoodsOrdernumb.setText(cars_Distance);
			} else {
				holder.tvMygoodsOrdernumb.setVisibility(View.GONE);
			}

			String deleteKey = String.valueOf(map.get("delete_key"));
			// delete_key "0" is an active listing with all actions enabled. "2" shows the deleted
			// marker, hides booking and disables the detail, avatar, like, comment and forward
			// views.
			if (deleteKey.equals("0")) {
				if (reserve_type.equals("1")) {
					holder.btnMygoodsDetail.setText("已预定");
					holder.btnMygoodsDetail.setBackgroundResource(R.drawable.item_order_selector);
					holder.btnMygoodsDetail.setEnabled(false);
				} else {
					holder.btnMygoodsDetail.setText("预定(" + map.get("reserve_times") + ")");
					holder.btnMygoodsDetail.setBackgroundResource(R.drawable.item_order_selector);
					holder.btnMygoodsDetail.setEnabled(true);
				}
				holder.is_del_img.setVisibility(View.GONE);
				holder.btnMygoodsDetail.setVisibility(View.VISIBLE);
				holder.detail_ll.setEnabled(true);
				holder.ivMygoodsFace.setEnabled(true);
				holder.ivMygoodsZan.setEnabled(true);
				holder.tvMygoodsZan.setEnabled(true);
				holder.ivMygoodsComment.setEnabled(true);
				holder.tvMygoodsComment.setEnabled(true);
				holder.llMygoodsForward.setEnabled(true);
			} else if (deleteKey.equals("2")) {
				holder.is_del_img.setVisibility(View.VISIBLE);
				holder.is_del_img.setImageResource(R.drawable.user_del_bg);
				holder.btnMygoodsDetail.setVisibility(View.GONE);
				holder.btnMygoodsDetail.setEnabled(false);
				holder.detail_ll.setEnabled(false);
				holder.ivMygoodsFace.setEnabled(false);
				holder.ivMygoodsZan.setEnabled(false);
				holder.tvMygoodsZan.setEnabled(false);
				holder.ivMygoodsComment.setEnabled(false);
				holder.tvMygoodsComment.setEnabled(false);
				holder.llMygoodsForward.setEnabled(false);
			}
			holder.tvMygoodsStarting.setText(String.valueOf(map.get("beginunit")) + "." + String.valueOf(map.get("begincity")) + "."
					+ String.valueOf(map.get("begincounty")));
			holder.tvMygoodsEnding.setText(String.valueOf(map.get("endunit")) + "." + String.valueOf(map.get("endcity")) + "."
					+ String.valueOf(map.get("endcounty")));
			holder.tvMygoodsTransportCourse.setText("里程数:  约" + map.get("transport_course") + "公里");
			holder.tvMygoodsGoodsdetail.setText("发车时间：" + map.get("runtime"));
			holder.tvMygoodsCarsneed.setText("车辆类型：" + map.get("carlength") + map.get("lengthunit") + " " + map.get("cartype"));
			holder.tvMygoodsZan.setText("点赞(" + map.get("praise_times") + ")");
			holder.tvMygoodsComment.setText("评论(" + map.get("comment_times") + ")");
			if (String.valueOf(map.get("praise_type")).equals("1")) {
				holder.ivMygoodsZan.setImageResource(R.drawable.tsaned_img);
			} else {
				holder.ivMygoodsZan.setImageResource(R.drawable.tsan_img);
			}
			imageLoader.displayImage(String.valueOf(map.get("face_url")), holder.ivMygoodsFace, options);
			// While the comment bar is hidden, a rebound row closes its likes-and-comments panel
			// so the panel is not carried into a reused view.
			if (write_comments_ll.getVisibility() == View.GONE) {
				holder.more_detail_ll.setVisibility(View.GONE);
			}
			name = String.valueOf(map.get("name"));
			if (StringUtil.isBlank(name)) {
				holder.g_name_tv.setText("未知");
			} else {
				holder.g_name_tv.setText(name);
			}
			// The role code is turned into its display text by StringUtil.getMyrole and shown in
			// brackets.
			holder.g_iden_tv.setText("[" + StringUtil.getMyrole(String.valueOf(map.get("myrole"))) + "]");
			holder.detail_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("billno", String.valueOf(map.get("vehicleno")));
					intent.setClass(NearCarsListActivity.this, ForwadMyOrdeCarsDetailActivity.class);
					startActivity(intent);
				}
			});
			holder.ivMygoodsFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping one's own avatar does nothing. Contacts open the friend profile, and
					// anyone else opens the non-friend profile.
					if (!MyApplication.getInstance().getUserName().equals(String.valueOf(map.get("userid")))) {
						if (MyApplication.getInstance().getContactList().containsKey(String.valueOf(map.get("userid")))) {
							Intent intent = new Intent(NearCarsListActivity.this, FriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid, String.valueOf(map.get("userid")));
							startActivity(intent);
						} else {
							Intent intent = new Intent(NearCarsListActivity.this, NoFriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid, String.valueOf(map.get("userid")));
							startActivity(intent);
						}
					}
				}
			});
			holder.btnMygoodsDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores userid and name before booking, because the booking reply reads these
					// fields to set up the contact dialog.
					userid = String.valueOf(map.get("userid"));
					name = String.valueOf(map.get("name"));
					bookCar(String.valueOf(map.get("vehicleno")), name);
				}
			});
			// The holder field changes on every getView call, so the listeners below capture this
			// row's holder in a final local.
			final ViewHolder holder1 = holder;
			holder.ivMygoodsZan.setOnClickListener(new OnClickListener() { // 点赞
				@Override
				public void onClick(View v) {
					NearCarsListActivity.this.position = position;
					NearCarsListActivity.this.map = map;
					// Closes this row's panel and sends the like toggle. The reply changes the
					// icon passed in here.
					holder1.more_detail_ll.setVisibility(View.GONE);
					praise(NearCarsListActivity.this, map, list, holder1.ivMygoodsZan);
				}
			});
			holder.tvMygoodsZan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NearCarsListActivity.this.position = position;
					NearCarsListActivity.this.map = map;
					// Opens this row's panel and loads its likes and first five comments, or
					// closes it if it is open. If the label is less than 120 px above the screen's
					// bottom, the row is scrolled to the top. For example, on a 1920 px screen a
					// label at y 1850 leaves 70 px, so the row is selected.
					if (holder1.more_detail_ll.getVisibility() == View.GONE) {
						holder1.more_detail_ll.setVisibility(View.VISIBLE);
						holder1.praise_detail_ll.setVisibility(View.VISIBLE);
						int uu[] = new int[2];
						holder1.tvMygoodsZan.getLocationOnScreen(uu);
						getPraiseList(String.valueOf(map.get("vehicleno")), holder1.goods_praise_tv);
						getCommentsList(String.valueOf(map.get("vehicleno")), holder1.comment_name_tv1, holder1.comment_content_tv1,
								holder1.comment_name_tv2, holder1.comment_content_tv2, holder1.comment_name_tv3, holder1.comment_content_tv3,
								holder1.comment_name_tv4, holder1.comment_content_tv4, holder1.comment_name_tv5, holder1.comment_content_tv5,
								holder1.c_ll1, holder1.c_ll2, holder1.c_ll3,
								holder1.c_ll4, holder1.c_ll5, holder1.more_comment_ll);
						if (ScreenUtil.getHeight(context) - uu[1] < 120) {
							listView.setSelection(position);
						}
					} else {
						holder1.more_detail_ll.setVisibility(View.GONE);
					}
				}
			});
			holder.ivMygoodsComment.setOnClickListener(new OnClickListener() { // 评论
				@Override
				public void onClick(View v) {
					NearCarsListActivity.this.position = position;
					NearCarsListActivity.this.map = map;
					holder1.more_detail_ll.setVisibility(View.GONE);
					// Toggles the shared comment bar at the bottom. Showing it raises the keyboard
					// after a delay, and hiding it lowers the keyboard.
					if (write_comments_ll.getVisibility() == View.GONE) {
						write_comments_ll.setVisibility(View.VISIBLE);
						showInput();
					} else {
						write_comments_ll.setVisibility(View.GONE);
						hideInput();
					}
				}
			});
			holder.tvMygoodsComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NearCarsListActivity.this.position = position;
					NearCarsListActivity.this.map = map;
					// Works like the like-count label: toggles the panel, loads likes and
					// comments, and scrolls if the label is near the bottom.
					if (holder1.more_detail_ll.getVisibility() == View.GONE) {
						holder1.more_detail_ll.setVisibility(View.VISIBLE);
						holder1.praise_detail_ll.setVisibility(View.VISIBLE);
						int uu[] = new int[2];
						holder1.tvMygoodsComment.getLocationOnScreen(uu);
						getPraiseList(String.valueOf(map.get("vehicleno")), holder1.goods_praise_tv);
						getCommentsList(String.valueOf(map.get("vehicleno")), holder1.comment_name_tv1, holder1.comment_content_tv1,
								holder1.comment_name_tv2, holder1.comment_content_tv2, holder1.comment_name_tv3, holder1.comment_content_tv3,
								holder1.comment_name_tv4, holder1.comment_content_tv4, holder1.comment_name_tv5, holder1.comment_content_tv5,
								holder1.c_ll1, holder1.c_ll2, holder1.c_ll3, holder1.c_ll4, holder1.c_ll5, holder1.more_comment_ll);
						if (ScreenUtil.getHeight(context) - uu[1] < 120) {
							listView.setSelection(position);
						}
					} else {
						holder1.more_detail_ll.setVisibility(View.GONE);
					}
				}
			});
			holder.more_comments_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NearCarsListActivity.this.position = position;
					NearCarsListActivity.this.map = map;
					// Opens the full comment list with flag 1 and the vehicle number as billno.
					Intent intent = new Intent(NearCarsListActivity.this, MoreCommentsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 1);
					bundle.putString("billno", String.valueOf(map.get("vehicleno")));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			holder.llMygoodsForward.setOnClickListener(new OnClickListener() {// 附近车辆转发列表
				@Override
				public void onClick(View arg0) {
					// Forwards this vehicle as a "car" item by its vehicleno.
					Utility.commonForwardingTheOrder(NearCarsListActivity.this, "car", String.valueOf(map.get("vehicleno")));
				}
			});
			return convertView;
		}
		private class ViewHolder {
			private LinearLayout detail_ll;
			private TextView tvMygoodsOrdernumb;
			private TextView tvMygoodsStarting;
			private TextView tvMygoodsEnding;
			private Button btnMygoodsDetail;
			private TextView tvMygoodsGoodsdetail;
			private TextView tvMygoodsCarsneed;
			private ImageView ivMygoodsFace;
			private TextView g_name_tv;
			private TextView g_iden_tv;
			private TextView tvMygoodsZan;
			private TextView tvMygoodsComment;
			private LinearLayout llMygoodsForward;
			private TextView tvMygoodsTransportCourse;
			private ImageView ivMygoodsZan;
			private ImageView ivMygoodsComment;
			private ImageView is_del_img;
			private LinearLayout more_detail_ll;
			private LinearLayout praise_detail_ll;

			private TextView goods_praise_tv;
			private TextView comment_name_tv1;
			private TextView comment_name_tv2;
			private TextView comment_name_tv3;
			private TextView comment_name_tv4;
			private TextView comment_name_tv5;
			private TextView comment_content_tv1;
			private TextView comment_content_tv2;
			private TextView comment_content_tv3;
			private TextView comment_content_tv4;
			private TextView comment_content_tv5;
			private LinearLayout more_comment_ll;
			private TextView more_comments_tv;
			private LinearLayout c_ll1;
			private LinearLayout c_ll2;
			private LinearLayout c_ll3;
			private LinearLayout c_ll4;
			private LinearLayout c_ll5;
		}
		/**
		 * Holder of the row currently being bound, reset on each getView call; click listeners use
		 * their own captured copy.
		 */
		private ViewHolder holder;
	}

	/**
	 * Sends a booking request for the vehicle. The name argument is not sent, and the reply
	 * handler reads the name field.
	 */
	private void bookCar(String vehicleno, final String name) {
		RequestParams params = new RequestParams();
		params.put("vehicleno", vehicleno);
		HttpUtilNew.getInstance().reserveVehicleBill(params, context, "/openapi2/reserve_vehicle_bill/NearCarsListActivity");
	}

	@Subscriber(tag = "/openapi2/reserve_vehicle_bill/NearCarsListActivity")
	private void updateDelLongGoods(Map<String, Object> response) {
		final String mobileno = String.valueOf(response.get("mobileno"));
		chooseContactWay(mobileno, userid, name);
		getData(0, false, 0);
	}
	
	/**
	 * The dialog closes on either choice. A blank number shows a toast instead of opening the
	 * dialer. ACTION_DIAL only fills in the number and does not place the call.
	 */
	private void chooseContactWay(final String mobileno, final String userid, final String name){
		final ChooseContactWaysDialog chooseDialog = new ChooseContactWaysDialog(NearCarsListActivity.this);
		chooseDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ll_call) {
					chooseDialog.dismiss();
					if (StringUtil.isBlank(mobileno)) {
						myToast("电话号码为空");
					} else {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.DIAL");
						intent.setData(Uri.parse("tel:" + mobileno));
						startActivity(intent);
					}
				} else if (v.getId() == R.id.ll_sendmsg) {
					chooseDialog.dismiss();
					PraiseSetInterface.intentToChat(NearCarsListActivity.this, userid, name);
				}
			}
		});
		chooseDialog.show();
	}

	@Override
	public void onClick(View v) {
		String comments = String.valueOf(comment_et.getText());
		if (StringUtil.isBlank(comments)) {
			myToast("请输入评论");
		} else {
			hideInput();
			comment(NearCarsListActivity.this, "/openapi2/car_comment_add/", map, mAdapter.getList(), comments);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so no tagged reply reaches this activity after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
