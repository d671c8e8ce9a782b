/*
 * Lists the users the current user specially follows, with paging, pull to refresh and unfollow by
 * long press. Requests go out through HttpUtilNew together with a tag string, and the replies
 * arrive as EventBus events at the @Subscriber method that carries the same tag. For this to work,
 * each tag pair must match exactly and the activity must stay registered from onCreate until
 * onDestroy. getData stores the requested offset in currentIndex, and updateData uses it to decide
 * whether to replace or append to mData, which the adapter shares by reference. Tapping a row
 * opens the goods list or the car list for that user, depending on the type extra. A confirmed
 * long press sends an unfollow request and then reloads the first page.
 */
package com.dorvevel.dwuliu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.add.NearCarsListActivity;
import com.dorvevel.dwuliu.activity.add.NearGoodsListActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.dorvevel.message.utils.GetUserInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 特别关注
 * 
 */
public class SpecialFocusActivity extends BaseActivity {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private MyAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so it must be changed in place and never
	 * reassigned, or the list on screen goes stale.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Offset of the most recent request; 0 means the reply replaces the list. Only one value is
	 * kept, so a reply is always read against the latest request's offset.
	 */
	private int currentIndex;
	/**
	 * Row chosen by the latest long press; cancelFocus reads its userid once the dialog is
	 * confirmed.
	 */
	private Map<String, Object> map;
	private Dialog dialog; // 提示取消关注对话框
	/**
	 * The default 6 opens the goods list, and any other "type" value opens the car list. When
	 * extras exist but have no "type" key, getInt gives 0, which opens the car list.
	 */
	private int flag=6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_focus);
		EventBus.getDefault().register(this);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		initView();
		addListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen reloads the first page; the
		// adapter is created only once.
		initAdapter();
	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyAdapter(mData, SpecialFocusActivity.this);
			listView.setAdapter(mAdapter);
		}
		// isRefresh false skips the pull header's refreshing animation.
		getData(0, false);
	}

	private void getData(int index, boolean isRefresh) {
		if (isRefresh) {
			mPullListView.setRefreshing();
		}
		RequestParams params = new RequestParams();
		// The index is an item offset, not a page number: pulling up with 20 rows loaded sends
		// index 20.
		params.put("index", index);
		currentIndex = index;
		HttpUtilNew.getInstance().billCustmoBillerList(params, context,"/openapi2/bill_custmo_biller_list/SpecialFocusActivity");
	}

	@Subscriber(tag = "/openapi2/bill_custmo_biller_list/SpecialFocusActivity")
	private void updateData(Map<String, Object> rsp) {
		// Called for every reply, including loads not started by a pull, so the header is always
		// reset.
		mPullListView.onRefreshComplete(true);
		// Example: with 20 rows loaded, a pull-up asks for offset 20 and a 10-row reply is
		// appended to give 30 rows; a pull-down asks for 0 and its reply replaces all rows.
		if (currentIndex == 0) {
			mData.clear();
		}
		mData.addAll((ArrayList<Map<String, Object>>) rsp
				.get("data"));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void notifyDialog() {
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定取消关注吗？");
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
				cancelFocus();
			}
		});
		dialog.show();
	}

	private void cancelFocus() {
		RequestParams params = new RequestParams();
		// Uses the row saved in map by the long-press listener.
		params.put("focus_userid", String.valueOf(map.get("userid")));
		params.put("action_type", "0"); // 0取消关注
		HttpUtilNew.getInstance().focusSet(params, context,"/openapi2/focusset/SpecialFocusActivity");
	}

	@Subscriber(tag = "/openapi2/focusset/SpecialFocusActivity")
	private void updateFocus(Map<String, Object> rsp) {
		// Reloads from offset 0 after an unfollow so the removed user drops out of the list; the
		// reply's content is not checked.
		getData(0, false);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	private void addListeners() {
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(0, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The current row count becomes the next offset.
				getData(mData.size(), true);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView ll = (ListView) parent;
				map = (Map<String, Object>) ll.getItemAtPosition(position);
				notifyDialog();
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	private void initView() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_specialfocus);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			flag=bundle.getInt("type");
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops further replies from being delivered to an activity that is
		// being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Binds rows of the shared mData list, reusing row views through a ViewHolder kept in each
	 * view's tag.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Map<String, Object>> list;

		public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
			this.list = list;
			this.context = context;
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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.special_focus_item, null);
				holder = new ViewHolder();
				holder.re_parent = (RelativeLayout) convertView
						.findViewById(R.id.re_parent);
				holder.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This local map hides the field of the same name, so the click listener captures this
			// row's data rather than the last long-pressed row.
			final Map<String, Object> map = list.get(position);
			String userid=String.valueOf(map.get("userid"));
			// Name order: the local contact remark when the userid is in the contact list, then
			// the server's remark, then the nickname.
			if (MyApplication.getInstance().getContactList().containsKey(userid)) {
				String remarkName = GetUserInfo.getRemark(SpecialFocusActivity.this, userid);
				holder.tv_name.setText(remarkName);
			} else if (!StringUtil.isBlank(String.valueOf(map.get("remark")))) {
				holder.tv_name.setText(String.valueOf(map.get("remark")));
			} else {
				holder.tv_name.setText(String.valueOf(map.get("nickname")));
			}
			holder.tv_content.setText(String.valueOf(map.get("mobileno")));
			imageLoader.displayImage(String.valueOf(map.get("face_url")),
					holder.iv_avatar, options);
			// The listener is set again on every bind, so a reused row opens the user it now
			// shows.
			holder.re_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flag 6 opens NearGoodsListActivity with type 6; any other flag opens
					// NearCarsListActivity with type 4. Both pass the row's userid as
					// focus_userid.
					if(flag==6){
						Intent intent = new Intent(
								SpecialFocusActivity.this,
								NearGoodsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 6);
						bundle.putString("focus_userid", String.valueOf(map.get("userid")));
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent intent = new Intent(
								SpecialFocusActivity.this,
								NearCarsListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 4);
						bundle.putString("focus_userid", String.valueOf(map.get("userid")));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			holder.re_parent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public RelativeLayout re_parent;
			public ImageView iv_avatar;
			public TextView tv_name;
			public TextView tv_content;
		}
	}
}
