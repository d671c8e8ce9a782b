/*
 * Lists the nearby users found by the radar scan. onCreate unpacks the list stored under data in
 * the SerializableMap passed as jsonData, then setView binds it to a ListView through
 * FrendsAdapter. Each row shows avatar, nickname and distance, and picks its button text and click
 * targets by whether the user id is already a key in the application's contact list: known
 * contacts open a full profile, others open a stranger profile or the add-friend screen.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.utils.SerializableMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class RadarResultActivity extends BaseActivity {
	private ArrayList<HashMap<String, Object>> frendList;
	protected static final String tag = "RadarResultActivity";
	private ListView contentListView;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// Avatars are cached in memory and on disk, honour EXIF rotation, fall back to
		// default_avatar for an empty URI and are stretched to the view.
		options = new DisplayImageOptions.Builder()  
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		SerializableMap seriaMap =(SerializableMap) RadarResultActivity.this.getIntent().getExtras().get("jsonData");     
		if ( seriaMap != null )
		{
			// Each element is one user as a HashMap; the adapter reads face_url, userid, nickname
			// and leng with toString, so those keys must hold non-null values.
			frendList =(ArrayList<HashMap<String, Object>>) seriaMap.getMap().get("data");
			if ( frendList == null || frendList.size() == 0 )
			{
				Toast.makeText(context, "没有数据", Toast.LENGTH_LONG).show();
				// finish() does not end onCreate, so setView below still runs; the same holds on
				// the null branch.
				finish();
			}
		}else{
			Toast.makeText(context, "没有数据", Toast.LENGTH_LONG).show();
			finish();
		}
		setView();
	}

	public void setView() {
		setContentView(R.layout.activity_padar_result);
		contentListView = (ListView) findViewById(R.id.contnetList);
		// Covers the finishing paths above, where frendList may still be null, so the adapter
		// never gets a null list.
		if ( frendList == null )
		{
			frendList = new ArrayList<HashMap<String, Object>>();
		}
		
		FrendsAdapter certifiedAdapter = new FrendsAdapter(this, frendList);
		contentListView.setAdapter(certifiedAdapter);
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public class FrendsAdapter extends BaseAdapter{

		private Context mContext;
		/**
		 * The activity's own list reference, not a copy; position indexes it directly and
		 * getItemId returns the position itself.
		 */
		private ArrayList<HashMap<String, Object>> data;

		public FrendsAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
				
			// Rows are recycled: a new view is inflated and its ViewHolder cached in the tag only
			// when the ListView supplies none.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_radarresult_item_list, null);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			imageLoader.displayImage(data.get(position).get("face_url").toString(), holder.iv_avatar, options);
			
			if (MyApplication.getInstance().getContactList().containsKey(data.get(position).get("userid").toString())) {
				holder.indicator.setText("已添加");
				holder.re_parent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent= new Intent(RadarResultActivity.this, FriendsDetailProfileActivity.class);
						intent.putExtra(CommKey.key_userid,  data.get(position).get("userid").toString());
						intent.putExtra(CommKey.key_faceurl,  data.get(position).get("face_url").toString());
                        intent.putExtra(CommKey.key_nickname,  data.get(position).get("nickname").toString());
                        // mobileno, remark and sex go through String.valueOf, so a missing value
                        // passes as the text null instead of throwing as toString would.
                        intent.putExtra(CommKey.key_mobileno, String.valueOf(data.get(position).get("mobileno")));
                        intent.putExtra(CommKey.key_remark, String.valueOf(data.get(position).get("remark")));
                        intent.putExtra(CommKey.key_sex, String.valueOf(data.get(position).get("sex")));
						startActivity(intent);						
					}
				});
				// Both listeners are reset in each branch because a recycled view may still carry
				// the add-friend listener from a non-contact row; this empty one replaces it.
				holder.indicator.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
					}
				});
			} else {
				holder.indicator.setText("添加好友");
				holder.indicator.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent(RadarResultActivity.this, AddFriendActivity.class);
						intent1.putExtra("userid",String.valueOf(data.get(position).get("userid")));
						startActivity(intent1);
						// Plays activity_open for the entering screen and no animation for the
						// leaving one.
						overridePendingTransition(R.anim.activity_open, 0);
					}
				});
				holder.re_parent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RadarResultActivity.this,NoFriendsDetailProfileActivity.class);
						intent.putExtra(CommKey.key_userid, data.get(position).get("userid").toString());
						startActivity(intent);
					}
				});
			}
			holder.tv_name.setText(data.get(position).get("nickname").toString());		
			
			Double dleng = Double.parseDouble(data.get(position).get("leng").toString());
			// leng is treated as metres: above 1000 it is divided down to kilometres, e.g. 2500
			// shows as 2.5 with the kilometre suffix, while exactly 1000 stays 1000.0 with the
			// metre suffix, since Double concatenation keeps the decimal.
			if ( dleng > 1000 )
			{
				dleng = dleng / 1000 ;
				holder.tv_content.setText("距离" +  dleng + "公里");
			}else {
				holder.tv_content.setText("距离" +  dleng + "米");
			}
			

			return convertView;
		}
		
		private class ViewHolder {
			private ImageView iv_avatar;
			private TextView tv_name;
			private TextView tv_content;
			private Button indicator;
			
			private RelativeLayout re_parent;
			
			
			public ViewHolder(View view) {
				// The fields are always null in a fresh holder, so each lookup runs once per
				// inflated row.
				if (iv_avatar == null) {
					iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				}
				if (tv_name == null) {
					tv_name = (TextView) view.findViewById(R.id.tv_name);
				}
				if (tv_content == null) {
					tv_content = (TextView) view.findViewById(R.id.tv_content);
				}
				if (indicator == null) {
					indicator = (Button) view.findViewById(R.id.indicator);
				}
				if (re_parent == null) {
					// The whole-row click target is the view with id re_avatar.
					re_parent = (RelativeLayout) view.findViewById(R.id.re_avatar);
				}
			}
		}
	
	}


}
