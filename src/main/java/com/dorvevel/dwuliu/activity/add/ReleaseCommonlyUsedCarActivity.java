/*
 * Shows the contact list with a checkbox on each row so the user can pick people, plus a header
 * row that opens PickGroupsActivity to pick groups. Contacts come from MyApplication's contact
 * map, minus two special entries, and are sorted by PinyinComparator on the first letter of their
 * header. Checked state lives in the adapter's isCheckedArray, indexed like the adapter's items,
 * while group ids picked in the other screen are kept in groupContactsList. save combines both
 * into a JSON object with "team" holding group ids and "pel" holding usernames, and returns it as
 * the "result" extra with RESULT_OK.
 */
package com.dorvevel.dwuliu.activity.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import com.easemob.chat.EMGroupManager;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.ContactAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.widget.Sidebar;
import com.dorvevel.message.activity.PickGroupsActivity;
import com.dorvevel.message.domain.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dwuliu.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseCommonlyUsedCarActivity extends BaseActivity {
    private ListView listView;
    /**
     * Usernames listed here get a gray checkbox, stay checked and are left out of the result; the
     * list starts empty in onCreate.
     */
    private ArrayList<String> singleContactsList;
    /**
     * Group ids from PickGroupsActivity, sent under team by save.
     */
    private ArrayList<String> groupContactsList;
    /**
     * Set when no groupId extra was passed in.
     */
    protected boolean isCreatingNewGroup;
    private LayoutInflater infalter;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private PickContactAdapter contactAdapter;
    /**
     * When true, checking a row clears every other checked slot, so at most one contact stays
     * selected.
     */
    private boolean isSignleChecked;
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_common_used_car);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        String groupId= getIntent().getStringExtra("groupId");
        if(groupId==null){
            isCreatingNewGroup=true;
        }else{
            EMGroupManager.getInstance().getGroup(groupId);
        }
        singleContactsList = new ArrayList<String>();
        groupContactsList = new ArrayList<String>();
        List<User> alluserList = new ArrayList<User>();
        // skip the "new friends" and "groups" entries
        for (User user : MyApplication.getInstance().getContactList().values()) {
            if (!(user.getUsername().equals("item_new_friends") | user.getUsername().equals("item_groups")))
                alluserList.add(user);
        }
        // sort the ContactList
        Collections.sort(alluserList, new PinyinComparator() {});
        listView = (ListView) findViewById(R.id.list);
        infalter = LayoutInflater.from(this);
        View headView = infalter.inflate(R.layout.release_common_used_car_header, null);
        // The header becomes list position 0, so item click positions are shifted by one against
        // adapter items; the click handler below toggles the checkbox in the clicked row view and
        // does not use the position.
        listView.addHeaderView(headView);
        RelativeLayout re_chatroom = (RelativeLayout) headView.findViewById(R.id.re_chatroom);
        re_chatroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getApplicationContext(),PickGroupsActivity.class);
            	Bundle bundle = new Bundle();
            	intent.putExtras(bundle);
        		// Request code 17 is matched in onActivityResult.
        		startActivityForResult(intent, 17);
            }
        });
        contactAdapter = new PickContactAdapter(this, R.layout.row_contact_with_checkbox, alluserList,imageLoader,options);
        listView.setAdapter(contactAdapter);
        Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                // Toggling fires the checkbox listener set in getView, which records the new state
                // in isCheckedArray.
                checkBox.toggle();
            }
        });
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == 17){
				// The picked ids arrive as a string list under result; a null list leaves the
				// earlier group choices untouched.
				ArrayList<String> userIdList = data.getStringArrayListExtra("result");
				if(userIdList != null){
					// The latest pick replaces any group ids picked earlier.
					groupContactsList.clear();
					groupContactsList.addAll(userIdList);
				}
			}
		}
    }
    /**
     * adapter
     *
     */
    private class PickContactAdapter extends ContactAdapter implements SectionIndexer {
        /**
         * One slot per contact, sized from the contact count at construction and indexed by
         * adapter position.
         */
        private boolean[] isCheckedArray;
        public PickContactAdapter(Context context, int resource, List<User> objects,ImageLoader imageLoader,DisplayImageOptions options) {
            super(context, resource, objects,imageLoader ,options);
            isCheckedArray=new boolean[objects.size()];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final String username = getItem(position).getUsername();
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // 已在列表中的联系人显示灰色勾选框
            if (singleContactsList != null && singleContactsList.contains(username)) {
                checkBox.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
            } else {
                checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
            }
            // The listener is replaced before the checkbox is restored below: a recycled row still
            // carries the listener of its old position, and calling setChecked first would write
            // into that old position's slot.
            if (checkBox != null) {checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                            // 已在列表中的联系人始终保持勾选
                            if (singleContactsList.contains(username)) {
                                isChecked = true;
                                checkBox.setChecked(true);
                            }
                            isCheckedArray[position] = isChecked;
                            // In single-choice mode a new check clears all other slots, and
                            // notifyDataSetChanged redraws the visible rows so their checkboxes
                            // follow the array.
                            if (isSignleChecked && isChecked) {
                                for (int i = 0; i < isCheckedArray.length; i++) {
                                    if (i != position) {
                                    	isCheckedArray[i] = false;
                                    }
                                }
                                contactAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                // 恢复勾选状态
                if (singleContactsList.contains(username)) {
                    checkBox.setChecked(true);
                    isCheckedArray[position] = true;
                } else {
                    checkBox.setChecked(isCheckedArray[position]);
                }
            }
            return view;
        }
    }
    public void back(View view) {
        finish();
    }
    /**
     * Stays open with a toast while neither a contact nor a group is chosen. Otherwise it returns
     * team and pel arrays as one JSON string; a JSONException is only printed and the screen stays
     * open.
     */
    public void save(View view) {
        List<String> contanctList = getToBeAddMembers();
        if(contanctList.size() == 0&&groupContactsList.size() == 0){
        	ToastUtil.showMessage(this, "请先选择联系人");
        	return;
        }
        JSONObject restult = new JSONObject();
        try {
			restult.put("team", getGroupArray());
			restult.put("pel", getContactArray());
			Intent in = new Intent();
			in.putExtra("result", restult.toString());
		    setResult(RESULT_OK, in);
		    finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    /**
     * 获取群组array
     * @return
     */
    private JSONArray getGroupArray(){
    	// Returns an array in every case, empty when no group was picked, so team is present in
    	// every saved result.
    	JSONArray groupArray = new JSONArray();
    	if(groupContactsList == null || groupContactsList.size() == 0){
    		return groupArray;
    	}
		for(String groupId:groupContactsList){
			groupArray.put(groupId);
		}
		return groupArray;
    }
    /**
     * 获取联系人array
     * @return
     */
    private JSONArray getContactArray(){
    	JSONArray contactArray = new JSONArray();
    	// Recomputes the checked members from the adapter state at call time instead of reusing
    	// the list from save.
    	List<String> contanctList = getToBeAddMembers();
    	if(contanctList == null || contanctList.size() == 0){
    		return contactArray;
    	}
		for(String groupId:contanctList){
			contactArray.put(groupId);
		}
		return contactArray;
    }
    /**
     * 获取已勾选的联系人
     * @return
     */
    private List<String> getToBeAddMembers(){
        List<String> members = new ArrayList<String>();
        // Walks data indices 0 to n-1, pairing each isCheckedArray slot with getItem(i); the list
        // header is outside this index range.
        int length = contactAdapter.isCheckedArray.length;
        for (int i = 0; i < length; i++) {
            String username = contactAdapter.getItem(i).getUsername();
            if (contactAdapter.isCheckedArray[i] && !singleContactsList.contains(username)) {
                members.add(username);
            }
        }
        return members;
    }

    @SuppressLint("DefaultLocale")
	public class PinyinComparator implements Comparator<User> {
        @Override
        @SuppressLint("DefaultLocale")
        public int compare(User o1, User o2) {
            String py1 = o1.getHeader();
            String py2 = o2.getHeader();
            // 判断是否为空""
            if (isEmpty(py1) && isEmpty(py2)) return 0;
            if (isEmpty(py1)) return -1;
            if (isEmpty(py2)) return 1;
            String str1 = "";
            String str2 = "";
            try {
                str1 = o1.getHeader().toUpperCase().substring(0, 1);
                str2 = o2.getHeader().toUpperCase().substring(0, 1);
            } catch (Exception e) {
                System.out.println("某个str为\" \" 空");
            }
            return str1.compareTo(str2);
        }
        /**
         * Treats whitespace-only headers as empty.
         */
        private boolean isEmpty(String str) {
            return "".equals(str.trim());
        }
    }
}
