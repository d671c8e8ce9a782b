/*
 * Turns a JSON response into a list of vehicle groups, each holding the CarInfo entries parsed
 * from its car_users array. A null object, a missing data array or an empty one all yield an empty
 * list rather than an error. The singleton keeps the latest list in a field that each parse
 * replaces.
 */
package com.dorvevel.dwuliu.db;

import com.dorvevel.dwuliu.bean.CarInfo;
import com.dorvevel.dwuliu.bean.MyCarsGroupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarsGroupModel {

	private static MyCarsGroupModel searchModel;
	private ArrayList<MyCarsGroupBean> myCarBeanList;
	public MyCarsGroupModel() {
		
	}
	public static MyCarsGroupModel getInstance() {
		if (searchModel == null) {
			searchModel = new MyCarsGroupModel();
		}
		return searchModel;
	}
	public ArrayList<MyCarsGroupBean> initMyCarBeanList(JSONObject jsonObject)throws JSONException  {
		int id=0;
		JSONArray jsonArray = null;
		myCarBeanList=new ArrayList<MyCarsGroupBean>();
		if (jsonObject == null) {
			return myCarBeanList;
		}
		jsonArray=jsonObject.optJSONArray("data");
		
		if (jsonArray == null ) {
			return myCarBeanList;
		}

		if (jsonArray.length() == 0  ) {
			return myCarBeanList;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
		
			if (item != null) {
				MyCarsGroupBean myCarsGroupBean = new MyCarsGroupBean();
				// getInt throws JSONException when group_id is absent or not numeric; group 0
				// always gets the fixed name "默认分组", whatever groupname says.
				id= item.getInt("group_id");
				if(id==0)
				{
					myCarsGroupBean.setGroupName("默认分组");
				}else {
					myCarsGroupBean.setGroupName(item.optString("groupname"));
				}
	
				myCarsGroupBean.setId(id);
				// A missing car_users key gives null here, which getCarInfoList turns into an
				// empty list, e.g. {"group_id":0} yields group 0 with no cars.
				myCarsGroupBean.setCarInfoList(getCarInfoList(item.optJSONArray("car_users")));
				myCarBeanList.add(myCarsGroupBean);
			}
		}
		return myCarBeanList;
		
	}
	
	private List<CarInfo> getCarInfoList(JSONArray jsonArray)throws JSONException {
		List<CarInfo> carInfoList=new ArrayList<CarInfo>();
		if (jsonArray == null ) {
			return carInfoList;
		}

		if (jsonArray.length() == 0  ) {
			return carInfoList;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			if (item != null) {
				CarInfo carInfo=new CarInfo();
				// optString yields an empty string for a missing key, so absent fields never abort
				// parsing.
				carInfo.drivername=item.optString("car_username");
				carInfo.carmobile=item.optString("car_mobileno");
				carInfo.userid=item.optString("car_userid");
				carInfoList.add(carInfo);
			}
		
		}
		return carInfoList;
	}

}
