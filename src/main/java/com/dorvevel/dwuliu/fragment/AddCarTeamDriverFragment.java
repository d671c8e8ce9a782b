package com.dorvevel.dwuliu.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.base.BaseFragment;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车队 - 我的司机：输入司机姓名和手机号，加入车主的车队。cararmy_driver_edit 提交的 data 数组就是
 * 车队的全部司机（导入手机联系人也这样提交），所以先取出车队现有的司机，再连同新司机一起提交；
 * 手机号已在车队里的司机改用新姓名。
 */
public class AddCarTeamDriverFragment extends BaseFragment implements View.OnClickListener {

	private EditText nameEdit;
	private EditText mobileEdit;
	private Button addButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_add_carteam_driver);
	}

	@Override
	public void initViews() {
		nameEdit = (EditText) findViewById(R.id.edittext_add_driver_name);
		mobileEdit = (EditText) findViewById(R.id.edittext_add_driver_mobileno);
		addButton = (Button) findViewById(R.id.button_add_driver);
	}

	@Override
	public void addListener() {
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String name = nameEdit.getText().toString().trim();
		final String mobile = mobileEdit.getText().toString().replace(" ", "");
		if (name.length() == 0) {
			myToast("请输入司机姓名");
		} else if (!StringUtil.isMobileNum(mobile)) {
			myToast("请输入正确的手机号码");
		} else if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(getActivity());
			ApiClient.post(getActivity(), "/openapi2/cararmy_driver_list/", new RequestParams(), new ApiClient.Callback() {
				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(ServerResponse response) {
					if (getActivity() == null) {
						DialogLoading.getInstance().dimissLoading();
						return;
					}
					if (!"0".equals(response.getStatus())) {
						DialogLoading.getInstance().dimissLoading();
						myToast(response.getMsg());
						return;
					}
					Object had = response.getData().get("data");
					saveDrivers(had instanceof List ? (List<Map<String, Object>>) had : null, name, mobile);
				}
			});
		}
	}

	/** 现有的司机（手机号与新司机相同的除外）加上新司机，一起提交 */
	private void saveDrivers(List<Map<String, Object>> had, String name, String mobile) {
		try {
			JSONArray drivers = new JSONArray();
			if (had != null) {
				for (Map<String, Object> d : had) {
					if (!mobile.equals(String.valueOf(d.get("driver_mobileno")))) {
						drivers.put(new JSONObject().put("driver_mobileno", String.valueOf(d.get("driver_mobileno")))
								.put("driver_name", String.valueOf(d.get("driver_name"))));
					}
				}
			}
			drivers.put(new JSONObject().put("driver_mobileno", mobile).put("driver_name", name));
			JSONObject json = new JSONObject();
			json.put("data", drivers);
			ApiClient.postJson(getActivity(), "/openapi2/cararmy_driver_edit/", json, new ApiClient.Callback() {
				@Override
				public void onResponse(ServerResponse response) {
					DialogLoading.getInstance().dimissLoading();
					if (getActivity() == null) {
						return;
					}
					if ("0".equals(response.getStatus())) {
						myToast("添加成功");
						nameEdit.setText("");
						mobileEdit.setText("");
					} else {
						myToast(response.getMsg());
					}
				}
			});
		} catch (JSONException e) {
			DialogLoading.getInstance().dimissLoading();
			e.printStackTrace();
		}
	}
}
