/*
 * Collects the server endpoints the app calls as string constants, grouped by feature: shared
 * services, car and goods trading, owner route and notification settings, posts, insurance,
 * accounts and payment, login and registration, support and static web pages. Most entries are
 * relative paths that start with /openapi2/ and end with a slash. They carry no host, so a caller
 * must join each one to a server base address before sending a request. A few entries are complete
 * http addresses for web pages, icons or the chat page, and these need no prefix. The class holds
 * only constants and no behavior, so callers can read them without any setup or call order.
 */
package com.dorvevel.dwuliu.comm;

/**
 * url地址
 * 
 */
public class UrlConstant {

	/**
	 * 公共地址
	 */
	public static final String UPLOAD_PIC = "/push/app/uploadpicture/"; // 上传图片

	/**
	 * Unlike the relative paths around it, this is a complete address with scheme and host, so it
	 * can be opened as it stands without joining it to a base.
	 */
	public static final String UPDATE = "http://m.freight-app.example/apk/bill.html";// 系统升级

	/**
	 * The string ends with an empty refer= parameter, so any text appended directly to it becomes
	 * the value of refer; the other query values are fixed inside the string.
	 */
	public static final String CHAT_LOOYUOMS = "http://chat.looyuoms.com/chat/chat/p.do?c=YOUR_C_ID&f=YOUR_F_ID&g=YOUR_G_ID&refer="; // 在线客服

	/**
	 * Like the other /openapi2/ entries, this starts with a slash, so the base it is joined to
	 * should not end in one; otherwise the result contains a double slash.
	 */
	public static final String APP_WELCOME_PIC = "/openapi2/app_welcome_pic/"; // 获得启动页启动图片，1次

	public static final String APP_ADVERTISING_PIC = "/openapi2/app_advertising_pic/"; // 获得启动页广告，1次

	public static final String GETFRIENDSLIST = "/openapi2/getfriendslist/"; // 获取好友列表

	public static final String MESSAGE_BROADCAST = "/openapi2/message_broadcast/"; // 消息广播，

	/**
	 * Unlike the other paths, this one ends in '?', so a query string appended straight after it
	 * forms a valid request; for example, a=1&b=2 gives /openapi2/addLog/?a=1&b=2.
	 */
	public static final String ADDLOG = "/openapi2/addLog/?"; // 记录日志

	public static final String GETUSERINFO = "/openapi2/getuserinfo/"; // 获取用户基本信息

	public static final String GET_USER_LNG_LAT = "/openapi2/get_user_lng_lat/"; // 获取用户经纬度

	public static final String AUTH_UPDATEUSERINFO = "/openapi2/auth_updateuserinfo/"; // 修改用户验证

	public static final String LOGIN_UPDATEUSERINFO = "/openapi2/login_updateuserinfo/"; // 添加用户验证

	public static final String GET_UPLOAD_ADDRESS_NUM = "/openapi2/get_upload_address_num/"; // 已经上传地址数量

	public static final String UPLOAD_ADDRESS = "/openapi2/upload_address/"; // 上传地址联系人

	public static final String ADDRESS_REGISTER_CHECK = "/openapi2/address_register_check/"; // 查询手机号是否是好友

	public static final String GET_FOCUS_LIST = "/openapi2/get_focus_list/"; // 查询关注的人列表

	public static final String ADD_PUBLIC_FOCUS = "/openapi2/add_public_focus/"; // 添加关注

	public static final String GET_GROUP_USERSINFO = "/openapi2/get_group_usersinfo/"; // 根据群组ID获取群成员信息

	/**
	 * The path segment is spelled set_friends_postsiton_get, and the server matches on this
	 * string, not on the constant name, so any edit must keep this exact spelling.
	 */
	public static final String SET_FRIENDS_POS_GET = "/openapi2/set_friends_postsiton_get/"; // 设置好友获取位置

	public static final String SEARCH_GROUP_LIST = "/openapi2/search_group_list/"; // 查询用户所在的群列表

