/*
 * Lets the user put one car into one group and sends that choice to the server. onCreate reads the
 * car id, the current group id and the add-mode flag from the launching intent, binds the list and
 * buttons, then requests the group list. When the list arrives, initData rebuilds groupList with a
 * local default group (id 0) first and marks the entry that matches groupId. Tapping a row makes
 * it the only selected row. The submit button posts the first selected group's id for the car and
 * closes the screen when the status is "0".
 */
package com.dorvevel.dwuliu.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.MyCarsGroupBean;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的车源;
 * 
 */
public class MyCarsSelectGroupActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView mListView;
	private final String mPageName = "MyCarsSelectGroupActivity";
	private MyAdapter myAdapter;
	/**
	 * Rebuilt on every group-list response. The adapter reads this field directly, so a row
	 * position equals a list index.
	 */
	private List<MyCarsGroupBean> groupList;
	private ImageButton mBackBtn;
	/**
	 * Sent as car_userid when the group is saved.
	 */
	private String carId;
	/**
	 * Only changes the success toast: adding a car versus changing its group.
	 */
	private boolean isAddCars;
	private Button sureBtn;
	private int groupId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycars_select_group);
		initLocalData();
		initViews();
		getAllGroup();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initLocalData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			carId = bundle.getString("carId");
			// Bundle.getInt yields 0 when the extra is absent, so the -1 start value is replaced
			// by 0 and the default group is preselected.
			groupId = bundle.getInt("groupId");
			isAddCars = bundle.getBoolean("isAddCars", false);
		}
	}

	private void initData(JSONArray array) throws Exception {
		// A fresh list on each response keeps a repeated fetch from stacking duplicate groups. The
		// default group is added before the server entries, so it is always row 0.
		groupList = new ArrayList<MyCarsGroupBean>();
		initDefaultGroup();
		// An empty or missing array still leaves the default group, so the list always has at
		// least one row after a response.
		if (array == null || array.length() == 0) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			if (jsonObject == null) {
				continue;
			}
			MyCarsGroupBean myGroupBean = new MyCarsGroupBean();
			myGroupBean.setGroupName(jsonObject.optString("groupname"));
			myGroupBean.setId(jsonObject.optInt("group_id"));
			// Selection matches by id: with groupId 5, only the server group whose group_id is 5
			// gets the checkmark. An id that matches no entry leaves nothing selected, and submit
			// then asks the user to choose a group.
			if (groupId == myGroupBean.getId()) {
				myGroupBean.setSelected(true);
			}
			groupList.add(myGroupBean);
		}
	}

	/**
	 * 默认分组;
	 */
	private void initDefaultGroup() {
		MyCarsGroupBean defaultMyGroupBean = new MyCarsGroupBean();
		defaultMyGroupBean.setGroupName("默认分组");
		defaultMyGroupBean.setId(0);
		if (groupId == defaultMyGroupBean.getId()) {
			defaultMyGroupBean.setSelected(true);
		}
		groupList.add(defaultMyGroupBean);
	}

	private void getAllGroup() {
		ApiClient.post(this, "/openapi2/car_group_list/", new RequestParams(), new MyCarsModifyGroupActivity.GroupListCallback(this) {
			@Override
			void onGroups(JSONArray groups) throws Exception {
				initData(groups);
				initAdapter();
			}
		});
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.myListview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				refrshGroupData(arg2);
			}
		});
		mBackBtn = (ImageButton) findViewById(R.id.imagebutton_mycar_back);
		mBackBtn.setOnClickListener(this);
		sureBtn = (Button) findViewById(R.id.button_maninfo_submit);
		sureBtn.setOnClickListener(this);
	}

	/**
	 * Single-choice selection by position: tapping row 2 selects index 2 and clears every other
	 * entry. The list is then redrawn so only one checkmark shows.
	 */
	private void refrshGroupData(int position) {
		if (groupList == null || groupList.size() == 0) {
			return;
		}
		for (int i = 0; i < groupList.size(); i++) {
			if (groupList.get(i) == null) {
				continue;
			}
			if (position == i) {
				groupList.get(i).setSelected(true);
			} else {
				groupList.get(i).setSelected(false);
			}
		}
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the first selected entry. It returns null when the list is absent or nothing is
	 * selected, and submit turns that null into a prompt.
	 */
	private MyCarsGroupBean getFinalSelectGroup() {
		MyCarsGroupBean selectedGroupBean = null;
		if (groupList == null || groupList.size() == 0) {
			return selectedGroupBean;
		}
		for (int i = 0; i < groupList.size(); i++) {
			if (groupList.get(i) == null) {
				continue;
			}
			if (groupList.get(i).isSelected()) {
				selectedGroupBean = groupList.get(i);
				break;
			}
		}
		return selectedGroupBean;
	}

	/**
	 * Attaches the adapter once. Later responses only ask the list to redraw from the replaced
	 * groupList.
	 */
	private void initAdapter() {
		if (myAdapter == null) {
			myAdapter = new MyAdapter();
			mListView.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (groupList == null || groupList.size() == 0) ? 0 : groupList
					.size();
		}

		@Override
		public Object getItem(int position) {
			return (groupList == null || groupList.size() == 0) ? null
					: groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
			// Rows are reused. A new row is inflated and its views are cached in the tag, while a
			// recycled row gets its cache back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.cars_select_group_item, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			final MyCarsGroupBean info = groupList.get(position);
			viewCache.groupName.setText(info.getGroupName());
			// Visibility is set in both branches because a recycled row may still show the
			// checkmark of the group it displayed before.
			if (info.isSelected()) {
				viewCache.groupSelected.setVisibility(View.VISIBLE);
			} else {
				viewCache.groupSelected.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewCache {
		private TextView groupName;
		private ImageView groupSelected;

		public ViewCache(View view) {
			if (groupName == null) {
				groupName = (TextView) view.findViewById(R.id.groupName);
			}
			if (groupSelected == null) {
				groupSelected = (ImageView) view
						.findViewById(R.id.groupSelected);
			}
		}
	}

	/**
	 * Posts the chosen group for this car. A status other than "0" shows the server message and
	 * keeps the screen open so the user can try again.
	 */
	private void setcartogroup() {
		MyCarsGroupBean group = getFinalSelectGroup();
		if (group == null) {
			myToast("请选择分组");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("car_userid", carId);
		params.put("group_id", String.valueOf(group.getId()));
		ApiClient.post(this, "/openapi2/car_group_set/", params, new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				if (!"0".equals(response.getStatus())) {
					myToast(response.getMsg());
					return;
				}
				myToast(isAddCars ? "已加入常用车" : "分组已修改");
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_mycar_back:
			finish();
			break;
		case R.id.button_maninfo_submit:
			setcartogroup();
			break;
		default:
			break;
		}

	}
}
