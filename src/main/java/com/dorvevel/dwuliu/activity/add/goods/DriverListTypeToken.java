package com.dorvevel.dwuliu.activity.add.goods;

import com.dorvevel.dwuliu.bean.DriverInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson 解析 cararmy_driver_vehicle_list 应答用的类型 List&lt;DriverInfo&gt;（原是详情页里的匿名 TypeToken，
 * 构造参数即它所在的页面）。
 */
class DriverListTypeToken extends TypeToken<List<DriverInfo>> {

	DriverListTypeToken(NewMyOrderGoodsDetailActivity activity) {
		super();
	}
}