	/**
	 * 交易地址
	 */
	public static final String ADDCARSLIST = "/openapi2/addcarslist/"; // 发布车源

	/**
	 * Pairs with ADDCARSLIST. Goods and car listings are posted to separate paths, and both lists
	 * are then read through the matching get paths below.
	 */
	public static final String ADDGOODSLIST = "/openapi2/addgoodslist/"; // 发布货源

	public static final String GETCARSLIST = "/openapi2/getcarslist/"; // 获取车源列表

	public static final String GETCARSDETAIL = "/openapi2/getcarsdetail/"; // 获取车源详情

	public static final String GETGOODSLIST = "/openapi2/getgoodslist/"; // 获取货源列表

	public static final String GETGOODSDETAIL = "/openapi2/getgoodsdetail/"; // 获取货源详情

	public static final String RESERVE_VEHICLE_BILL = "/openapi2/reserve_vehicle_bill/"; // 预定车辆

	public static final String VEHICLE_CANCEL = "/openapi2/vehicle_cancel/"; // 取消预定车辆

	public static final String BILL_CANCEL = "/openapi2/bill_cancel/"; // 取消预定货源

	public static final String STARTSHIPING = "/openapi2/startshiping/"; // 开始发货

	/**
	 * This segment is in mixed case, and server paths can be case sensitive, so keep the capitals
	 * exactly as written; the same holds for statisticsAcquisition and msgCalls.
	 */
	public static final String INSURANCEPAYHTML = "/openapi2/insurancePayHtml/"; // 保险支付

	public static final String STATISTICSACQUISITION = "/openapi2/statisticsAcquisition/"; // 发货来源

	public static final String MSGCALLS = "/openapi2/msgCalls/"; // 消息提示数量

	public static final String COMPLAINT = "/openapi2/complaint/"; // 订单评价

	public static final String GETCOMPLAINTINFO = "/openapi2/getcomplaintinfo/"; // 评价详情

	public static final String GETCOMPLAINTLIST = "/openapi2/getcomplaintlist/"; // 评价列表

	public static final String REPEAT_BILL = "/openapi2/repeat_bill/"; // 求好运,重播求货源

	public static final String BILL_PRAISE_LIST = "/openapi2/bill_praise_list/"; // 求货源点赞列表

	public static final String BILL_PRAISE_SET = "/openapi2/bill_praise_set/"; // 求货源点赞

	public static final String BILL_COMMENT_LIST = "/openapi2/bill_comment_list/"; // 求货源评论列表

	public static final String BILL_COMMENT_ADD = "/openapi2/bill_comment_add/"; // 求货源添加评论

	public static final String BILL_ASSESSMENT = "/openapi2/bill_assessment/"; // 客服评估

	public static final String BILL_ASSESSMENT_LIST = "/openapi2/bill_assessment_list/"; // 客服评估列表

	/**
	 * The bill id named in the note is not part of this constant, so the caller must send it along
	 * with the request.
	 */
	public static final String SINGLEBILL_DIS_USER_MOBILE = "/openapi2/singlebill_dis_user_mobile/"; // 根据求货id 密友调取联系方式

	/**
	 * 车主地址
	 */
	public static final String BILL_CUSTMO_CITY_LIST = "/openapi2/bill_custmo_city_list/"; // 求货源自定义常用城市列表

	/**
	 * Every path in this group shares the bill_custmo_ prefix and differs only in the resource
	 * (city, line, position, biller) and the action (list, add, delete).
	 */
	public static final String BILL_CUSTMO_CITY_DELETE = "/openapi2/bill_custmo_city_delete/"; // 求货源删除自定义常用城市

	public static final String BILL_CUSTMO_CITY_ADD = "/openapi2/bill_custmo_city_add/"; // 求货源添加自定义常用城市

	public static final String BILL_CUSTMO_LINE_LIST = "/openapi2/bill_custmo_line_list/"; // 求货源自定义常跑线路列表

	public static final String BILL_CUSTMO_LINE_DELETE = "/openapi2/bill_custmo_line_delete/"; // 求货源删除自定义常跑线路

