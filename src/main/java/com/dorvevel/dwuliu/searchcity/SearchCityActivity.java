/*
 * Lets the user pick a region either by typing a keyword or by drilling down a province, city and
 * district grid, and returns the choice to the caller as a "result" extra joined with dots.
 * SelectCityManager loads each grid level and posts it to the Handler with what 1, 2 or 3, which
 * refills the list shared with the grid adapter. Item clicks move the current level forward, the
 * cancel button moves it back, and the OK button validates the pick according to select_flag.
 * Typed searches query the same manager and show a result list in place of the grid. Each searched
 * keyword is kept in a comma-separated recent list in preferences whose first element is a fixed
 * label.
 */
package com.dorvevel.dwuliu.searchcity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.MyChooseAreaAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.City;
import com.dorvevel.dwuliu.bean.MyRegion;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.db.SelectCityManager;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.view.ViewSearchSimple;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.dwuliu.utils.PreferencesUtils;

/**
 * 城市搜索
 * 1.最近输入进行缓存
 * 2.输入内容显示列表
 * 3.点击列表进行选中效果
 */
public class SearchCityActivity extends BaseActivity implements
        View.OnClickListener, ViewSearchSimple.OnSearchViewActed {

    /**
     * Level markers for current; they are separate from the message codes 1, 2 and 3 that the
     * Handler receives.
     */
    private static int PROVINCE = 11;
    private static int CITY = 12;
    private static int DISTRICT = 13;
    private Button choose_ok_btn;
    private TextView choose_area_tv;
    private ImageView cancel_img;
    /**
     * Backing list owned by mAdapter; the Handler clears and refills it in place so the adapter
     * keeps seeing the same object.
     */
    private ArrayList<MyRegion> datalist = new ArrayList<MyRegion>();
    private MyChooseAreaAdapter mAdapter;
    private GridView gridview;
    private SelectCityManager util;
    /**
     * Most recent list delivered by the manager, in the same order as datalist, so one grid
     * position indexes both.
     */
    private ArrayList<MyRegion> tempregions = new ArrayList<MyRegion>();
    private City city;
    /**
     * Grid level currently shown; item clicks advance it and the cancel button steps it back.
     */
    private int last = PROVINCE;
    private int current = PROVINCE;
    // 筛选类型，取自 select_flag，没有传参时为 0
    private int selectFlag = 1;
    /**
     * Set by the cancel button and cleared by any item click or OK; while true, the Handler
     * restores the earlier selection on the reloaded level instead of clearing it.
     */
    private boolean isBackFlag = false;
    /**
     * Grid positions last picked at province and city level, reused to reselect them after
     * stepping back.
     */
    private int provicePosition = 0;
    private int cityPosition = 0;
    private String cityName;
    private String proviceName;
    /**
     * Region id of the chosen province, used to reload the city list when backing out of
     * districts.
     */
    private String cityID;
    private SearchCityActivity instance;
    private List<City> listinfo;
    /**
     * 顶部搜索栏
     **/
    ViewSearchSimple titlesearch;
    private LinearLayout ll_choosearea;
    /**
     * 流布局---相当于最近输入
     */
    private XCFlowLayout mFlowLayout;
    LinearLayout ll_flowlayout;
    private ListView lv_search;

    /**
     * 默认赋值显示
     */
    private int max_recentRecordNum = 6;
    /**
     * Label written at the front of the stored record string; savePrefRecord uses it as the anchor
     * where new records are inserted.
     */
    String strCon = "最近输入,";
    /**
     * Chip texts for the flow layout; index 0 is the label, which is shown but not clickable.
     */
    private String[] mNames = {strCon};
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            isBackFlag = false;
            // Province picked: if it differs from the current one, the lower levels and their
            // codes are cleared so no stale city or district survives; then the city list for it
            // is requested and the level moves to CITY.
            if (current == PROVINCE) {
                provicePosition = position;
                mAdapter.setSeclection(position);
                mAdapter.notifyDataSetChanged();
                String newProvince = tempregions.get(position).getName();
                if (!newProvince.equals(city.getProvince())) {

                    city.setProvince(newProvince);

                    city.setCity("");
                    city.setDistrict("");
                    city.setRegionId(tempregions.get(position).getId());
                    city.setProvinceCode(tempregions.get(position).getId());
                    city.setCityCode("");
                    city.setDistrictCode("");

                    choose_area_tv.setText(tempregions.get(position).getName());
                    proviceName = tempregions.get(position).getName();
                }
                current = CITY;
                // Remembered so the cancel button can reload this province's cities from the
                // district level.
                cityID = city.getRegionId();
                util.initCities(city.getRegionId());
            } else if (current == CITY) {
                cityPosition = position;

                mAdapter.setSeclection(position);
                mAdapter.notifyDataSetChanged();
                String newCity = tempregions.get(position).getName();
                if (!newCity.equals(city.getCity())) {
                    city.setCity(newCity);
                    city.setDistrict("");
                    city.setRegionId(tempregions.get(position).getId());
                    city.setCityCode(tempregions.get(position).getId());
                    city.setDistrictCode("");
                    choose_area_tv.setText(tempregions.get(position).getName());
                    cityName = tempregions.get(position).getName();
                }
                util.initDistricts(city.getCityCode());
                current = DISTRICT;
            } else if (current == DISTRICT) {
                mAdapter.setSeclection(position);
                mAdapter.notifyDataSetChanged();
                current = DISTRICT;
                city.setDistrictCode(tempregions.get(position).getId());
                city.setRegionId(tempregions.get(position).getId());
                city.setDistrict(tempregions.get(position).getName());
                choose_area_tv.setText(tempregions.get(position).getName());
            }
            last = current;

        }
    };

    /**
     * Created with no Looper argument while the activity is constructed, so it is bound to that
     * thread's looper and handleMessage runs there, which lets it update the views.
     */
    Handler hand = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1: // 省列表

                    // Cleared and refilled rather than reassigned, because mAdapter was built
                    // around this list object.
                    datalist.clear();

                    tempregions = (ArrayList<MyRegion>) msg.obj;
                    System.out.println("regions" + tempregions.size());
                    datalist.addAll((ArrayList<MyRegion>) msg.obj);

                    // Coming back from the city level: keep the previously picked province
                    // selected, wipe the city and district, and show the fixed label text.
                    if (isBackFlag) {
                        city.setProvince(tempregions.get(provicePosition)
                                .getName());
                        city.setCity("");
                        city.setDistrict("");
                        city.setRegionId(tempregions.get(provicePosition)
                                .getId());
                        city.setProvinceCode(tempregions
                                .get(provicePosition).getId());
                        city.setCityCode("");
                        city.setDistrictCode("");
                        choose_area_tv.setText("全国");
                        mAdapter.setSeclection(provicePosition);
                    }
                    mAdapter.notifyDataSetChanged();

                    break;
                case 2:// 城市列表
                    System.out.println("城市列表what======" + msg.what);

                    datalist.clear();
                    tempregions = (ArrayList<MyRegion>) msg.obj;
                    datalist.addAll((ArrayList<MyRegion>) msg.obj);
                    // A fresh city list has no selection unless the user stepped back into it.
                    mAdapter.setSeclection(-1);

                    // Back from districts: reselect the earlier city, clear the district and show
                    // the province name.
                    if (isBackFlag) {
                        city.setCity(tempregions.get(cityPosition).getName());
                        city.setDistrict("");
                        city.setRegionId(tempregions.get(cityPosition)
                                .getId());
                        city.setCityCode(tempregions.get(cityPosition)
                                .getId());
                        city.setDistrictCode("");
                        choose_area_tv.setText(proviceName);
                        mAdapter.setSeclection(cityPosition);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3: // 区/县列表
                    System.out.println("区/县列表what======" + msg.what);

                    datalist.clear();

                    tempregions = (ArrayList<MyRegion>) msg.obj;
                    datalist.addAll((ArrayList<MyRegion>) msg.obj);
                    mAdapter.setSeclection(-1);
                    mAdapter.notifyDataSetChanged();
                    if (isBackFlag)
                        choose_area_tv.setText(cityName);
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: util needs hand, initView binds mFlowLayout before showSearchData uses
        // it, and initChooseArea finds the grid before its adapter is set and the province list is
        // requested.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchcity);
        instance = this;
        util = new SelectCityManager(this, hand);
        initView();
        initChooseArea();
        getPrefRecord();
        initRecentRecordViews();

    }

    /**
     * 编辑栏为空，显示最近输入
     */
    private void initRecentRecordViews() {

        // Rebuilds every chip from mNames, so it must run after getPrefRecord to reflect the
        // stored records.
        mFlowLayout.removeAllViewsInLayout();
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.topMargin = 5;
        lp.bottomMargin = 5;

        for (int i = 0; i < mNames.length; i++) {
            TextView view = new TextView(this);
            final String str = mNames[i];
            view.setText(mNames[i]);
            // The label chip gets its own style and no click handler.
            if (i == 0) {
                // 改变其背景
                view.setTextColor(Color.parseColor("#004492"));
                view.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_trans_shape));
            } else {
                // 改变其背景
                view.setTextColor(Color.parseColor("#626262"));
                view.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_gray_shape));

            }
            view.setTextSize(18);
            mFlowLayout.addView(view, lp);
            // Clicking a record chip copies its text into the search box; onTextAfterChanged
            // ignores non-empty text, so the search waits for the search button.
            if (i != 0) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        titlesearch.getEditView().setText(str);

                    }
                });

            }

        }

    }

    private void initView() {
        titlesearch = (ViewSearchSimple) findViewById(R.id.rl_titlesearch);
        titlesearch.setOnSearchActed(this);

        mFlowLayout = (XCFlowLayout) findViewById(R.id.xcf_flowlayout);

        ll_flowlayout = (LinearLayout) findViewById(R.id.ll_flowlayout);

        lv_search = (ListView) findViewById(R.id.lv_search);

        ll_choosearea = (LinearLayout) findViewById(R.id.ll_choosearea);

        // Starts in the history-and-grid mode with the result list hidden.
        showSearchData(false);
    }

    /**
     * 在数据库中查询模糊数据
     *
     * @param keywords
     */
    private void getListData(final String keywords) {
        if (listinfo != null) {
            listinfo.clear();
        } else {
            listinfo = new ArrayList<City>();
        }

        // Flags 1 and 3 pass true to the query; any other flag, including 0 when no extras were
        // given, passes false.
        if (selectFlag == 3 || selectFlag == 1) {
            listinfo = util.getAllCityInfo(keywords, true);
        } else {
            listinfo = util.getAllCityInfo(keywords, false);
        }

        Logger.e(TAG, "list size:" + listinfo.size());

        // The adapter is created once with the first result list; later searches hand the new list
        // to it through updateListData.
        if (searchadapter == null) {
            searchadapter = new SearchCityAdapter(listinfo, this, instance);
            lv_search.setAdapter(searchadapter);
        } else {
            updateListData();
        }

    }

    private void updateListData() {
        if (searchadapter != null) {
            searchadapter.setList(listinfo);
            searchadapter.notifyDataSetChanged();
        }

    }

    private SearchCityAdapter searchadapter;

    public void onBtnBack(View view) {
        Logger.e(TAG, "onBtnBack");
        myFinish();
    }

    /**
     * 获取到查询栏的数据
     */
    public void onClickSearch() {
        String str = titlesearch.getEditView().getText().toString();

        if (str == null || str.length() == 0)
            return;// 未输入提示信息

        Logger.e(TAG, "onClickSearch:" + str);
        str.toUpperCase();

        getListData(str);

        // Results are shown before saving, so the chips rebuilt here do not yet include this
        // keyword; they pick it up the next time showSearchData(false) reloads them.
        showSearchData(true);

        savePrefRecord(str);

    }


    /**
     * 点击显示选中的城市
     */
    public void selectCityItem(String value) {
        // Hands the chosen text back as the result extra with RESULT_OK and closes.
        Intent in = new Intent();
        in.putExtra("result", value);
        setResult(RESULT_OK, in);
        myFinish();
    }

    /**
     * true 显示搜索后的结果，false同时显示流布局和选择地址
     *
     * @param bShow
     */
    private void showSearchData(boolean bShow) {
        // Re-reading preferences on each switch keeps the chips in step with records saved since
        // the last rebuild.
        getPrefRecord();

        initRecentRecordViews();

        ll_choosearea.setVisibility(bShow ? View.GONE : View.VISIBLE);
        ll_flowlayout.setVisibility(bShow ? View.GONE : View.VISIBLE);
        lv_search.setVisibility(bShow ? View.VISIBLE : View.GONE);

    }

    /**
     * 获取记忆的数据，以逗号分割
     */
    private void getPrefRecord() {

        String str = PreferencesUtils.getString(this, CommKey.key_areasearch);
        if (str != null && str.length() > 0) {
            // Stored form is label,record1,record2,...; split turns it into the chip list with the
            // label first.
            mNames = str.split(",");

        } else {
            // Nothing stored yet: fall back to the label alone and persist it, so savePrefRecord
            // later finds the label to insert after.
            mNames[0] = strCon;
            // 赋值为默认
            PreferencesUtils.putString(this, CommKey.key_areasearch, strCon);
        }

    }

    /**
     * 控制最近最多6条数据，最前面追加
     * <p/>
     * 根据数据以逗号分割
     */
    public void savePrefRecord(String str) {
        if (str == null || str.length() == 0)
            return;

        String old = PreferencesUtils.getString(this, CommKey.key_areasearch);

        // First record with no stored string: write the label directly followed by the keyword.
        if (old == null || old.length() == 0) {
            PreferencesUtils.putString(this, CommKey.key_areasearch, strCon
                    + str);
            return;
        }

        // 已存过的，不再保存
        String[] arr = old.split(",");
        // Exact-match duplicates are ignored, leaving the order unchanged.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(str))
                return;

        }

        // The split array includes the label, so more than 6 means the label plus 6 records; the
        // oldest record is cut before the new one is added, keeping at most 6. Example:
        // label,a,b,c,d,e,f with new x becomes label,a,b,c,d,e and then label,x,a,b,c,d,e.
        if (arr.length > max_recentRecordNum) {

            Logger.e(TAG, "substring before:" + old);

            // 去掉末尾的逗号
            if (old.endsWith(",")) {
                // Records inserted by replaceFirst can leave a trailing comma (the bare label plus
                // x gives label,x,), which must go before lastIndexOf finds the last separator.
                old = old.substring(0, old.length() - 1);
            }

            // 找到最后一个逗号，截取
            int lenlast = old.lastIndexOf(",");

            old = old.substring(0, lenlast);

            Logger.e(TAG, "subString after:" + old);

            // The newest record goes straight after the label; quoteReplacement stops a $ or
            // backslash in the keyword from being read as a group reference.
            old = old.replaceFirst(strCon, Matcher.quoteReplacement(strCon + str + ","));
            PreferencesUtils.putString(this, CommKey.key_areasearch, old);

            Logger.e(TAG, "subString end:" + old);
        } else {
            old = old.replaceFirst(strCon, Matcher.quoteReplacement(strCon + str + ","));
            PreferencesUtils.putString(this, CommKey.key_areasearch, old);

        }

    }

    /**
     * 初始化选择区域
     */
    private void initChooseArea() {
        city = new City();
        initAreaViews();
        setAdapter();
        addListener();
    }

    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new MyChooseAreaAdapter(this, datalist);

        }
        gridview.setAdapter(mAdapter);
        // The province list arrives later through the Handler with what 1.
        util.initProvince();
    }

    private void addListener() {
        cancel_img.setOnClickListener(this);
        choose_ok_btn.setOnClickListener(this);
        gridview.setOnItemClickListener(onItemClickListener);
    }

    private void initAreaViews() {
        cancel_img = (ImageView) findViewById(R.id.cancel_img);
        choose_area_tv = (TextView) findViewById(R.id.choose_area_tv);
        choose_ok_btn = (Button) findViewById(R.id.choose_ok_btn);
        gridview = (GridView) findViewById(R.id.gridview);

        if (getIntent().getExtras() != null) {
            selectFlag = getIntent().getExtras().getInt("select_flag");
        } else {
            selectFlag = 0;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_img:

                // Steps back one level and asks for that level's list again; with isBackFlag set,
                // the Handler restores the earlier pick. At province level it closes without
                // setting a result.
                isBackFlag = true;
                if (current == PROVINCE) {
                    myFinish();
                } else if (current == CITY) {
                    current = PROVINCE;
                    util.initProvince();
                } else if (current == DISTRICT) {
                    current = CITY;

                    util.initCities(cityID);

                }

                break;

            case R.id.choose_ok_btn:
                isBackFlag = false;

                Intent in = new Intent();
                String value = null;
                // Flag 3 needs a region id, which any province pick sets, and returns as many
                // levels as were chosen; for example province P and city C with no district gives
                // P.C.
                if (selectFlag == 3) {
                    if (StringUtil.isBlank(city.getRegionId())) {
                        Toast.makeText(SearchCityActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isBlank(city.getDistrict())) {
                        if (StringUtil.isBlank(city.getCity())) {
                            value = city.getProvince();
                        } else {
                            value = city.getProvince() + "." + city.getCity();
                        }
                    } else {
                        value = city.getProvince() + "." + city.getCity() + "." + city.getDistrict();
                    }
                    in.putExtra("result", value);
                    setResult(RESULT_OK, in);
                    myFinish();
                    return;
                } else if (selectFlag == 1) {
                    if (StringUtil.isBlank(city.getProvince())) {
                        Toast.makeText(SearchCityActivity.this, "请选择省份", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (StringUtil.isBlank(city.getCity())) {
                        value = city.getProvince();
                    } else if (StringUtil.isBlank(city.getDistrict())) {
                        value = city.getProvince() + "." + city.getCity();
                    } else {
                        value = city.getProvince() + "." + city.getCity() + "." + city.getDistrict();
                    }
                    in.putExtra("result", value);
                    setResult(RESULT_OK, in);
                    myFinish();
                    return;
                } else {
                    if (StringUtil.isBlank(city.getCity())) {
                        Toast.makeText(SearchCityActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //*****省份--城市--区/县*****//
                    if (StringUtil.isBlank(city.getDistrict())) {
                        value = city.getProvince() + "." + city.getCity();
                    } else {
                        value = city.getProvince() + "." + city.getCity() + "." + city.getDistrict();
                    }

                    in.putExtra("result", value);
                    setResult(RESULT_OK, in);
                    myFinish();
                    return;
                }

            default:
                break;
        }

    }

    private void myFinish() {

        // util is null from here on, so anything reaching it after finishing would have to check
        // for null.
        util = null;
        SearchCityActivity.this.finish();
    }

    @Override
    public void onSimpleEditorAction(TextView v, int actionId, KeyEvent event) {
    }

    @Override
    public void onClickSearchButton() {

        onClickSearch();
        hideKeyboard();
    }

    @Override
    public void onTextAfterChanged(Editable s) {

        Logger.e(TAG, "onTextAfterChanged:" + s.toString().trim());
        // An emptied search box switches back to the history chips and the area grid.
        if (s != null && s.length() == 0) {
            showSearchData(false);

        }
    }

    @Override
    public void onSearchEditBgClick() {
    }

    @Override
    public void onClickClearButton() {

        Logger.e(TAG, "onClickClearButton");
        // The views are switched back only in onTextAfterChanged, not here.
        titlesearch.getEditView().setText("");

    }

}
