/*
 * Shows a pull-to-refresh list of high-score assessments, fetched from the server one page at a
 * time. getData builds the request and records the requested offset in currentIndex. The reply
 * does not come back as a return value: it arrives as an EventBus event tagged with the same path
 * string, which updateServerInfo receives. That method clears mData when the offset was 0 and
 * appends otherwise. MyAdapter reads mData directly, so notifying it after each change redraws the
 * rows; registration with EventBus in onCreate and unregistration in onDestroy bound when replies
 * can arrive.
 */
package com.dorvevel.dwuliu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshBase;
import com.dorvevel.dwuliu.widget.pull.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/*高分好评*/
public class HighPraiseFragment extends BaseFragment {
    private Bundle bundle;
    private PullToRefreshListView mPullListView;
    private ListView listView;
    private MyAdapter mAdapter;
    /**
     * Backing list shared by reference with MyAdapter; it is cleared and appended in place, never
     * replaced, so the adapter keeps seeing the same object.
     */
    private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Offset of the most recent request; updateServerInfo uses it to decide whether a reply
     * replaces or extends mData.
     */
    private int currentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initAdapter sends the first request, so that request's reply event can
        // reach updateServerInfo.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fragment_high_praise);
        initAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }


    @Override
    public void initViews() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview_praiselist);
        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which loads more; both
        // are handled in addListener.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullListView.getRefreshableView();

    }

    @Override
    public void addListener() {
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current row count is the next offset. With 20 rows loaded, the request asks
                // from index 20 onward, currentIndex becomes 20, and the reply is appended.
                getData(mData.size(), true);
            }
        });
    }

    /**
     * The tag must match the string getData passes to bill_assessment_list; with any other string
     * this method is never called.
     */
    @Subscriber(tag = "/openapi2/bill_assessment_list/HighPraiseFragment")
    private void updateServerInfo(Map<String, Object> value) {
        mPullListView.onRefreshComplete(true);
        // Uses the offset of the latest request: a reply to offset 0 replaces the list, and any
        // other offset appends to it.
        if (currentIndex == 0) {
            mData.clear();
        }
        // The "data" entry is expected to be an ArrayList of row maps, as the cast requires.
        mData.addAll((ArrayList<Map<String, Object>>)(value.get("data")));
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    protected void getData(int index, boolean bwait) {
        if (bShowNetWorkOk()) {
            if (bwait) {
                mPullListView.setRefreshing();
            }
            RequestParams requestParams = new RequestParams();
            // A non-blank "getuserid" extra from the hosting activity chooses whose assessments
            // are listed; otherwise the stored id of the signed-in user is sent.
            if (bundle != null && bundle.getString("getuserid") != null && !StringUtil.isBlank(String.valueOf(bundle.getString("getuserid")))) {
                requestParams.put("getuserid", String.valueOf(bundle.getString("getuserid")));
            } else {
                requestParams.put("getuserid", SharedPreferencesUtil.readUserid(getActivity()));
            }
            requestParams.put("assessment_type", 1);
            requestParams.put("index", index); 
            // Recorded before sending so that updateServerInfo can tell a reload from a next-page
            // reply.
            currentIndex = index;
            HttpUtilNew.getInstance().bill_assessment_list(requestParams, getActivity(), "/openapi2/bill_assessment_list/HighPraiseFragment");
        } else {
            // Without network the refresh indicator is ended at once and no request is made, so
            // mData stays unchanged.
            mPullListView.onRefreshComplete(false);
        }
    }

    private void initAdapter() {
        // Creates the adapter only once; listView must already have been assigned by initViews at
        // this point.
        if(mAdapter == null) {
            mAdapter = new MyAdapter(mData, getActivity());
            listView.setAdapter(mAdapter);
        }
        // bundle is read before getData so that the first request can already use the getuserid
        // extra.
        bundle = getActivity().getIntent().getExtras();
        getData(0, true);
    }

    private class MyAdapter extends BaseAdapter {
        private ArrayList<Map<String, Object>> list;
        private Context context;

        public MyAdapter(ArrayList<Map<String, Object>> list2, Context context2) {
            super();
            this.list = list2;
            this.context = context2;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views. A row is inflated and its child views are cached in a
         * ViewHolder tag only once; later calls fetch them from the tag.
         */
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.praise_list_item, null);
                holder.praised_name_tv = (TextView) convertView.findViewById(R.id.praised_name_tv);
                holder.praise_time_tv = (TextView) convertView.findViewById(R.id.praise_time_tv);
                holder.praise_content_tv = (TextView) convertView.findViewById(R.id.praise_content_tv);
                holder.account_star_bar = (RatingBar) convertView.findViewById(R.id.account_star_bar);
                holder.bar_num_tv = (TextView) convertView.findViewById(R.id.bar_num_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = list.get(position);
            holder.praised_name_tv.setText( String.valueOf(map.get("username")));
            holder.praise_time_tv.setText(String.valueOf(map.get("addtime")));
            // star is parsed as a float for the bar and also shown as text. For example, "4" gives
            // a rating of 4.0 and the label "4星".
            holder.account_star_bar.setRating(Float.parseFloat(map.get("star").toString()));
            holder.praise_content_tv.setText(String.valueOf(map.get("content")));
            holder.bar_num_tv.setText(String.valueOf(String.valueOf(map.get("star")))+"星");
            return convertView;
        }

        class ViewHolder {
            private TextView praised_name_tv;
            private TextView praise_time_tv;
            private RatingBar account_star_bar;
            private TextView bar_num_tv;
            private TextView praise_content_tv;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops further reply events from reaching this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }
}
