/*
 * Loads the list of friends the user does not yet focus on. The EaseMob contact usernames are
 * joined into a comma-separated string, and that string is posted to the server each time the
 * screen resumes, provided checkNetwork passes. FriendsListCallback handles the reply. The adapter
 * is built once over the friendList field when the views are created.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.FriendAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoFocusListActivity extends BaseActivity {

    FriendAdapter adapter;
    ArrayList<Map<String, Object>> friendList = new ArrayList<Map<String, Object>>();
    ListView listView;
    LinearLayout notifyLayout;
    private TextView addLabel;

    /**
     * Returns "" when the contact call throws or returns null or an empty list; otherwise it
     * returns the names joined with commas.
     */
    private String buildContactNames() {
        String result = "";
        List<String> usernames = new ArrayList<String>();
        try {
            usernames = EMContactManager.getInstance().getContactUserNames();
            Log.e(TAG, "initializeContacts() usernames:" + (usernames != null
                    ? usernames.size() : 0));
            if (usernames != null && usernames.size() > 0) {
                result = usernames.get(0);
                // Starts at 1 because the first name is already in result, which puts commas only
                // between names.
                for (int end = 1; end < usernames.size(); end++) {
                    result += (String) "," + usernames.get(end);
                }
                // Replaces every occurrence of these texts but keeps their commas; for example,
                // "a,item_new_friends,b" becomes "a,,b".
                result = result.replace("item_new_friends", "");
                result = result.replace("item_groups", "");
                Log.e(TAG, "initializeContacts() processContactsAndGroups:" + result);
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        notifyLayout = (LinearLayout) findViewById(R.id.notify_ll);
        addLabel = (TextView) findViewById(R.id.add_tv);
        // The adapter is handed the friendList field and the activity from BaseActivity.
        adapter = new FriendAdapter(friendList, activity);
        listView.setAdapter(adapter);
        addLabel.setOnClickListener(new AddClickListener(this));
    }

    /**
     * Does nothing when checkNetwork fails, so no loading dialog and no request in that case.
     */
    private void loadFriends() {
        if (checkNetwork()) {
            DialogLoading.getInstance().showLoading(activity);
            RequestParams params = new RequestParams();
            params.put("friends_list", buildContactNames());
            ApiClient.request(this, "/openapi2/getfriendslist_nofocus/", params,
                    new FriendsListCallback(this));
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_focus_list_activity);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFriends();
    }
}
