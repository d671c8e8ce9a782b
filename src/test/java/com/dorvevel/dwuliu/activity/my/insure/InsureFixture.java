package com.dorvevel.dwuliu.activity.my.insure;

import static com.dorvevel.dwuliu.TestBackend.postAsUser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dorvevel.dwuliu.TestBackend;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;

import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import server.FundPaths;

/** A shipper whose goods were dealt to a truck owner, as the insurance screens start from. */
final class InsureFixture {

	static final String ID_CARD = "320102199001011232";
	static final String PAY_PASSWORD = "123456";

	final Context context = RuntimeEnvironment.getApplication();
	final BackendServer server;
	final String truckOwner;
	final String truckOwnerSession;
	/** The user logged in to the app. */
	final String shipper;
	private boolean passwordSet;

	InsureFixture() throws Exception {
		server = TestBackend.start();
		truckOwner = TestBackend.login(context, "13900139000");
		truckOwnerSession = SharedPreferencesUtil.readSessionid(context);
		shipper = TestBackend.login(context, "13800138000");
	}

	/** Goods the shipper published (the bill number) and a truck owner took. */
	String publishedGoods() throws Exception {
		String billno = postAsUser("/openapi2/addgoodslist/", "type", "1", "goodstype", "钢材", "begincity", "江苏.南京.玄武区",
				"endcity", "浙江.杭州.西湖区", "totaltone", "20", "weight", "吨").getString("billno");
		TestBackend.post("/openapi2/singlebill_dis_user_mobile/", "userid", truckOwner, "sessionid", truckOwnerSession,
				"billno", billno, "car_money", "3000");
		return billno;
	}

	/** The shipper's goods, dealt to the truck owner. */
	String dealtGoods() throws Exception {
		String billno = publishedGoods();
		postAsUser("/openapi2/dealtocar/", "billno", billno, "car_userid", truckOwner);
		return billno;
	}

	/** The shipper's insurance form for the bill, sent as InsuranceInfosActivity sends it. */
	JSONObject putForm(String billno, String value, String isaccident) throws Exception {
		return postAsUser("/openapi2/insure_put/", "billno", billno, "username", "张三", "cardno", ID_CARD, "phone",
				"13800138000", "carmobile", "13900139000", "cartype", "平板车", "carlength", "4.2", "loadcapacity", "2",
				"platenumber", "京A12345", "driverCount", "1", "drivingyears1", "5", "consigneename", "李四",
				"consigneeAddress", "杭州市西湖区文三路1号", "estimateddeparturetime", "2030-05-01 08:00:00",
				"goodsContainerCount", "10", "premium", value, "isaccident", isaccident, "driverName1", "张三",
				"driverIdCardNo1", ID_CARD, "driverPhone1", "13800138000", "coverage", "50000");
	}

	/** Beans bought with money credited to the shipper's balance (the pay password set first). */
	void beans(String count) throws Exception {
		if (!passwordSet) {
			postAsUser("/openapi2/pay_setpaypassword/", "paypassword", StringUtil.Md5(PAY_PASSWORD));
			passwordSet = true;
		}
		FundPaths.credit(server, shipper, "1000");
		postAsUser("/openapi2/pay_fromaccountbalance_tobeans/", "amounts", count, "paypassword", StringUtil.Md5(PAY_PASSWORD));
	}
}