	public static final String BILL_CUSTMO_LINE_ADD = "/openapi2/bill_custmo_line_add/"; // 求货源添加自定义常跑线路

	/**
	 * Unlike its list/add/delete neighbours, this single open_set path reads the notification
	 * setting state.
	 */
	public static final String BILL_CUSTMO_OPEN_SET = "/openapi2/bill_custmo_open_set/"; // 求货源获取通知设置状态

	public static final String BILL_CUSTMO_POSITION_LIST = "/openapi2/bill_custmo_position_list/"; // 求货源获取通知范围位置列表

	public static final String BILL_CUSTMO_POSITION_DELETE = "/openapi2/bill_custmo_position_delete/"; // 求货源删除通知范围位置

	public static final String BILL_CUSTMO_POSITION_ADD = "/openapi2/bill_custmo_position_add/"; // 求货源添加通知范围位置

	/**
	 * The constant name BILLDYNAMIC drops the underscore that the path bill_dynamic keeps, so
	 * searching by one spelling will not find the other.
	 */
	public static final String BILLDYNAMIC = "/openapi2/bill_dynamic/"; // 求货源动态

	public static final String BILL_CUSTMO_BILLER_LIST = "/openapi2/bill_custmo_biller_list/"; // 求货源自定义发货人列表

	/**
	 * The car-side routes mirror the bill_custmo_line_ list/delete/add trio, using a
	 * car_custmo_line_ prefix for the same actions.
	 */
	public static final String CAR_CUSTMO_LINE_LIST = "/openapi2/car_custmo_line_list/"; // 车源常跑线路列表

	public static final String CAR_CUSTMO_LINE_DELETE = "/openapi2/car_custmo_line_delete/"; // 车源删除常跑线路

	public static final String CAR_CUSTMO_LINE_ADD = "/openapi2/car_custmo_line_add/"; // 车源添加常跑线路

	public static final String CAR_PRAISE_LIST = "/openapi2/car_praise_list/"; // 车源点赞列表

	public static final String CAR_PRAISE_SET = "/openapi2/car_praise_set/"; // 车源点赞

	public static final String CAR_COMMENT_LIST = "/openapi2/car_comment_list/"; // 车源评论列表

	public static final String CAR_COMMENT_ADD = "/openapi2/car_comment_add/"; // 车源添加评论

	public static final String VERIFYBILL = "/openapi2/verify_bill/"; // 客服审核

	/**
	 * 动态地址
	 */
	public static final String DYNAMIC_PRAISE = "/openapi2/dynamic_praise/"; // 点赞

	/**
	 * Posts use one dynamic_ prefix for list, edit, detail and delete, and comment add and delete
	 * sit under dynamic_comment_.
	 */
	public static final String DYNAMIC_LIST = "/openapi2/dynamic_list/"; // 发布动态列表

	public static final String DYNAMIC_EDIT = "/openapi2/dynamic_edit/"; // 发布动态

	public static final String DYNAMIC_DETAIL = "/openapi2/dynamic_detail/"; // 动态详情接口

	public static final String DYNAMIC_COMMENT_DELETE = "/openapi2/dynamic_comment_delete/"; // 删除评论

	public static final String DYNAMIC_COMMENT_ADD = "/openapi2/dynamic_comment_add/"; // 添加评论

	public static final String DYNAMIC_DELETE = "/openapi2/dynamic_delete/"; // 删除动态

	/**
	 * 保险地址
	 */
	public static final String TMS_BINDING_DRIVER_YES = "/openapi2/tms_binding_driver_yes/"; // 我要参保

	public static final String INSURANCE_LOOK_INFO = "/openapi2/insurance_look_info/"; // 获取保单信息

	/**
	 * The note describes the same purpose as INSURANCE_LOOK_INFO, but this constant targets a
	 * different server path, so the two cannot be swapped.
	 */
	public static final String INSURE_GET = "/openapi2/insure_get/"; // 获取保单信息

