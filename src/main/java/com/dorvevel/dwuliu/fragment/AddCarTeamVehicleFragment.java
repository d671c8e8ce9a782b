package com.dorvevel.dwuliu.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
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
 * 添加车队 - 我的车辆：输入车牌号，加入车主的车队。与添加司机一样，cararmy_vehicle_edit 提交的 data
 * 数组是车队的全部车辆，所以先取出车队现有的车辆（车队的司机和车辆列表里的 vehicle 项），再连同新车一起提交。
 */
public class AddCarTeamVehicleFragment extends BaseFragment implements View.OnClickListener {

	private EditText plateEdit;
	private Button addButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_add_carteam_vehicle);
	}

	@Override
	public void initViews() {
		plateEdit = (EditText) findViewById(R.id.edittext_add_vehicle_no);
		addButton = (Button) findViewById(R.id.button_add_vehicle);
	}

	@Override
	public void addListener() {
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String plate = plateEdit.getText().toString().replace(" ", "").toUpperCase();
		if (plate.length() == 0) {
			myToast("请输入车牌号");
		} else if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) {
			myToast("车牌号格式有误");
		} else if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(getActivity());
			ApiClient.post(getActivity(), "/openapi2/cararmy_driver_vehicle_list/", new RequestParams(), new ApiClient.Callback() {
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
					Object had = response.getData().get("vehicle");
					saveVehicles(had instanceof List ? (List<Map<String, Object>>) had : null, plate);
				}
			});
		}
	}

	/** 现有的车辆加上新车，一起提交 */
	private void saveVehicles(List<Map<String, Object>> had, String plate) {
		try {
			JSONArray vehicles = new JSONArray();
			if (had != null) {
				for (Map<String, Object> m : had) {
					vehicles.put(new JSONObject().put("vehicle_no", String.valueOf(m.get("vehicle_no"))));
				}
			}
			vehicles.put(new JSONObject().put("vehicle_no", plate));
			JSONObject json = new JSONObject();
			json.put("data", vehicles);
			ApiClient.postJson(getActivity(), "/openapi2/cararmy_vehicle_edit/", json, new ApiClient.Callback() {
				@Override
				public void onResponse(ServerResponse response) {
					DialogLoading.getInstance().dimissLoading();
					if (getActivity() == null) {
						return;
					}
					if ("0".equals(response.getStatus())) {
						myToast("添加成功");
						plateEdit.setText("");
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
