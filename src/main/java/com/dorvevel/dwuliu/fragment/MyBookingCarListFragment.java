/*
 * Shows a pull-to-refresh list of car entries fetched from the server, and lets the user praise,
 * comment on, inspect or forward each entry. List loads go out through HttpUtilNew with an
 * EventBus tag, and the reply comes back in updateNearCarsList. Praise works the same way through
 * updatePraise. The praise-user list, the comment list and new comments use direct HttpUtil
 * callbacks instead. Before a praise or comment request, the row click handlers in MyAdapter write
 * the touched row into the fields position and map, and the callbacks then write their results
 * back into that row. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy, so the tagged replies only arrive between those two calls.
 */
package com.dorvevel.dwuliu.fragment;

import android.content.Context;
import android.content.Intent;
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

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MoreCommentsActivity;
import com.dorvevel.dwuliu.activity.add.cars.MyOrdeCarsDetailActivity;
import com.dorvevel.dwuliu.activity.friends.FriendsDetailProfileActivity;
import com.dorvevel.dwuliu.activity.friends.NoFriendsDetailProfileActivity;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.Utility;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase.Mode;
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
import org.dwuliu.utils.ScreenUtil;
import org.dwuliu.utils.TimeUtils;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as the click listener only for the shared comment send button; the row controls use their
 * own anonymous listeners.
 */
