/*
 * Shows the details of one complaint. onCreate registers with EventBus, binds the six text views
 * and requests the complaint whose id came in the complaint_id extra. The reply, delivered on the
 * same tag string passed to getcomplaintinfo, is flattened into a string map and rendered by
 * refreshUI.
 */
package com.dorvevel.dwuliu.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ComplaintsDetailActivity extends BaseActivity {

	private String mPackageName = "ComplaintsDetailActivity";
	private TextView com_no_tv, com_name_tv, com_content_tv, com_deal_time_tv,
			com_deal_content_tv, com_deal_state_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_complaints_detail);
		initViews();
		addListener();
		// A missing extra passes null as complaint_id; the request is still sent.
		getData(this.getIntent().getStringExtra("complaint_id"));

	}

	public void initViews() {
		com_no_tv = (TextView) findViewById(R.id.com_no_tv);
		com_name_tv = (TextView) findViewById(R.id.com_name_tv);
		com_content_tv = (TextView) findViewById(R.id.com_content_tv);
		com_deal_time_tv = (TextView) findViewById(R.id.com_deal_time_tv);
		com_deal_content_tv = (TextView) findViewById(R.id.com_deal_content_tv);
		com_deal_state_tv = (TextView) findViewById(R.id.com_deal_state_tv);
	}

	public void addListener() {

	}

	@Subscriber(tag = "/openapi2/getcomplaintinfo/" + "ComplaintsDetailActivity")
	private void updateServerInfo(Map<String, Object> response) {
		// Each value goes through String.valueOf, so an absent field becomes the text null, and
		// the map always holds these six keys.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("billno", String.valueOf(response.get("billno")));
		map.put("content", String.valueOf(response.get("content")));
		map.put("complaint_dename",
				String.valueOf(response.get("complaint_dename")));
		map.put("processresult",
				String.valueOf(response.get("processresult")));
		map.put("updatetime", String.valueOf(response.get("updatetime")));
		map.put("state", String.valueOf(response.get("state")));
		refreshUI(map);
	}

	private void getData(String cmplaint_id) {
		DialogLoading.getInstance().showLoading(this);
		RequestParams par = new RequestParams();
		par.put("complaint_id", cmplaint_id);
		HttpUtilNew.getInstance().getcomplaintinfo(par, context,
				"/openapi2/getcomplaintinfo/" + "ComplaintsDetailActivity");
	}

	private void refreshUI(Map<String, Object> mapdata) {
		// Guards against a null or empty map; coming from updateServerInfo the map always has six
		// entries, so this check passes.
		if ( mapdata != null && mapdata.size() > 0  )
		{
			String billNo = String.valueOf(mapdata.get("billno"));
			// A blank bill number hides that row entirely rather than showing an empty label.
			if (StringUtil.isBlank(billNo)) {
				com_no_tv.setVisibility(View.GONE);
			} else {
				com_no_tv.setText("单　　号：" + mapdata.get("billno"));
			}
		
			com_name_tv.setText("被投诉人：" + mapdata.get("complaint_dename"));
			com_content_tv.setText("投诉内容：" + mapdata.get("content"));
			com_deal_time_tv.setText("处理时间：" + mapdata.get("updatetime"));
			com_deal_content_tv.setText("处理信息：" + mapdata.get("processresult"));
			// The state line goes through StringUtil.formatTextColor with its label instead of
			// plain concatenation like the lines above.
			com_deal_state_tv.setText(StringUtil.formatTextColor("处理状态：", String.valueOf(mapdata.get("state"))));
		}
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistered here so a reply arriving late is not delivered to a destroyed screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
