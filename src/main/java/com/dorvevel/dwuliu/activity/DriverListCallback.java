package com.dorvevel.dwuliu.activity;

import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;

import java.util.List;
import java.util.Map;

/**
 * 车队已有的司机：他们的号码在联系人列表中显示为已勾选(再次导入时保留)。
 */
class DriverListCallback implements ApiClient.Callback {

	private final ImportTelContactsActivity activity;

	DriverListCallback(ImportTelContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		if (!"0".equals(response.getStatus())) {
			activity.showToast(response.getMsg());
			return;
		}
		Object data = response.getData().get("data");
		if (data instanceof List) {
			for (Object o : (List<?>) data) {
				String phone = String.valueOf(((Map<?, ?>) o).get("driver_mobileno"));
				if (!activity.selectedPhones.contains(phone)) {
					activity.selectedPhones.add(phone);
				}
			}
		}
		activity.contactAdapter.notifyDataSetChanged();
	}
}