public class MyBookingCarListFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * Backing rows for the list. MyAdapter receives this same instance, so clearing or appending
	 * here and then calling notifyDataSetChanged changes what the list shows.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	private PullToRefreshListView mPullListView;
	private ListView listView;

	private InputMethodManager imm;// 输入法管理器
	/**
	 * The shared comment input panel. Its visibility is also read by getView to decide whether to
	 * collapse a row's expanded praise and comment panel.
	 */
	private LinearLayout write_comments_ll;
	private EditText comment_et;
	private Button comment_btn;

	/**
	 * Row index and row map last touched by a praise, comment or count click. updatePraise,
	 * comment and onClick use them to know which row to update.
	 */
	private int position;
	private Map<String, Object> map;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Offset of the most recent list request. The tagged reply carries no offset, so this field
	 * decides whether the reply replaces or extends mData; a newer request overwrites it.
	 */
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mygoodlist);
		EventBus.getDefault().register(this);

		// Avatars are cached in memory and on disk, stretched to the view's exact size, and an
		// empty URL shows the default avatar drawable.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Runs in onCreate after setContentView so the adapter is bound to listView once.
		initAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_mygoodlist);
		// BOTH turns on pull-down (reload from the start) and pull-up (load more).
		mPullListView.setMode(Mode.BOTH);
		listView = mPullListView.getRefreshableView();

		write_comments_ll = (LinearLayout) findViewById(R.id.write_comments_ll);
		comment_et = (EditText) findViewById(R.id.comment_et);
		comment_btn = (Button) findViewById(R.id.comment_btn);
	}

	@Override
	public void addListener() {
		// Pull-down asks for offset 0, while pull-up asks from the current row count: with 20 rows
		// loaded it sends index 20. Both pass flag 1, so no pagesize is sent, and both hide the
		// comment panel.
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(0, true, 1);
						write_comments_ll.setVisibility(View.GONE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(mData.size(), true, 1);
						write_comments_ll.setVisibility(View.GONE);
					}
				});

		comment_btn.setOnClickListener(this);
	}

	/**
	 * Creates the adapter only the first time, so later calls never replace the adapter holding
	 * mData.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, getActivity());
			listView.setAdapter(mAdapter);
		}

	}

	// 打开输入法
	private void showInput() {
		// The keyboard is requested after a 300 ms delay, so the comment box is visible and
		// focused first. The Timer runs on a background thread, so the service is taken from the
		// comment box's own context, which stays set after the fragment is detached.
		comment_et.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm = (InputMethodManager) comment_et.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}

	// 关闭输入法
	private void hideInput() {
		// imm is only assigned once showInput's timer has run, so if the keyboard was never
		// requested there is nothing to hide.
		if (imm != null) {
			imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
		}
	}

	// 车源列表
	private void getData(int index, boolean isRefresh, int flag) {
		if (isRefresh) {
			// Only the pull callbacks pass true. onResume and receiveMessage reload quietly
			// without showing the spinner.
			mPullListView.setRefreshing();
		}
		RequestParams params = new RequestParams();
		params.put("type", 2);
		params.put("index", index);
		// Recorded before the request goes out so the subscriber can tell a reload (0) from an
		// append.
		currentIndex = index;
		// With flag 0 and rows already shown, a reload from index 0 asks for as many rows as are
		// displayed. For example, 30 rows gives index 0 and pagesize 30, so the list keeps its
		// length. With flag 1 or an empty adapter, pagesize is left out.
		if (flag == 0 && mAdapter.getCount() > 0) {
			params.put("pagesize", mAdapter.getCount());
		}
		HttpUtilNew.getInstance().getCarsList(params, getActivity(),
				"/openapi2/getcarslist/MyBookingCarListFragment");
	}

	// 车源列表
	@Subscriber(tag = "/openapi2/getcarslist/MyBookingCarListFragment")
	private void updateNearCarsList(Map<String, Object> response) {
		// The refresh spinner is finished before the data is merged, whether or not this load
		// showed it.
		mPullListView.onRefreshComplete(true);
		// A reply to an index 0 request replaces the rows; any other index appends. For example,
		// index 20 adds the new rows after the existing 20.
		if (currentIndex == 0) {
			mData.clear();
		}
		// Expects the reply map to hold its rows as a list under "data".
		mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes, rows are refetched from index 0 with pagesize equal to
		// the current count, so counts and praise states changed elsewhere show up.
		getData(0, false, 0);
	}

	/**
	 * 获取点赞用户列表
	 **/
	private void getPraiseList(String billno, final TextView tv) {
		// Without network nothing is sent, and the text view keeps whatever it showed before.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(getActivity());
			RequestParams params = new RequestParams();
			params.put("vehicleno", billno);
			HttpUtil.post(getActivity(), "/openapi2/car_praise_list/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure) throws Throwable {
							// The raw JSON body is turned into a map, which reaches onSuccess as
							// hm, or onFailure as errorResponse.
							return converter.convertStringToMap(rawJsonData);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							// The loading dialog is dismissed on failure as well as on success, so
							// it never stays up after a reply.
							DialogLoading.getInstance().dimissLoading();
							myToast(R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Map<String, Object> hm) {
							DialogLoading.getInstance().dimissLoading();
							if (hm != null) {
								// resid "0" marks success; any other value shows the server's
								// resmsg instead.
								if (String.valueOf(hm.get("resid")).equals("0")) {
									ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>) hm
											.get("data");
									// Builds the praise-user list by prefixing every entry with a
									// comma. A blank name falls back to the last six characters of
									// the userid, for example "13800001234" becomes "001234";
									// shorter userids are used whole.
									String totaluser = "";
									if (ll != null && ll.size() > 0) {
										for (Map<String, Object> map : ll) {
											String split = ",";
											if (StringUtil.isBlank(String
													.valueOf(map.get("name")))) {
												String userid = String
														.valueOf(map
																.get("userid"));
												if (userid.length() > 6) {
													String substring = userid
															.substring(userid
																	.length() - 6,
																	userid.length());
													totaluser += split
															+ substring;
												} else {
													totaluser += split + userid;
												}
											} else {
												totaluser += split
														+ String.valueOf(map
																.get("name"));
											}

											// Drops only the leading comma, so ",a,b" shows as
											// "a,b". The text is set on every pass, and after the
											// last pass it holds the full list.
											tv.setText(totaluser.replaceFirst(
													",", ""));
										}
									} else {
										tv.setText("");
									}
								} else {
									tv.setText("");
									myToast(String.valueOf(hm.get("resmsg")));
								}
							} else {
								tv.setText("");
								myToast(R.string.connect_failure);
							}
						}
					});
		}
	}

	/**
	 * 获取评论列表
	 **/
	private void getCommentsList(String billno, final TextView tv1,
			final TextView tv11, final TextView tv2, final TextView tv22,
			final TextView tv3, final TextView tv33, final TextView tv4,
			final TextView tv44, final TextView tv5, final TextView tv55,
			final LinearLayout l1, final LinearLayout l2, final LinearLayout l3,
			final LinearLayout l4, final LinearLayout l5,
			final LinearLayout moreL) {
		// Puts the matching name views, content views and row layouts under the same index, so
		// comment i fills slot i.
		final TextView[] tvN = { tv1, tv2, tv3, tv4, tv5 };
		final TextView[] tvC = { tv11, tv22, tv33, tv44, tv55 };
		final LinearLayout[] ll = { l1, l2, l3, l4, l5 };
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(getActivity());
			RequestParams params = new RequestParams();
			params.put("vehicleno", billno);
			HttpUtil.post(getActivity(), "/openapi2/car_comment_list/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure) throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							myToast(R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Map<String, Object> hm) {
							DialogLoading.getInstance().dimissLoading();
							if (hm != null) {
								if (String.valueOf(hm.get("resid")).equals("0")) {
									ArrayList<Map<String, Object>> ll1 = (ArrayList<Map<String, Object>>) hm
											.get("data");
									if (ll1 != null && ll1.size() > 0) {
										// The first five comments fill slots 0 to 4, and any sixth
										// or later comment shows the more link. With 7 comments,
										// slots 0 to 4 are filled, and passes 5 and 6 make the
										// link visible. With 3 comments, the link stays hidden.
										for (int i = 0, size = ll1.size(); i < size; i++) {
											if (i < 5) {
												Map<String, Object> map = ll1
														.get(i);
												String name = "";
												// A blank nickname falls back to the last six
												// characters of the userid, the same way as the
												// praise list.
												if (StringUtil.isBlank(String
														.valueOf(map
																.get("nickname")))) {
													String userid = String
															.valueOf(map
																	.get("userid"));
													if (userid.length() > 6) {
														String substring = userid
																.substring(
																		userid.length() - 6,
																		userid.length());
														name = substring;
													} else {
														name = userid;
													}
												} else {
													name = String.valueOf(map
															.get("nickname"));
												}
												String content = String
														.valueOf(map
																.get("content"));
												tvN[i].setText(name + ":");
												tvC[i].setText(content);
												ll[i].setVisibility(View.VISIBLE);
												moreL.setVisibility(View.GONE);
											} else {
												// 如果大于5条显示查看更多
												moreL.setVisibility(View.VISIBLE);
											}
										}
										// Rows past the last comment are hidden, so a recycled
										// view shows no earlier car's comments.
										for (int i = ll1.size(); i < 5; i++) {
											ll[i].setVisibility(View.GONE);
										}
									} else {
										// With no comments, all five rows and the more link
										// are hidden.
										moreL.setVisibility(View.GONE);
										ll[0].setVisibility(View.GONE);
										ll[1].setVisibility(View.GONE);
										ll[2].setVisibility(View.GONE);
										ll[3].setVisibility(View.GONE);
										ll[4].setVisibility(View.GONE);

									}
								} else {
									myToast(String.valueOf(hm.get("resmsg")));
								}
							} else {
								myToast(R.string.connect_failure);
							}
						}
					});
		}
	}

	// 点赞
	public void praise(Context context, Map<String, Object> map,
			ArrayList<Map<String, Object>> list, ImageView imag) {
		// Only vehicleno is taken from the map argument. The reply is handled by updatePraise
		// through the EventBus tag, so the list and icon are kept in fields until it arrives.
		RequestParams params = new RequestParams();
		params.put("vehicleno", String.valueOf(map.get("vehicleno")));
		mList = list;
		mImageView = imag;
		HttpUtilNew.getInstance().carPraiseSet(params, context, "/openapi2/car_praise_set/MyBookingCarListFragment");
	}

	/**
	 * Row list and praise icon from the last praise call, read by updatePraise when the tagged
	 * reply comes in.
	 */
	private ArrayList<Map<String, Object>> mList;
	private ImageView mImageView;

	// 点赞
	@Subscriber(tag = "/openapi2/car_praise_set/MyBookingCarListFragment")
	private void updatePraise(Map<String, Object> hm) {
		// Sets the icon from praise_type ("0" shows the unpraised image, anything else the praised
		// one), then stores the new count and action_type in the row map. action_type is stored
		// under the praise_type key, which getView reads to choose the icon.
		String praise_times = String.valueOf(hm.get("praise_times"));
		String action_type = String.valueOf(hm.get("action_type"));
		if (String.valueOf(hm.get("praise_type")).equals("0")) {
			mImageView.setImageResource(R.drawable.tsan_img);
		} else {
			mImageView.setImageResource(R.drawable.tsaned_img);
		}
		map.put("praise_times", praise_times);
		map.put("praise_type", action_type);
		// position and map are the fields the praise icon's click handler set just before calling
		// praise.
		mList.set(position, map);
		mAdapter.setList(mList);
		mAdapter.notifyDataSetChanged();
	}

	// 评论
	public void comment(final Context context, String url,
			final Map<String, Object> map,
			final ArrayList<Map<String, Object>> list, String content) {
		// On success, the new comment_times goes into the row map at the stored position. The row
		// is redrawn, the input is cleared and the comment panel is hidden. On failure, the panel
		// and the text stay so the user can retry.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			params.put("vehicleno", String.valueOf(map.get("vehicleno")));
			params.put("content", content);
			HttpUtil.post(context, url, params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure) throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,
									R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Map<String, Object> hm) {
							DialogLoading.getInstance().dimissLoading();
							if (hm != null) {
								if (String.valueOf(hm.get("resid")).equals("0")) {
									String comment_times = String
											.valueOf(hm.get("comment_times"));
									// Because the count is stored as a string in the row map,
									// getView shows it until the next reload replaces the map.
									map.put("comment_times", comment_times);
									list.set(position, map);
									mAdapter.setList(list);
									mAdapter.notifyDataSetChanged();
									comment_et.setText("");
									write_comments_ll
											.setVisibility(View.GONE);
								} else {
									ToastUtil.showMessage(context,
											String.valueOf(hm.get("resmsg")));
								}
							} else {
								ToastUtil.showMessage(context,
										R.string.connect_failure);
							}
						}
					});
		}

	}

	@Override
	protected void receiveMessage() {
		// Reloads the way onResume does, from index 0 and keeping the current row count.
		getData(0, false, 0);
	}

	@Override
	public void onClick(View v) {
		// A blank comment only shows a toast. Otherwise the keyboard is hidden, and the comment is
		// posted against the row map that the comment icon's click stored in map.
		String comment = String.valueOf(comment_et.getText());
		if (StringUtil.isBlank(comment)) {
			myToast("请输入评论");
		} else {
			hideInput();
			comment(getActivity(), "/openapi2/car_comment_add/", map,
					mAdapter.getList(), comment);
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistering stops the tagged list and praise replies from reaching this fragment after
		// it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Draws one car entry per row and wires its controls. getList returns the list currently held,
	 * which starts as mData, and setList swaps in another list without notifying.
	 */
	private class MyAdapter extends BaseAdapter {

		private ArrayList<Map<String, Object>> list;
		private Context context;

		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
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
			// The item id is simply the row position.
			return position;
		}

		@Override
		public View getView(final int positionV, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final int position = positionV;
			// Views are looked up only when a row is first inflated and are kept in the tag.
			// Recycled rows reuse them, so each bind below must set every state a previous row may
			// have changed.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_mygoods_publishgoods, null);
				holder = new ViewHolder();
				holder.tvMygoodsBargain = (TextView) convertView
						.findViewById(R.id.tv_mygoods_bargain);
				holder.tvMygoodsOrder = (TextView) convertView
						.findViewById(R.id.tv_mygoods_order);
				holder.tvMygoodsOrdernumb = (TextView) convertView
						.findViewById(R.id.tv_mygoods_ordernumb);
				holder.tvMygoodsStarting = (TextView) convertView
						.findViewById(R.id.tv_mygoods_starting);
				holder.tvMygoodsEnding = (TextView) convertView
						.findViewById(R.id.tv_mygoods_ending);
				holder.btnMygoodsDetail = (Button) convertView
						.findViewById(R.id.btn_mygoods_detail);
				holder.tv_mygoods_time = (TextView) convertView
						.findViewById(R.id.tv_mygoods_time);
				holder.tvMygoodsGoodsdetail = (TextView) convertView
						.findViewById(R.id.tv_mygoods_goodsdetail);
				holder.tvMygoodsCarsneed = (TextView) convertView
						.findViewById(R.id.tv_mygoods_carsneed);
				holder.ivMygoodsZan = (ImageView) convertView
						.findViewById(R.id.iv_mygoods_zan);
				holder.g_name_tv = (TextView) convertView
						.findViewById(R.id.g_name_tv);
				holder.g_iden_tv = (TextView) convertView
						.findViewById(R.id.g_iden_tv);

				holder.ivMygoodsFace = (ImageView) convertView
						.findViewById(R.id.imageview_mygoods_face);
				holder.tvMygoodsZan = (TextView) convertView
						.findViewById(R.id.tv_mygoods_zan);
				holder.ivMygoodsComment = (ImageView) convertView
						.findViewById(R.id.iv_mygoods_comment);
				holder.tvMygoodsComment = (TextView) convertView
						.findViewById(R.id.tv_mygoods_comment);

				holder.llMygoodsForward = (LinearLayout) convertView
						.findViewById(R.id.ll_mygoods_forward);

				holder.tvMygoodsZan = (TextView) convertView
						.findViewById(R.id.tv_mygoods_zan);

				holder.ivMygoodsComment = (ImageView) convertView
						.findViewById(R.id.iv_mygoods_comment);

				holder.tvMygoodsComment = (TextView) convertView
						.findViewById(R.id.tv_mygoods_comment);

				holder.tvMygoodsTransportCourse = (TextView) convertView
						.findViewById(R.id.tv_mygoods_transport_course);

				// 点赞及评论列表
				holder.more_detail_ll = (LinearLayout) convertView
						.findViewById(R.id.more_detail_ll);
				holder.detail_ll = (LinearLayout) convertView
						.findViewById(R.id.detail_ll);
				holder.praise_detail_ll = (LinearLayout) convertView
						.findViewById(R.id.praise_detail_ll);
				holder.c_ll1 = (LinearLayout) convertView
						.findViewById(R.id.c_ll1);
				holder.c_ll2 = (LinearLayout) convertView
						.findViewById(R.id.c_ll2);
				holder.c_ll3 = (LinearLayout) convertView
						.findViewById(R.id.c_ll3);
				holder.c_ll4 = (LinearLayout) convertView
						.findViewById(R.id.c_ll4);
				holder.c_ll5 = (LinearLayout) convertView
						.findViewById(R.id.c_ll5);
				holder.goods_praise_tv = (TextView) convertView
						.findViewById(R.id.goods_praise_tv);

				holder.comment_name_tv1 = (TextView) convertView
						.findViewById(R.id.comment_name_tv1);
				holder.comment_name_tv2 = (TextView) convertView
						.findViewById(R.id.comment_name_tv2);
				holder.comment_name_tv3 = (TextView) convertView
						.findViewById(R.id.comment_name_tv3);
				holder.comment_name_tv4 = (TextView) convertView
						.findViewById(R.id.comment_name_tv4);
				holder.comment_name_tv5 = (TextView) convertView
						.findViewById(R.id.comment_name_tv5);

				holder.comment_content_tv1 = (TextView) convertView
						.findViewById(R.id.comment_content_tv1);
				holder.comment_content_tv2 = (TextView) convertView
						.findViewById(R.id.comment_content_tv2);
				holder.comment_content_tv3 = (TextView) convertView
						.findViewById(R.id.comment_content_tv3);
				holder.comment_content_tv4 = (TextView) convertView
						.findViewById(R.id.comment_content_tv4);
				holder.comment_content_tv5 = (TextView) convertView
						.findViewById(R.id.comment_content_tv5);

				holder.more_comment_ll = (LinearLayout) convertView
						.findViewById(R.id.more_comment_ll);
				holder.more_comments_tv = (TextView) convertView
						.findViewById(R.id.more_comments_tv);
				holder.is_del_img = (ImageView) convertView
						.findViewById(R.id.is_del_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Final copies let the click listeners below reach this row's views and data.
			final ViewHolder holderRef = holder;
			final Map<String, Object> map = list.get(position);
			holder.tvMygoodsBargain
					.setBackgroundResource(R.drawable.seekgoods_img);
			holder.tvMygoodsBargain
					.setText(String.valueOf(map.get("billstatus")));

			// Both views are filled above but then hidden for every row.
			holder.tvMygoodsBargain.setVisibility(View.GONE);
			holder.tvMygoodsOrdernumb.setVisibility(View.GONE);
			// 订单号
			holder.tvMygoodsOrder.setText("单号:" + map.get("vehicleno"));
			// Start and end places are joined with dots as unit.city.county, and a missing key
			// appears as the text "null".
			holder.tvMygoodsStarting.setText(String.valueOf(map.get("beginunit"))
					+ "." + String.valueOf(map.get("begincity")) + "."
					+ String.valueOf(map.get("begincounty")));
			holder.tvMygoodsEnding.setText(String.valueOf(map.get("endunit"))
					+ "." + String.valueOf(map.get("endcity")) + "."
					+ String.valueOf(map.get("endcounty")));
			holder.tvMygoodsGoodsdetail.setText("发车时间："
					+ map.get("runtime"));
			holder.tvMygoodsTransportCourse.setText("里程数:  约"
					+ map.get("transport_course") + "公里");
			holder.tvMygoodsCarsneed.setText("车辆类型："
					+ map.get("carlength") + map.get("lengthunit") + " "
					+ map.get("cartype"));

			// The publish time is only set when pubtime is not blank; otherwise the view keeps its
			// current text.
			if (!StringUtil.isBlank(String.valueOf(map.get("pubtime")))) {
				holder.tv_mygoods_time
						.setText(TimeUtils.formatTimeStampStringExtend(
								context, TimeUtils.changeToLong(String
										.valueOf(map.get("pubtime")))));
			}

			holder.tvMygoodsZan.setText("点赞("+map.get("praise_times")+")");
			holder.tvMygoodsComment.setText("评论("+map.get("comment_times")+")");

			// Only praise_type "1" shows the praised icon; every other value shows the unpraised
			// one.
			if (String.valueOf(map.get("praise_type")).equals("1")) {
				holder.ivMygoodsZan.setImageResource(R.drawable.tsaned_img);
			} else {
				holder.ivMygoodsZan.setImageResource(R.drawable.tsan_img);
			}

			// 图片
			imageLoader.displayImage(String.valueOf(map.get("face_url")),
					holder.ivMygoodsFace, options);

			// While the comment input is hidden, binding collapses the expanded panel. While it is
			// shown, the panel keeps the visibility the view already had.
			if (write_comments_ll.getVisibility() == View.GONE) {
				holder.more_detail_ll.setVisibility(View.GONE);
			}

			String name = String.valueOf(map.get("name"));
			holder.g_name_tv.setVisibility(View.VISIBLE);
			holder.g_iden_tv.setVisibility(View.VISIBLE);
			// A blank poster name shows "未知".
			if (StringUtil.isBlank(name)) {
				holder.g_name_tv.setText("未知");
			} else {
				holder.g_name_tv.setText(name);
			}
			holder.g_iden_tv.setText("["
					+ StringUtil.getMyrole(String.valueOf(map.get("myrole")))
					+ "]");

			// delete_key "0" hides the badge and enables the row's controls. "2" shows the deleted
			// badge and disables them. Any other value leaves the recycled view's previous state
			// unchanged.
			String deleteKey = String.valueOf(map.get("delete_key"));
			if (deleteKey.equals("0")) {
				holder.is_del_img.setVisibility(View.GONE);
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
				holder.detail_ll.setEnabled(false);
				holder.ivMygoodsFace.setEnabled(false);
				holder.ivMygoodsZan.setEnabled(false);
				holder.tvMygoodsZan.setEnabled(false);
				holder.ivMygoodsComment.setEnabled(false);
				holder.tvMygoodsComment.setEnabled(false);
				holder.llMygoodsForward.setEnabled(false);
			}

			// Tapping your own avatar does nothing. For another user, a userid in the contact list
			// opens the friend profile, and any other userid opens the non-friend profile.
			holder.ivMygoodsFace.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String userid = String.valueOf(map.get("userid"));
					if(!MyApplication.getInstance().getUserName().equals(userid)){						
						if (MyApplication.getInstance().getContactList().containsKey(userid)) {
							Intent intent = new Intent(getActivity(),FriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid, String.valueOf(map.get("userid")));
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),NoFriendsDetailProfileActivity.class);
							intent.putExtra(CommKey.key_userid, String.valueOf(map.get("userid")));
							startActivity(intent);									
						}
					}
				}
			});

			// Opens the detail screen with this row's vehicleno and userid.
			holder.detail_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MyOrdeCarsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("vehicleno",
							String.valueOf(map.get("vehicleno")));
					bundle.putString("userid", String.valueOf(map.get("userid")));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// Stores this row as the target before praising, so updatePraise changes this row's
			// map and icon. It also collapses the row's expanded panel.
			holder.ivMygoodsZan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyBookingCarListFragment.this.position = positionV;
					MyBookingCarListFragment.this.map = map;
					holderRef.more_detail_ll.setVisibility(View.GONE);
					praise(getActivity(), map, list,
							holderRef.ivMygoodsZan);
				}
			});

			// Toggles the row's praise and comment panel. Opening it fires the praise-user request
			// and the comment request, and both fill this holder's views when they return.
			holder.tvMygoodsZan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyBookingCarListFragment.this.position = positionV;
					MyBookingCarListFragment.this.map = map;
					if (holderRef.more_detail_ll.getVisibility() == View.GONE) {
						holderRef.more_detail_ll.setVisibility(View.VISIBLE);
						holderRef.praise_detail_ll.setVisibility(View.VISIBLE);
						int[] location = new int[2];
						holderRef.tvMygoodsZan.getLocationOnScreen(location);
						getPraiseList(String.valueOf(map.get("vehicleno")),
								holderRef.goods_praise_tv);
						getCommentsList(String.valueOf(map.get("vehicleno")),
								holderRef.comment_name_tv1,
								holderRef.comment_content_tv1,
								holderRef.comment_name_tv2,
								holderRef.comment_content_tv2,
								holderRef.comment_name_tv3,
								holderRef.comment_content_tv3,
								holderRef.comment_name_tv4,
								holderRef.comment_content_tv4,
								holderRef.comment_name_tv5,
								holderRef.comment_content_tv5, holderRef.c_ll1,
								holderRef.c_ll2, holderRef.c_ll3,
								holderRef.c_ll4, holderRef.c_ll5,
								holderRef.more_comment_ll);
						// location[1] is the count view's top on screen. For example, with a 1920
						// px screen and a top at 1850, the gap is 70, which is under 120, so the
						// list jumps to put this row first and the opened panel can be seen.
						if (ScreenUtil.getHeight(context) - location[1] < 120) {
							listView.setSelection(position);
						}
					} else {
						holderRef.more_detail_ll.setVisibility(View.GONE);
					}
				}
			});

			// Stores this row as the comment target and toggles the shared input panel. Opening it
			// requests the keyboard, and closing it hides the keyboard.
			holder.ivMygoodsComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyBookingCarListFragment.this.position = positionV;
					MyBookingCarListFragment.this.map = map;
					holderRef.more_detail_ll.setVisibility(View.GONE);
					if (write_comments_ll.getVisibility() == View.GONE) {
						write_comments_ll.setVisibility(View.VISIBLE);
						showInput();
					} else {
						write_comments_ll.setVisibility(View.GONE);
						hideInput();
					}
				}
			});

			// Same toggle as tapping the praise count, with the comment count's screen position
			// used for the scroll check.
			holder.tvMygoodsComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyBookingCarListFragment.this.position = positionV;
					MyBookingCarListFragment.this.map = map;
					if (holderRef.more_detail_ll.getVisibility() == View.GONE) {
						holderRef.more_detail_ll.setVisibility(View.VISIBLE);
						holderRef.praise_detail_ll.setVisibility(View.VISIBLE);
						int[] location = new int[2];
						holderRef.tvMygoodsComment.getLocationOnScreen(location);
						getPraiseList(
								String.valueOf(map.get("vehicleno")),
								holderRef.goods_praise_tv);
						getCommentsList(String.valueOf(map.get("vehicleno")),
								holderRef.comment_name_tv1,
								holderRef.comment_content_tv1,
								holderRef.comment_name_tv2,
								holderRef.comment_content_tv2,
								holderRef.comment_name_tv3,
								holderRef.comment_content_tv3,
								holderRef.comment_name_tv4,
								holderRef.comment_content_tv4,
								holderRef.comment_name_tv5,
								holderRef.comment_content_tv5, holderRef.c_ll1,
								holderRef.c_ll2, holderRef.c_ll3,
								holderRef.c_ll4, holderRef.c_ll5,
								holderRef.more_comment_ll);
						if (ScreenUtil.getHeight(context) - location[1] < 120) {
							listView.setSelection(position);
						}
					} else {
						holderRef.more_detail_ll.setVisibility(View.GONE);
					}
				}
			});

			// Opens the full comment list, passing flag 1 and this row's vehicleno under the key
			// "billno".
			holder.more_comments_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyBookingCarListFragment.this.position = positionV;
					MyBookingCarListFragment.this.map = map;
					Intent intent = new Intent(getActivity(),
							MoreCommentsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 1);
					bundle.putString("billno",
							String.valueOf(map.get("vehicleno")));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// Forwards this entry as type "car", identified by its vehicleno.
			holder.llMygoodsForward.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 转发
					Utility.commonForwardingTheOrder(getActivity(),
							"car", String.valueOf(map.get("vehicleno")));
				}
			});

			return convertView;
		}

		/**
		 * Caches each row's child views so getView does not look them up again on recycled rows.
		 */
		private class ViewHolder {

			private TextView tvMygoodsBargain;
			private TextView tvMygoodsOrder;
			private TextView tvMygoodsOrdernumb;
			private TextView tvMygoodsStarting;
			private TextView tvMygoodsEnding;
			private Button btnMygoodsDetail;
			private TextView tv_mygoods_time;
			private TextView tvMygoodsGoodsdetail;
			private TextView tvMygoodsCarsneed;
			private ImageView ivMygoodsZan;

			private TextView g_name_tv;
			private TextView g_iden_tv;

			private ImageView ivMygoodsFace;
			private TextView tvMygoodsZan;
			private ImageView ivMygoodsComment;
			private TextView tvMygoodsComment;
			private LinearLayout llMygoodsForward;
			private TextView tvMygoodsTransportCourse;

			private LinearLayout more_detail_ll;
			private LinearLayout detail_ll;
			private LinearLayout praise_detail_ll;

			private LinearLayout c_ll1;
			private LinearLayout c_ll2;
			private LinearLayout c_ll3;
			private LinearLayout c_ll4;
			private LinearLayout c_ll5;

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

			private ImageView is_del_img;
		}

	}

}
