/*
 * Lists the current user's released car offers in a pull-to-refresh list and lets the user praise,
 * comment on, inspect and forward each one. Page loads go out through HttpUtilNew and come back to
 * updateNearCarsList by an EventBus tag, and praise results return the same way to updatePraise.
 * The praise-user list, the comment list and comment posting use direct HttpUtil callbacks
 * instead. Row click listeners store the tapped row in the position and map fields, which
 * updatePraise, comment and onClick read later. currentIndex links each page request to its reply,
 * and the EventBus registration in onCreate must stay paired with the unregister in onDestroy.
 */
package com.dorvevel.dwuliu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dorvevel.dwuliu.activity.add.cars.MyCarsDetaillActivity;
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
 * Implements View.OnClickListener only for the send button of the comment bar; list rows use their
 * own anonymous listeners built in the adapter.
 */
public class MyReleaseCarListFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView mPullListView;// listview
    private EditText comment_et;
    private LinearLayout write_comments_ll;
    private Button comment_btn;
    /**
     * Backing rows, one map per car offer keyed by server field names; the adapter starts out
     * holding this same list object, so clearing or appending here changes what the list shows
     * once notifyDataSetChanged runs.
     */
    private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Filled only inside showInput's timer task, so hideInput does nothing until the keyboard has
     * been shown once.
     */
    private InputMethodManager imm;
    /**
     * Avatar display options built once in onCreate and reused for every row.
     */
    private DisplayImageOptions options;

    private ListView listView;
    private MyAdapter mAdapter;
    /**
     * Offset of the most recent page request; updateNearCarsList replaces the rows when it is 0
     * and appends when it is not.
     */
    private int currentIndex;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Adapter position of the row last tapped; updatePraise and the comment success callback write
     * the updated row back at this index.
     */
    private int position;
    /**
     * Row map of the last tapped row, changed in place with new praise or comment counts and used
     * by onClick as the target of a new comment.
     */
    private Map<String, Object> map;
    /**
     * Praise icon of the row whose praise request is in flight; updatePraise swaps its image when
     * the reply arrives.
     */
    private ImageView mImageView;
    /**
     * List passed to praise, into which updatePraise writes the changed row before handing it back
     * to the adapter.
     */
    private ArrayList<Map<String, Object>> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mygoodlist);
        // Registering must happen before any request, because the page list and praise replies
        // reach this fragment only as EventBus posts carrying its tags.
        EventBus.getDefault().register(this);
        // 设置加载图片属性
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        // initAdapter calls setAdapter on listView, so listView must already be assigned by
        // initViews at this point.
        initAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing beyond the BaseFragment behaviour.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews() {
        // 获取列表对象
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview_mygoodlist);
        // BOTH enables the pull-down gesture (reload from the start) and the pull-up gesture (next
        // page), both handled in addListener.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // This inner ListView carries the adapter and is scrolled by setSelection when a detail
        // panel opens near the bottom of the screen.
        listView = mPullListView.getRefreshableView();
        // Comment bar shown while a comment is written; its visibility also decides in getView
        // whether rebound rows collapse their detail panels.
        write_comments_ll = (LinearLayout) findViewById(R.id.write_comments_ll);
        comment_et = (EditText) findViewById(R.id.comment_et);
        comment_btn = (Button) findViewById(R.id.comment_btn);

    }

    @Override
    public void addListener() {
        // 对PullToRefreshListView的刷新事件进行监听
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            /**
             * 下拉监听
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offset 0 with flag 1 reloads from the first row without a pagesize, so the
                // server's default page size applies and the reply replaces mData.
                getData(0, true, 1);
                // Hiding the comment bar makes getView collapse the detail panel of every row it
                // rebinds.
                write_comments_ll.setVisibility(View.GONE);
            }

            /**
             * 上拉监听
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset equals the rows already held, e.g. 20 loaded rows request from index
                // 20, and the reply is appended because currentIndex is then non-zero.
                getData(mData.size(), true, 1);
                write_comments_ll.setVisibility(View.GONE);
            }
        });
        // 添加监听
        comment_btn.setOnClickListener(this);
    }

    // 适配器
    private void initAdapter() {
        // Created once; later data changes go through notifyDataSetChanged or setList rather than
        // a new adapter.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(mData, getActivity());
            listView.setAdapter(mAdapter);
        }
    }

    /**
     * 获取数据
     * 
     * @param index
     *            索引
     * @param isRefresh
     *            刷新
     */
    private void getData(int index, boolean isRefresh, int flag) {
        // 设置为下拉刷新状态
        if (isRefresh) {
            // Shows the refresh indicator; onResume and receiveMessage pass false so their silent
            // reloads show none, and updateNearCarsList ends it when the reply arrives.
            mPullListView.setRefreshing();
        }
        // 向服务器请求数据
        RequestParams params = new RequestParams();
        params.put("type", 1);
        params.put("index", index);
        // Recorded before sending so the reply handler knows whether to replace or append.
        currentIndex = index;
        // A silent reload (flag 0) asks for as many rows as are currently shown, so 35 loaded rows
        // are refetched as one page of 35 from index 0 and the list keeps its length; with an
        // empty adapter no pagesize is sent.
        if (flag == 0 && mAdapter.getCount() > 0) {
            params.put("pagesize", mAdapter.getCount());
        }
        // The tag string must match the @Subscriber tag on updateNearCarsList, since the reply is
        // delivered there and nothing is returned here.
        HttpUtilNew.getInstance()
                .getCarsList(params, getActivity(), "/openapi2/getcarslist/MyReleaseCarListFragment");
    }

    /**
     * 更新车辆信息列表
     */
    @Subscriber(tag = "/openapi2/getcarslist/MyReleaseCarListFragment")
    private void updateNearCarsList(Map<String, Object> response) {
        // Ends the pull indicator whether the request came from a pull gesture or a silent reload.
        mPullListView.onRefreshComplete(true);
        // Offset 0 means a full reload, so old rows are dropped before the new ones are added.
        if (currentIndex == 0) {
            mData.clear();
        }
        // The reply's data entry must be a list of row maps; it is appended in server order after
        // any kept rows.
        mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
        // 刷新适配器数据
        if (mAdapter != null) {
            // Redraws from the adapter's list, which is mData unless setList has swapped in
            // another list.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Every return to the fragment reloads from index 0, keeping the current row count through
        // flag 0.
        super.onResume();
        getData(0, false, 0);
    }

    /**
     * Fills tv with a comma-separated list of the users who praised the car with number billno;
     * called when a row's detail panel opens.
     */
    private void getPraiseList(String billno, final TextView tv) {
        // Nothing is sent when bShowNetWorkOk returns false, leaving tv with its previous text.
        if (bShowNetWorkOk()) {
            // The loading dialog is dismissed in both onFailure and onSuccess.
            DialogLoading.getInstance().showLoading(getActivity());
            RequestParams params = new RequestParams();
            params.put("vehicleno", billno);
            HttpUtil.post(getActivity(), "/openapi2/car_praise_list/", params,
                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                String rawJsonData,
                                Map<String, Object> errorResponse) {
                            DialogLoading.getInstance().dimissLoading();
                            myToast(R.string.connect_failure);

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                Map<String, Object> response) {
                            DialogLoading.getInstance().dimissLoading();
                            if (response != null) {
                                // resid 0 marks success; String.valueOf makes a numeric or string
                                // resid compare alike. Any other value clears tv and toasts the
                                // server's resmsg.
                                if (String.valueOf(response.get("resid")).equals("0")) {
                                    ArrayList<Map<String, Object>> dataList = (ArrayList<Map<String, Object>>) response
                                            .get("data");
                                    if (dataList != null && dataList.size() > 0) {
                                        // Each name is added with a leading comma, which the
                                        // replaceFirst below strips once from the front.
                                        String totaluser = "";
                                        for (Map<String, Object> map : dataList) {
                                            String separator = ",";
                                            // Users without a name are shown by the last six
                                            // characters of their userid, e.g. userid 13812345678
                                            // becomes 345678; ids of six characters or fewer are
                                            // used whole.
                                            if (StringUtil.isBlank(String.valueOf(map.get("name"))))// 如果用户名为空
                                            {
                                                String userid = String.valueOf(map
                                                        .get("userid"));
                                                String substring = "";
                                                if (userid.length() > 6) {
                                                    substring = userid.substring(
                                                            userid.length() - 6, userid.length());
                                                    // e.g ,134343 or loign1432
                                                    totaluser = totaluser + separator
                                                            + substring;
                                                }
                                                else {
                                                    totaluser = totaluser + separator
                                                            + userid;
                                                }
                                            }
                                            else {
                                                totaluser = totaluser + separator
                                                        + String.valueOf(map
                                                                .get("name"));
                                            }
                                            // Runs on every pass, so tv ends with the full list: a
                                            // user Li and a blank-named 13812345678 build
                                            // ,Li,345678, shown as Li,345678.
                                            tv.setText(totaluser.replaceFirst(",", ""));
                                        }
                                    }
                                    else {
                                        // An empty or missing data list clears text left from a
                                        // recycled row.
                                        tv.setText("");
                                    }

                                }
                                else {
                                    tv.setText("");
                                    myToast(String.valueOf(response.get("resmsg")));
                                }
                            }
                            else {
                                // A null parsed body is treated like a connection failure: tv is
                                // cleared and the failure toast shown.
                                tv.setText("");
                                myToast(R.string.connect_failure);
                            }

                        }

                        @Override
                        protected Map<String, Object> parseResponse(String rawJsonData,
                                boolean isFailure)
                                throws Throwable {
                            // The map returned here is what the library hands to onSuccess or
                            // onFailure as the parsed response.
                            return converter.convertStringToMap(rawJsonData);
                        }
                    });
        }

    }

    /**
     * Fills the five comment slots of a detail panel for car billno; the fifteen view arguments
     * are the row holder's views, grouped into arrays below so slot i gets name view, content view
     * and container i.
     */
    private void getCommentsList(String billno, final TextView nameTv1, final TextView contentTv1,
            final TextView nameTv2, final TextView contentTv2, final TextView nameTv3, final TextView contentTv3,
            final TextView nameTv4, final TextView contentTv4, final TextView nameTv5, final TextView contentTv5,
            final LinearLayout commentLayout1, final LinearLayout commentLayout2, final LinearLayout commentLayout3,
            final LinearLayout commentLayout4, final LinearLayout commentLayout5,
            final LinearLayout moreCommentLayout) {
        final TextView[] nameViews = { nameTv1, nameTv2, nameTv3, nameTv4, nameTv5 };
        final TextView[] contentViews = { contentTv1, contentTv2, contentTv3, contentTv4, contentTv5 };
        final LinearLayout[] linearLayout = { commentLayout1, commentLayout2, commentLayout3, commentLayout4,
                commentLayout5 };
        if (bShowNetWorkOk()) {
            DialogLoading.getInstance().showLoading(getActivity());
            RequestParams params = new RequestParams();
            params.put("vehicleno", billno);
            HttpUtil.post(getActivity(), "/openapi2/car_comment_list/", params,
                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                String rawJsonData,
                                Map<String, Object> errorResponse) {
                            DialogLoading.getInstance().dimissLoading();
                            myToast(R.string.connect_failure);

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                Map<String, Object> response) {
                            DialogLoading.getInstance().dimissLoading();
                            if (response != null) {
                                // Same success test as getPraiseList; a failure leaves the slots
                                // as they were.
                                if (String.valueOf(response.get("resid")).equals("0")) {
                                    ArrayList<Map<String, Object>> dataList = (ArrayList<Map<String, Object>>) response
                                            .get("data");
                                    // With no comments, every slot and the more link are hidden.
                                    if (dataList != null && dataList.size() > 0) {
                                        int size = dataList.size();
                                        // All five slots and the more link are hidden first
                                        // because the views belong to a recycled row that may
                                        // still show another car's comments.
                                        for (int j = 0; j < linearLayout.length; j++) {
                                            linearLayout[j].setVisibility(View.GONE);
                                        }
                                        moreCommentLayout.setVisibility(View.GONE);
                                        // Only the first five comments are shown; any comment past
                                        // the fifth only reveals the more link. With 7 comments
                                        // slots 0 to 4 fill and indices 5 and 6 set the link
                                        // visible; with exactly 5 the link stays hidden.
                                        for (int i = 0; i < size; i++) {
                                            if (i < 5) {
                                                Map<String, Object> map = dataList.get(i);
                                                String name = "";
                                                // Same name fallback as getPraiseList: a blank
                                                // nickname is replaced by the last six characters of
                                                // userid.
                                                if (StringUtil.isBlank(String.valueOf(map.get("nickname"))))// 如果用户名为空
                                                {
                                                    String userid = String.valueOf(map
                                                            .get("userid"));
                                                    if (userid.length() > 6) {
                                                        name = userid.substring(userid.length() - 6,
                                                                userid.length());// e.g
                                                        // 123232
                                                    }
                                                    else {
                                                        name = userid;
                                                    }
                                                }
                                                else {
                                                    name = String.valueOf(map
                                                            .get("nickname"));
                                                }
                                                String content = String.valueOf(map.get("content"));
                                                nameViews[i].setText(name + ":");
                                                contentViews[i].setText(content);
                                                linearLayout[i].setVisibility(View.VISIBLE);
                                                // Indices under 5 all come before the rest, so this
                                                // reset never undoes a later reveal of the link.
                                                moreCommentLayout.setVisibility(View.GONE);
                                            }
                                            else {
                                                moreCommentLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    else {
                                        // 隐藏
                                        linearLayout[0].setVisibility(View.GONE);
                                        linearLayout[1].setVisibility(View.GONE);
                                        linearLayout[2].setVisibility(View.GONE);
                                        linearLayout[3].setVisibility(View.GONE);
                                        linearLayout[4].setVisibility(View.GONE);
                                        moreCommentLayout.setVisibility(View.GONE);
                                    }
                                }
                                else {
                                    // On a non-zero resid the slots keep whatever they showed
                                    // before and only resmsg is toasted.
                                    myToast(String.valueOf(response.get("resmsg")));
                                }
                            }
                            else {
                                myToast(R.string.connect_failure);
                            }

                        }

                        @Override
                        protected Map<String, Object> parseResponse(String rawJsonData,
                                boolean isFailure)
                                throws Throwable {
                            return converter.convertStringToMap(rawJsonData);
                        }
                    });
        }

    }

    // 点赞设置
    public void praise(Context context, Map<String, Object> map,
            ArrayList<Map<String, Object>> list, ImageView imageView) {
        // Toggles praise for the car in map; the reply goes to updatePraise by EventBus tag, so
        // list and imageView are kept in fields for it. Callers must also have set the position
        // and map fields, as the praise icon listener does.
        RequestParams params = new RequestParams();
        params.put("vehicleno", String.valueOf(map.get("vehicleno")));
        mList = list;
        mImageView = imageView;
        // The tag must match the @Subscriber tag on updatePraise.
        HttpUtilNew.getInstance().carPraiseSet(params, context, "/openapi2/car_praise_set/MyReleaseCarListFragment");
    }

    /**
     * 更新列表点赞
     * 
     * @param response
     */
    @Subscriber(tag = "/openapi2/car_praise_set/MyReleaseCarListFragment")
    private void updatePraise(Map<String, Object> response) {
        // praise_times is the new count and action_type the new praise state; both are stored into
        // the row as strings.
        String praise_times = String.valueOf(response.get("praise_times"));
        String action_type = String.valueOf(response.get("action_type"));
        // praise_type 0 shows the unpraised icon and any other value the praised one, while
        // getView tests the stored value the other way round (only 1 means praised).
        if (String.valueOf(response.get("praise_type")).equals("0")) {
            mImageView.setImageResource(R.drawable.tsan_img);
        }
        else {
            mImageView.setImageResource(R.drawable.tsaned_img);
        }

        // map here is the field set by the row listener, so the update lands on the row last
        // tapped, at index position.
        map.put("praise_times", praise_times);
        map.put("praise_type", action_type);
        mList.set(position, map);
        // mList is the adapter's own list passed in from getView, so the set above already changed
        // it in place before it is handed back.
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();

    }

    // 车辆信息评论
    public void comment(final Context context, String url, final Map<String, Object> map,
            final ArrayList<Map<String, Object>> list, String content) {
        // Posts content as a comment on the car in map to url; the send button passes the
        // comment-add path and the adapter's current list.
        if (bShowNetWorkOk()) {
            DialogLoading.getInstance().showLoading(context);
            RequestParams params = new RequestParams();
            params.put("vehicleno", String.valueOf(map.get("vehicleno")));
            params.put("content", content);
            // Unlike the page and praise requests, this reply is handled by the inline callback
            // below rather than an EventBus tag.
            HttpUtil.post(context, url, params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        String rawJsonData,
                        Map<String, Object> errorResponse) {
                    DialogLoading.getInstance().dimissLoading();
                    ToastUtil.showMessage(context, R.string.connect_failure);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                        Map<String, Object> response) {
                    DialogLoading.getInstance().dimissLoading();
                    if (response != null) {
                        // On success only comment_times changes locally; the comment text itself
                        // is not added to any view here.
                        if (String.valueOf(response.get("resid")).equals("0")) {
                            String comment_times = String.valueOf(response.get("comment_times"));
                            map.put("comment_times", comment_times);

                            // position is the fragment field from the last row tap, so the row
                            // written back is the one the comment bar was opened for.
                            list.set(position, map);
                            mAdapter.setList(list);
                            mAdapter.notifyDataSetChanged();
                            // Text is cleared and the bar hidden only on success, so a failed post
                            // keeps the typed draft.
                            comment_et.setText("");
                            write_comments_ll.setVisibility(View.GONE);

                        }
                        else {
                            ToastUtil.showMessage(context,
                                    String.valueOf(response.get("resmsg")));
                        }
                    }
                    else {
                        ToastUtil.showMessage(context, R.string.connect_failure);
                    }

                }

                @Override
                protected Map<String, Object> parseResponse(String rawJsonData,
                        boolean isFailure)
                        throws Throwable {
                    return converter.convertStringToMap(rawJsonData);
                }
            });
        }

    }

    /**
     * Called only when the comment bar is being opened from a row's comment icon.
     */
    private void showInput() {
        comment_et.requestFocus();
        Timer timer = new Timer();
        // Waits 300 ms before asking for the keyboard, so comment_et has time to become visible
        // and take focus. TimerTask runs off the main thread, so the service is taken from the
        // comment box's own context, which stays set after the fragment is detached.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm = (InputMethodManager) comment_et.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);
            }
        }, 300);
    }

    private void hideInput() {
        if (imm != null) {
            // Uses the comment box's window token, closing the keyboard that showInput opened for
            // it.
            imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
        }
    }

    // 接受消息
    @Override
    protected void receiveMessage() {
        // Same silent full reload as onResume, keeping the current row count.
        getData(0, false, 0);
    }

    /**
     * Binds each row map to the item_mygoods_publishgoods views and wires the row's praise,
     * comment, profile, detail and forward actions back to the fragment.
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<Map<String, Object>> list;
        private Context context;

        public MyAdapter(ArrayList<Map<String, Object>> list, Context context) {
            // Starts with the fragment's mData object itself, so changes to mData show after
            // notifyDataSetChanged until setList substitutes another list.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final ViewHolder finalHolder;
            // Views are looked up once per inflated row and cached as the row's tag; recycled rows
            // reuse them, so every value bound below must be set on each call or another car's
            // data would remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_mygoods_publishgoods,
                        null);
                holder = new ViewHolder();
                holder.tvMygoodsBargain = (TextView) convertView
                        .findViewById(R.id.tv_mygoods_bargain);
                holder.tvMygoodsOrder = (TextView) convertView.findViewById(R.id.tv_mygoods_order);
                holder.tvMygoodsOrdernumb = (TextView) convertView
                        .findViewById(R.id.tv_mygoods_ordernumb);
                holder.tvMygoodsStarting = (TextView) convertView
                        .findViewById(R.id.tv_mygoods_starting);
                holder.tvMygoodsEnding = (TextView) convertView.findViewById(R.id.tv_mygoods_ending);
                holder.btnMygoodsDetail = (Button) convertView.findViewById(R.id.btn_mygoods_detail);
                holder.tvMygoodsGoodsdetail = (TextView) convertView
                        .findViewById(R.id.tv_mygoods_goodsdetail);
                holder.tvMygoodsCarsneed = (TextView) convertView
                        .findViewById(R.id.tv_mygoods_carsneed);
                holder.ivMygoodsZan = (ImageView) convertView.findViewById(R.id.iv_mygoods_zan);
                holder.ivMygoodsFace = (ImageView) convertView.findViewById(R.id.imageview_mygoods_face);
                holder.tv_mygoods_time = (TextView) convertView.findViewById(R.id.tv_mygoods_time);
                holder.tvMygoodsTransportCourse = (TextView) convertView
                        .findViewById(R.id.tv_mygoods_transport_course);
                holder.tvMygoodsZan = (TextView) convertView.findViewById(R.id.tv_mygoods_zan);
                holder.ivMygoodsComment = (ImageView) convertView
                        .findViewById(R.id.iv_mygoods_comment);
                holder.tvMygoodsComment = (TextView) convertView
                        .findViewById(R.id.tv_mygoods_comment);
                holder.llMygoodsForward = (LinearLayout) convertView
                        .findViewById(R.id.ll_mygoods_forward);

                holder.more_detail_ll = (LinearLayout) convertView.findViewById(R.id.more_detail_ll);
                holder.detail_ll = (LinearLayout) convertView.findViewById(R.id.detail_ll);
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
                holder.more_comments_tv = (TextView) convertView.findViewById(R.id.more_comments_tv);
                holder.is_del_img = (ImageView) convertView.findViewById(R.id.is_del_img);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, Object> map = list.get(position);
            holder.tvMygoodsBargain.setBackgroundResource(R.drawable.seekgoods_img);
            holder.tvMygoodsBargain.setText(String.valueOf(map.get("billstatus")));
            // billstatus is written to the label, but the label is then hidden on every bind.
            holder.tvMygoodsBargain.setVisibility(View.GONE);
            // Values come straight from the row map; a missing key renders as the text null
            // through String.valueOf or concatenation.
            holder.tvMygoodsOrdernumb.setText(String.valueOf(String.valueOf(map.get("reserve_times")))
                    + "人预订");
            holder.tvMygoodsOrder.setText("单号:" + map.get("vehicleno"));

            holder.tvMygoodsStarting.setText(String.valueOf(map.get("beginunit")) + "."
                    + String.valueOf(map.get("begincity")) + "."
                    + String.valueOf(map.get("begincounty")));
            holder.tvMygoodsEnding.setText(String.valueOf(map.get("endunit")) + "."
                    + String.valueOf(map.get("endcity")) + "." + String.valueOf(map.get("endcounty")));
            holder.tvMygoodsTransportCourse.setText("里程数:  约" + map.get("transport_course") + "公里");

            holder.tvMygoodsGoodsdetail.setText("发车时间：" + map.get("runtime"));
            holder.tvMygoodsCarsneed.setText("车辆类型：" + map.get("carlength") + map.get("lengthunit") + " "
                    + map.get("cartype"));
            holder.tvMygoodsZan.setText("点赞(" + map.get("praise_times") + ")");
            holder.tvMygoodsComment.setText("评论(" + map.get("comment_times") + ")");
            // pubtime is parsed to a long by TimeUtils and then formatted by TimeUtils for
            // display.
            holder.tv_mygoods_time.setText(TimeUtils.formatTimeStampStringExtend(context,
                    TimeUtils.changeToLong(String.valueOf(map.get("pubtime")))));

            // Only the string 1 counts as praised; any other praise_type, including a missing one,
            // shows the plain icon.
            if (String.valueOf(map.get("praise_type")).equals("1")) {
                holder.ivMygoodsZan.setImageResource(R.drawable.tsaned_img);
            }
            else {
                holder.ivMygoodsZan.setImageResource(R.drawable.tsan_img);
            }
            // Loads the avatar with the options built in onCreate: memory and disk cache, EXIF
            // orientation and exact stretching.
            imageLoader.displayImage(
                    String.valueOf(map.get("face_url")), holder.ivMygoodsFace, options);
            // 隐藏
            if (write_comments_ll.getVisibility() == View.GONE) {
                // While the comment bar is hidden every rebound row collapses its detail panel;
                // while it is open, a recycled row keeps the panel state it had.
                holder.more_detail_ll.setVisibility(View.GONE);
            }
            // delete_key 0 enables the row's actions and hides the badge, and 2 shows the deleted
            // badge and disables them; other values leave these views as the recycled row had
            // them.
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
            }
            else if (deleteKey.equals("2")) {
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
            holder.ivMygoodsFace.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping one's own avatar does nothing; others open the friend profile if
                    // userid is in the contact list, otherwise the non-friend profile, both given
                    // userid under CommKey.key_userid.
                    String userId = String.valueOf(map.get("userid"));
                    if (!MyApplication.getInstance().getUserName().equals(userId)) {
                        if (MyApplication.getInstance().getContactList().containsKey(userId)) {
                            Intent intent = new Intent(getActivity(),
                                    FriendsDetailProfileActivity.class);
                            intent.putExtra(CommKey.key_userid, String.valueOf(map.get("userid")));
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(getActivity(),
                                    NoFriendsDetailProfileActivity.class);
                            intent.putExtra(CommKey.key_userid, String.valueOf(map.get("userid")));
                            startActivity(intent);
                        }
                    }

                }
            });

            holder.detail_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(),
                            MyCarsDetaillActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives only the vehicle number.
                    bundle.putString("vehicleno", String.valueOf(map.get("vehicleno")));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // holder is reassigned above, so the listeners need this final copy.
            finalHolder = holder;
            holder.ivMygoodsZan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Records this row in the fragment fields before praising, since updatePraise
                    // writes back through position and map; the row's detail panel is collapsed on
                    // each praise tap.
                    MyReleaseCarListFragment.this.position = position;
                    MyReleaseCarListFragment.this.map = map;
                    finalHolder.more_detail_ll.setVisibility(View.GONE);
                    praise(getActivity(), map, list, finalHolder.ivMygoodsZan);
                }
            });
            holder.tvMygoodsZan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Also stored here so a comment sent afterwards targets this row.
                    MyReleaseCarListFragment.this.position = position;
                    MyReleaseCarListFragment.this.map = map;
                    // Toggles the detail panel; opening it fetches the praise users and comments
                    // afresh each time, closing it sends no request.
                    if (finalHolder.more_detail_ll.getVisibility() == View.GONE) {
                        finalHolder.more_detail_ll.setVisibility(View.VISIBLE);
                        finalHolder.praise_detail_ll.setVisibility(View.VISIBLE);
                        // 获取该控件在屏幕上的位置
                        int[] location = new int[2];
                        finalHolder.tvMygoodsZan.getLocationOnScreen(location);
                        getPraiseList(String.valueOf(map.get("vehicleno")), finalHolder.goods_praise_tv);
                        getCommentsList(String.valueOf(map.get("vehicleno")),
                                finalHolder.comment_name_tv1, finalHolder.comment_content_tv1,
                                finalHolder.comment_name_tv2, finalHolder.comment_content_tv2,
                                finalHolder.comment_name_tv3, finalHolder.comment_content_tv3,
                                finalHolder.comment_name_tv4, finalHolder.comment_content_tv4,
                                finalHolder.comment_name_tv5, finalHolder.comment_content_tv5,
                                finalHolder.c_ll1, finalHolder.c_ll2, finalHolder.c_ll3,
                                finalHolder.c_ll4, finalHolder.c_ll5, finalHolder.more_comment_ll);
                        // 获取屏幕的高度
                        int screenHeight = ScreenUtil.getHeight(context);
                        // If less than 120 remains between the label's top and the screen height,
                        // e.g. a label at y 1850 on a 1920-high screen leaves 70, the list jumps
                        // this row to the top.
                        if (screenHeight - location[1] < 120) {
                            listView.setSelection(position);
                        }
                    }
                    else {
                        finalHolder.more_detail_ll.setVisibility(View.GONE);
                    }

                }
            });
            holder.ivMygoodsComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Stores this row so the send button's onClick comments on it, then toggles
                    // the comment bar together with the soft keyboard.
                    MyReleaseCarListFragment.this.position = position;
                    MyReleaseCarListFragment.this.map = map;
                    finalHolder.more_detail_ll.setVisibility(View.GONE);
                    if (write_comments_ll.getVisibility() == View.GONE) {
                        write_comments_ll.setVisibility(View.VISIBLE);
                        showInput();
                    }
                    else {
                        write_comments_ll.setVisibility(View.GONE);
                        hideInput();
                    }

                }
            });
            holder.tvMygoodsComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MyReleaseCarListFragment.this.position = position;
                    MyReleaseCarListFragment.this.map = map;
                    // Same panel toggle as the praise count label, with the scroll check measured
                    // from the comment count label instead.
                    if (finalHolder.more_detail_ll.getVisibility() == View.GONE) {
                        finalHolder.more_detail_ll.setVisibility(View.VISIBLE);
                        finalHolder.praise_detail_ll.setVisibility(View.VISIBLE);
                        // 获取该控件在屏幕上的位置
                        int[] location = new int[2];
                        finalHolder.tvMygoodsComment.getLocationOnScreen(location);

                        getPraiseList(String.valueOf(map.get("vehicleno")), finalHolder.goods_praise_tv);
                        getCommentsList(String.valueOf(map.get("vehicleno")),
                                finalHolder.comment_name_tv1, finalHolder.comment_content_tv1,
                                finalHolder.comment_name_tv2, finalHolder.comment_content_tv2,
                                finalHolder.comment_name_tv3, finalHolder.comment_content_tv3,
                                finalHolder.comment_name_tv4, finalHolder.comment_content_tv4,
                                finalHolder.comment_name_tv5, finalHolder.comment_content_tv5,
                                finalHolder.c_ll1, finalHolder.c_ll2, finalHolder.c_ll3,
                                finalHolder.c_ll4, finalHolder.c_ll5, finalHolder.more_comment_ll);
                        // 获取屏幕的高度
                        int screenHeight = ScreenUtil.getHeight(context);
                        if (screenHeight - location[1] < 120) {
                            listView.setSelection(position);
                        }
                    }
                    else {
                        finalHolder.more_detail_ll.setVisibility(View.GONE);
                    }
                }
            });
            holder.more_comments_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the full comment list with flag 1 and the vehicle number under the key
                    // billno.
                    MyReleaseCarListFragment.this.position = position;
                    MyReleaseCarListFragment.this.map = map;
                    Intent intent = new Intent(getActivity(),
                            MoreCommentsActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    bundle.putString("billno", String.valueOf(map.get("vehicleno")));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            holder.llMygoodsForward.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Forwards the offer through Utility with the type string car and its vehicle
                    // number.
                    Utility.commonForwardingTheOrder(getActivity(), "car",
                            String.valueOf(map.get("vehicleno")));
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        private class ViewHolder {
            // textview 发布单状态
            private TextView tvMygoodsBargain;
            // textview 订单号
            private TextView tvMygoodsOrder;
            // textview 预订人数
            private TextView tvMygoodsOrdernumb;
            // textview 发车地
            private TextView tvMygoodsStarting;
            // textview 到车地
            private TextView tvMygoodsEnding;
            // button 详细
            private Button btnMygoodsDetail;
            // textview 发车时间
            private TextView tvMygoodsGoodsdetail;
            // textview 车辆类型
            private TextView tvMygoodsCarsneed;
            // imageview 点赞
            private ImageView ivMygoodsZan;
            // 发布时间
            private TextView tv_mygoods_time;
            // 评论数
            private TextView tvMygoodsComment;
            // 用户头像
            private ImageView ivMygoodsFace;
            // 里程数
            private TextView tvMygoodsTransportCourse;
            // 点赞数
            private TextView tvMygoodsZan;
            // 转发
            private LinearLayout llMygoodsForward;
            // 评论
            private ImageView ivMygoodsComment;
            /**
             * Expandable panel holding the praise users and comments; opened by the count labels,
             * and collapsed by praise and comment icon taps and by rebinding while the comment bar
             * is hidden.
             */
            private LinearLayout more_detail_ll;
            /**
             * Row body that opens MyCarsDetaillActivity; disabled when delete_key is 2.
             */
            private LinearLayout detail_ll;
            private LinearLayout praise_detail_ll;

            // 评论行
            private LinearLayout c_ll1;
            private LinearLayout c_ll2;
            private LinearLayout c_ll3;
            private LinearLayout c_ll4;
            private LinearLayout c_ll5;

            // 点赞用户
            private TextView goods_praise_tv;

            // 姓名
            private TextView comment_name_tv1;
            private TextView comment_name_tv2;
            private TextView comment_name_tv3;
            private TextView comment_name_tv4;
            private TextView comment_name_tv5;

            // 评论
            private TextView comment_content_tv1;
            private TextView comment_content_tv2;
            private TextView comment_content_tv3;
            private TextView comment_content_tv4;
            private TextView comment_content_tv5;

            // 更多评论
            private LinearLayout more_comment_ll;

            /**
             * Link that opens MoreCommentsActivity for this row's vehicle number.
             */
            private TextView more_comments_tv;
            /**
             * Deleted badge, made visible with user_del_bg when delete_key is 2.
             */
            private ImageView is_del_img;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the send button only; blank input shows a toast and sends nothing.
        String str = String.valueOf(comment_et.getText());
        if (StringUtil.isBlank(str)) {
            myToast("请输入评论");
        }
        else {
            hideInput();
            // The target row is the map field set when a row was last tapped, and the adapter's
            // current list receives the updated count.
            comment(getActivity(), "/openapi2/car_comment_add/", map, mAdapter.getList(), str);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the EventBus tags from reaching this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