	public static final String INSURE_YES = "/openapi2/insure_yes/"; // 确认保险生效

	public static final String INSURE_PUT = "/openapi2/insure_put/"; // 提交保单

	/**
	 * This camel-case segment has no inline note; its place in the insurance group is the only
	 * hint of its use.
	 */
	public static final String VERIFYAREAINSURE = "/openapi2/verifyAreaInsure/";

	/**
	 * 账户地址
	 */
	public static final String PAY_BINDBANKACCOUNT = "/openapi2/pay_bindbankaccount/"; // 绑定银行卡账户

	/**
	 * All account and payment paths share the pay_ prefix, which keeps them grouped apart from the
	 * other /openapi2/ endpoints.
	 */
	public static final String PAY_CHECKPAYPASSWORD = "/openapi2/pay_checkpaypassword/"; // 校验支付密码

	public static final String PAY_FORGETPAYPASSWORD = "/openapi2/pay_forgetpaypassword/"; // 忘记支付密码

	public static final String PAY_FROMACCOUNTBALANCE_TOBEANS = "/openapi2/pay_fromaccountbalance_tobeans/"; // 充值流量包

	public static final String PAY_FROMACCOUNTBALANCE_TOEARNESTMONEY = "/openapi2/pay_fromaccountbalance_toearnestmoney/"; // 交保证金

	public static final String PAY_FROMBEANS_TOACCOUNTBALANCE = "/openapi2/pay_frombeans_toaccountbalance/"; // 青豆兑换余额

	public static final String PAY_FROMEARNESTMONEY_TOACCOUNTBALANCE = "/openapi2/pay_fromearnestmoney_toaccountbalance/"; // 保证金提现

	public static final String PAY_GETBANKACCOUNT = "/openapi2/pay_getbankaccount/"; // 获取绑定的银行卡

	/**
	 * A single request to this path returns several limits at once, covering flow package use,
	 * withdrawal and transfer amounts.
	 */
	public static final String PAY_GETMAXMIN_AMOUNTS = "/openapi2/pay_getmaxmin_amounts/"; // 获取使用流量包,
																							// 提现,
																							// 转账的可用额度(转账青豆额度,保证金提现额度等)

	public static final String PAY_GET_ACCOUNTBALANCE = "/openapi2/pay_get_accountbalance/"; // 获取账户余额

	public static final String PAY_GET_EARNESTMONEY = "/openapi2/pay_get_earnestmoney/"; // 获取保证金

	public static final String PAY_GET_TRANSFERUSERMSG = "/openapi2/pay_get_transferusermsg/"; // 获取转账对方账号信息

	public static final String PAY_GET_USERACCOUNTMSG = "/openapi2/pay_get_useraccountmsg/"; // 获取用户账户信息

	public static final String PAY_GET_USERACCOUNT_FLOWDETAIL = "/openapi2/pay_get_useraccount_flowdetail/"; // 获取交易明细

	public static final String PAY_GET_USERTOTALBEANS = "/openapi2/pay_get_usertotalbeans/"; // 获取青豆

	public static final String PAY_RECHARGEORDER = "/openapi2/pay_rechargeorder/"; // 增值时，提交支付订单

	/**
	 * Pairs with PAY_RECHARGEORDER: that path submits the payment order, and this one is queried
	 * afterwards for its result.
	 */
	public static final String PAY_RECHARGEORDER_NOTIFYSTATE = "/openapi2/pay_rechargeorder_notifystate/"; // 增值支付，查询支付结果

	public static final String PAY_SETPAYPASSWORD = "/openapi2/pay_setpaypassword/"; // 设置支付密码

	public static final String PAY_TRANSFER_ACCOUNT = "/openapi2/pay_transfer_account/"; // 转账

	public static final String PAY_USERACCOUNT_FLOW = "/openapi2/pay_useraccount_flow/"; // 获取账流量详情(充值/消费)

	public static final String PAY_WITHDRAW_CASH = "/openapi2/pay_withdraw_cash/"; // 提交流量提现

