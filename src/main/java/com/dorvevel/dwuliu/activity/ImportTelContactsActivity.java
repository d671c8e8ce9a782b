/*
 * Reads every phone-number row from the device contacts into a list of User objects, shows them
 * sorted in a selectable list, and can post chosen contacts to the server as drivers. onCreate
 * builds the image options, fills users from the contacts provider, builds the views around that
 * list and then requests the server's driver list, so the list and the options exist before the
 * adapter is made. The adapter shares selectedPhones with this activity. uploadDrivers turns name
 * and number maps into a JSON data array for the edit call.
 */
package com.dorvevel.dwuliu.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.ContactImportAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.widget.Sidebar;
import com.dorvevel.message.domain.User;
import com.dorvevel.message.utils.UserCacheUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导入手机联系人
 */
public class ImportTelContactsActivity extends BaseActivity {

	/**
	 * Filled only by loadPhoneContacts; the adapter is given this same list, so the sort in
	 * initViews reorders what it shows.
	 */
	private List<User> users;
	private ListView listView;
	private com.dorvevel.dwuliu.widget.Sidebar sidebar;
	ContactImportAdapter contactAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();;
	private DisplayImageOptions displayOptions;
	private Button confirmButton;

	/**
	 * Passed to the adapter as this same instance; it starts empty for each activity.
	 */
	List<String> selectedPhones = new ArrayList<String>();
	/**
	 * Query projection; loadPhoneContacts reads columns by index in this order, so 0 is the name,
	 * 1 the number and 3 the contact id.
	 */
	private static final String[] contactColumns = { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID };

	public void back(View view) {
		finish();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list);
		confirmButton = (Button) findViewById(R.id.button_importcontact_confirm);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView, 3);
		contactAdapter = new ContactImportAdapter(this, R.layout.item_import_contact, users, imageLoader, displayOptions,
				selectedPhones);
		listView.setAdapter(contactAdapter);
		// Sorts in place after the adapter is set; this still runs inside onCreate, before the
		// list is first drawn.
		Collections.sort(users, new ContactNameComparator(this));
		confirmButton.setOnClickListener(new ImportConfirmClickListener(this));
	}

	void uploadDrivers(List<Map<String, String>> uploadDrivers) {
		// When checkNetwork reports no connection, nothing is sent and no loading dialog appears.
		if (checkNetwork()) {
			DialogLoading.getInstance().showLoading(this);
			try {
				JSONObject jsonBean = new JSONObject();
				JSONArray jsonArr = new JSONArray();
				// Each map should carry driver_mobileno and driver_name; if a key is missing, put
				// receives null and that field is left out of the object.
				for (Map<String, String> map : uploadDrivers) {
					JSONObject user = new JSONObject();
					user.put("driver_mobileno", map.get("driver_mobileno"));
					user.put("driver_name", map.get("driver_name"));
					jsonArr.put(user);
				}
				jsonBean.put("data", jsonArr);
				ApiClient.postJson(this, "/openapi2/cararmy_driver_edit/", jsonBean,
						new DriverEditCallback(this));
			} catch (JSONException e) {
				// A JSON error only prints the stack trace, and no request is sent.
				e.printStackTrace();
			}
		}
	}

	private void loadPhoneContacts() {
		// No selection or sort order is given, so every phone row comes back; a contact with two
		// numbers becomes two users.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, contactColumns, null, null, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// 取得电话号码
			String phoneNum = cursor.getString(1);
			// 判断是否为空
			if (TextUtils.isEmpty(phoneNum))
				continue;
			// 取得联系人名字
			String name = cursor.getString(0);
			Long contactId = cursor.getLong(3);
			User user = new User();
			user.setUsername(name);
			user.setNick(name);
			// Only spaces are stripped, so "138 0000 0000" is stored as "13800000000" while other
			// separators stay.
			user.setPhone(phoneNum.replaceAll(" ", ""));
			user.setAvatar("");
			UserCacheUtils.fillUserInfo(name, user);
			users.add(user);
		}
		cursor.close();
	}

	private void loadDriverList() {
		RequestParams params = new RequestParams();
		// Sends an empty parameter set; DriverListCallback handles the reply after the contact
		// list is already shown.
		ApiClient.post(this, "/openapi2/cararmy_driver_list/", params, new DriverListCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before initViews because the adapter is given these options; empty image URIs show
		// default_avatar.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		setContentView(R.layout.activity_importtelcontacts);
		// Must exist before loadPhoneContacts adds to it and before initViews hands it to the
		// adapter.
		users = new ArrayList<User>();
		this.loadPhoneContacts();
		this.initViews();
		this.loadDriverList();
	}
}
