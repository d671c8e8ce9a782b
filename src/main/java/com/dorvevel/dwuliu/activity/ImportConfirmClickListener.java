package com.dorvevel.dwuliu.activity;

import android.view.View;

import com.dorvevel.message.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导入所选司机：勾选的联系人(名字和号码)上传为车队的司机。
 */
class ImportConfirmClickListener implements View.OnClickListener {

	private final ImportTelContactsActivity activity;

	ImportConfirmClickListener(ImportTelContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		List<Map<String, String>> drivers = new ArrayList<Map<String, String>>();
		List<String> added = new ArrayList<String>();
		for (int i = 0; i < activity.contactAdapter.getCount(); i++) {
			User user = activity.contactAdapter.getItem(i);
			if (activity.selectedPhones.contains(user.getPhone()) && !added.contains(user.getPhone())) {
				added.add(user.getPhone());
				Map<String, String> driver = new HashMap<String, String>();
				driver.put("driver_mobileno", user.getPhone());
				driver.put("driver_name", user.getNick());
				drivers.add(driver);
			}
		}
		if (drivers.isEmpty()) {
			activity.showToast("请选择要导入的司机");
			return;
		}
		activity.uploadDrivers(drivers);
	}
}