	/**
	 * 登录注册地址
	 */
	public static final String GETREGISTER = "/openapi2/getregister/"; // 提交注册

	/**
	 * By the inline notes, this path fetches registration data while GETREGISTER submits it, so
	 * choose between them by the note rather than the name.
	 */
	public static final String REGISTER = "/openapi2/register/"; // 获取注册

	public static final String FPASSWORD = "/openapi2/fpassword/"; // 找回密码

	public static final String SETROLE = "/openapi2/setrole/"; // 设置角色

	public static final String UPDATEUSERINFO = "/openapi2/updateuserinfo/"; // 修改用户信息

	public static final String GETBLACKLIST = "/openapi2/getblacklist/"; // 黑名单

	public static final String SEARCHUSERLIST = "/openapi2/searchuserlist/"; // 搜索用户列表

	public static final String FRIENDSREMARKUPDATE = "/openapi2/friendsremarkupdate/"; // 更新好友备注

	public static final String GETRADARUSERLIST = "/openapi2/getradaruserlist/"; // 获取雷达用户列表

	public static final String FOCUSSET = "/openapi2/focusset/"; // 关注

	/**
	 * 客服地址
	 */
	public static final String GETAPPVER = "/openapi2/getappver/"; // 检测版本号

	public static final String FEEDBACK = "/openapi2/feedback/"; // 提交反馈

	public static final String LOGSAVE = "/openapi2/logsave/"; // 提交日志

	/**
	 * 其他地址
	 */
	public static final String DEALTOCAR = "/openapi2/dealtocar/"; // 推荐接单

	/**
	 * This is a complete web page address rather than an API path. weiApply below is the only
	 * constant in this class written in lower camel case.
	 */
	public static final String TOOLBOX = "http://www.freight-app.example/webApp/gjx.html"; // 我的--工具箱

	public static final String weiApply = "http://www.freight-app.example/webApp/wyy.html"; // 我的--维修

	public static final String REALTIMETRACK = "/openapi2/realtimetrack/"; // 实时轨迹

	/**
	 * 关于我们
	 */
	public static final String ABOUT_FWTX = " http://www.freight-app.example/webApp/fwtx.html"; // 服务条款

	public static final String ABOUT_SYBZ = " http://www.freight-app.example/webApp/sybz.html"; // 使用帮助

	public static final String ABOUT_CPYC = " http://www.freight-app.example/webApp/cpyc.html"; // 产品异常

	public static final String ABOUT_GSJJ = " http://www.freight-app.example/webApp/gsjj.html"; // 公司简介

	public static final String ABOUT_LXFS = " http://www.freight-app.example/webApp/lxfs.html"; // 联系方式

	/**
	 * Like the API paths this is relative and needs a base address, but it sits outside /openapi2/
	 * and uses an index.php route with a fixed id segment.
	 */
	public static final String ABOUT = "/index.php/Index/Article/lists/id/6"; // 关于我们

	/**
	 * 金额说明
	 */
	public static final String URL_WLBX = "http://www.freight-app.example/webApp/wlbx.html"; // 一元物流保险

	/**
	 * The help pages for money topics are complete addresses on the web host, not API paths.
	 */
	public static final String URL_SWHZ = "http://www.freight-app.example/webApp/swhz.html"; // 司务返佣

	public static final String URL_ZJZH = "http://www.freight-app.example/webApp/zjzh.html"; // 青豆

	public static final String URL_CJWT = "http://www.freight-app.example/webApp/cjwt.html"; // 常见问题

	// 图标地址
	public static final String ICON_SYSTERM_MESSAGE = "http://a.freight-app.example/APP/upload/notice_logo_url/dywl.png";

	/**
	 * The icons are complete addresses of png files on a host separate from the web pages.
	 */
	public static final String ICON_KEFU = "http://a.freight-app.example/APP/upload/notice_logo_url/kefu.png";

	public static final String ICON_BROADMSG = "http://a.freight-app.example/APP/upload/notice_logo_url/admin_broadcast.png";
}
