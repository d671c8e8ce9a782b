package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.bean.DriverInfo;
import com.dorvevel.dwuliu.bean.VehiclesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 派活对话框：从车队的司机和车辆里各选一个。
 * 点“派活”时两样都选了才关闭对话框并回调 OnCarSelectListener.onCarSelected，否则提示先选；点取消只关闭。
 */
public class CarSelectDialog {

	/** 选好司机和车辆后的回调 */
	public interface OnCarSelectListener {
		void onCarSelected(DriverInfo driver, VehiclesInfo vehicle);
	}

	private final Context context;
	private final Dialog dialog;
	private final ListView driverListView;
	private final ListView vehicleListView;
	private final List<DriverInfo> drivers;
	private final List<VehiclesInfo> vehicles;
	private OnCarSelectListener listener;

	public CarSelectDialog(Context context, List<DriverInfo> drivers, List<VehiclesInfo> vehicles) {
		this.context = context;
		this.drivers = drivers;
		this.vehicles = vehicles;
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.car_select_dialog);
		driverListView = (ListView) dialog.findViewById(R.id.listview_carselect_driver);
		vehicleListView = (ListView) dialog.findViewById(R.id.listview_carselect_vehicle);
		driverListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		vehicleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		List<String> driverLabels = new ArrayList<String>();
		for (DriverInfo driver : drivers) {
			driverLabels.add(driver.getDriver_name() + "（" + driver.getDriver_mobileno() + "）");
		}
		List<String> vehicleLabels = new ArrayList<String>();
		for (VehiclesInfo vehicle : vehicles) {
			vehicleLabels.add(vehicle.getVehicle_no());
		}
		driverListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, driverLabels));
		vehicleListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, vehicleLabels));

		Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
		Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int driverPos = driverListView.getCheckedItemPosition();
				int vehiclePos = vehicleListView.getCheckedItemPosition();
				if (driverPos == ListView.INVALID_POSITION || vehiclePos == ListView.INVALID_POSITION) {
					Toast.makeText(CarSelectDialog.this.context, R.string.car_select_incomplete,
							Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				if (listener != null) {
					listener.onCarSelected(CarSelectDialog.this.drivers.get(driverPos),
							CarSelectDialog.this.vehicles.get(vehiclePos));
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void setListener(OnCarSelectListener listener) {
		this.listener = listener;
	}
}
