/*
 * Static helpers send praise and comment requests for either a bill or a vehicle, then write the
 * server's answer into views the caller passes in; a further helper opens the chat screen for a
 * user. Each network method checks connectivity first, shows the shared loading dialog, picks the
 * bill or vehicle endpoint from flag, and posts through HttpUtil. Every response handler parses
 * the body with the one shared JSON converter and dismisses the loading dialog on both success and
 * failure. A resid of "0" counts as success; any other value shows resmsg as a toast. The passed
 * views are changed inside the callbacks, not before the method returns.
 */
package com.dorvevel.dwuliu.bean;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.message.activity.ChatActivity;
import com.dorvevel.message.utils.GetUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.ToastUtil;

// 点赞和评论的接口
public class PraiseSetInterface {
	/**
	 * One converter instance is shared by every handler below to turn the raw response body into a
	 * map.
	 */
	public static MessageConverter converter = new JsonMessageConverter();

	// 点赞接口
	public static void praise(final Context context, final int flag,
			String billno,final ImageView imag,final TextView tv) {
		// Without a network the method returns at once, with no request, dialog or message.
		if (NetWorkTool.isNetworkAvailable(context)) {
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			String httpUrl = "";
			// Flag 0 sends billno to the bill endpoint; any other flag sends the same argument as
			// vehicleno to the vehicle endpoint.
			if (flag == 0) {
				params.put("billno", billno);
				httpUrl = "/openapi2/bill_praise_set/";
			} else {
				params.put("vehicleno", billno);
				httpUrl ="/openapi2/car_praise_set/";
			}
			HttpUtil.post(context, httpUrl, params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							// The dialog is dismissed here as well as in onSuccess, so it closes
							// whichever way the request ends.
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,R.string.connect_failure);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							// A null map means the body could not be turned into a map, so it is
							// reported like a connection failure.
							if (response != null) {
								if (String.valueOf(response.get("resid")).equals("0")) {
									// 0.取消赞  1.赞
									String praise_times=String.valueOf(response.get("praise_times"));
									// An action_type of "0" shows the unpraised icon and anything
									// else shows the praised icon, while both branches show the
									// count the server returned, e.g. "点赞(3)".
									if(String.valueOf(response.get("action_type")).equals("0")){
										imag.setImageResource(R.drawable.tsan_img);
										tv.setText("点赞("+praise_times+")");
									}else{
										tv.setText("点赞("+praise_times+")");
										imag.setImageResource(R.drawable.tsaned_img);
									}
									
								}else{
									ToastUtil.showMessage(context,String.valueOf(response.get("resmsg")));
								}
								
							}else{
								ToastUtil.showMessage(context,R.string.connect_failure);
							}
						}
						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// isFailure is ignored, so error bodies are parsed the same way and
							// reach onFailure as errorResponse.
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}
	
	
	// 获取点赞列表
	public static void getPraiseList(final Context context,final int flag,String billno,final TextView tv) {
		if (NetWorkTool.isNetworkAvailable(context)) {
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			String httpUrl = "";
			// Endpoint choice follows the same flag rule as praise: 0 for a bill, otherwise a
			// vehicle.
			if (flag == 0) {
				params.put("billno", billno);
				httpUrl = "/openapi2/bill_praise_list/";
			} else {
				params.put("vehicleno", billno);
				httpUrl ="/openapi2/car_praise_list/";
			}
			HttpUtil.post(context, httpUrl, params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,R.string.connect_failure);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid")).equals("0")) {
									@SuppressWarnings("unchecked")
									ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>) response.get("data");
									// Each entry adds a comma plus a name, so the string always
									// starts with a comma that is stripped before display.
									String totaluser="";
									if (ll != null && ll.size() > 0) {
										String split=",";
										for (Map<String, Object> map : ll) {
											String nickname=String.valueOf(map.get("name"));
											// When name is blank the userid stands in, cut to its
											// last six characters if longer; e.g. "abcdefgh12"
											// becomes "efgh12".
											if(StringUtil.isBlank(nickname)){
												nickname=String.valueOf(map.get("userid"));
												if(nickname.length()>6){
													nickname=nickname.substring(nickname.length()-6, nickname.length());
													totaluser=totaluser.concat(split+nickname);
												}else{
													totaluser=totaluser.concat(split+nickname);
												}
												
											}else{
												totaluser=totaluser.concat(split+String.valueOf(map.get("name")));
											}
											// Only the leading comma goes: ",Li,efgh12" becomes
											// "Li,efgh12". The text is set after each entry, so
											// the last pass shows the whole list.
											String ss=totaluser.replaceFirst(",", "");
											tv.setText(ss);
									    }
									}else{
										// An empty or missing data list clears the text, as do the
										// error branches below, so a stale list is not left on
										// screen.
										tv.setText("");
									}
								}else{
									tv.setText("");
									ToastUtil.showMessage(context,String.valueOf(response.get("resmsg")));
								}
							}else{
								tv.setText("");
								ToastUtil.showMessage(context,R.string.connect_failure);
							}
						}
						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}
	
	// 获取评论列表
	public static void getCommentsList(final Context context,final int flag, String billno, final TextView tv1,final TextView tv11,final TextView tv2,final TextView tv22,final TextView tv3,final TextView tv33,final TextView tv4,final TextView tv44,final TextView tv5,final TextView tv55,final LinearLayout l1,final LinearLayout l2,final LinearLayout l3,final LinearLayout l4,final LinearLayout l5,final LinearLayout moreL) {
		// The three arrays line up by index, so row i pairs name view tvN[i], content view tvC[i]
		// and row container linearLayout[i], for five rows in all.
		final TextView[] tvN={tv1,tv2,tv3,tv4,tv5};
		final TextView[] tvC={tv11,tv22,tv33,tv44,tv55};
		final LinearLayout[] linearLayout={l1,l2,l3,l4,l5};
		if (NetWorkTool.isNetworkAvailable(context)) {
			DialogLoading.getInstance().showLoading(context);
			RequestParams params = new RequestParams();
			String httpUrl = "";
			if (flag == 0) {
				params.put("billno", billno);
				httpUrl = "/openapi2/bill_comment_list/";
			} else {
				params.put("vehicleno", billno);
				httpUrl ="/openapi2/car_comment_list/";
			}
			HttpUtil.post(context, httpUrl, params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {
								if (String.valueOf(response.get("resid")).equals("0")) {
									@SuppressWarnings("unchecked")
									ArrayList<Map<String, Object>> ll = (ArrayList<Map<String, Object>>) response.get("data");
									if (ll != null && ll.size() > 0) {
										String numberString;
										int size=ll.size();
										// Only the first five comments fill rows, and each filled
										// row hides moreL; any sixth or later entry shows moreL
										// again. With seven comments, rows 0 to 4 are filled and
										// moreL ends visible.
										for (int i = 0; i < size; i++) {
											if(i<5){
												Map<String, Object> map=ll.get(i);
												String nickname=String.valueOf(map.get("nickname"));
												// A blank nickname falls back to the userid,
												// shortened to its last six characters as in the
												// praise list.
												if(StringUtil.isBlank(nickname)){
													nickname=String.valueOf(map.get("userid"));
													if(nickname.length()>6){
														numberString=nickname.substring(nickname.length()-6, nickname.length());
													}else{
														numberString=nickname;
													}
													
												}else{
													numberString=String.valueOf(map.get("nickname"));
												}
												String content=String.valueOf(map.get("content"));
												tvN[i].setText(numberString+":");
												tvC[i].setText(content);
												// With fewer than five comments, the rows past the
												// list length are not touched and keep whatever
												// visibility they had.
												linearLayout[i].setVisibility(View.VISIBLE);
												moreL.setVisibility(View.GONE);
											}else{
												moreL.setVisibility(View.VISIBLE);
											}
									    }
									}else{
										// With no comments all five rows are hidden, but moreL
										// keeps its current visibility.
										linearLayout[0].setVisibility(View.GONE);
										linearLayout[1].setVisibility(View.GONE);
										linearLayout[2].setVisibility(View.GONE);
										linearLayout[3].setVisibility(View.GONE);
										linearLayout[4].setVisibility(View.GONE);
									}
								}else{
									ToastUtil.showMessage(context,String.valueOf(response.get("resmsg")));
								}
							}else{
								ToastUtil.showMessage(context,R.string.connect_failure);
							}
						}
						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});
		}
	}
	
	/**
	 * Opens the chat screen for userid after three checks: the id must not be blank, must differ
	 * from the logged-in user read from shared preferences, and, for saved contacts only, must not
	 * be on the chat blacklist.
	 */
	public static void intentToChat(Context context,String userid,String nick) {
		if(StringUtil.isBlank(userid)){
			ToastUtil.showMessage(context, "发消息失败");
		}else{
			// 进入到聊天
			String userId=SharedPreferencesUtil.readUserid(context);
			if (userid.equals(userId)) {
				ToastUtil.showMessage(context, "不能和自己发消息");
			}else{
				// A saved contact is shown by the remark from GetUserInfo, while anyone else is
				// shown by the nick the caller supplies; the blacklist is consulted only on the
				// contact path.
				if(MyApplication.getInstance().getContactList() != null && MyApplication.getInstance().getContactList().containsKey(userid)){
					List<String> blackList = EMContactManager.getInstance().getBlackListUsernames();
		            //如果此用户是在黑名单中
		            if(blackList != null && blackList.contains(userid)){
		            	ToastUtil.showMessage(context, "不能和黑名单发消息");
		                return;
		            }
					Intent intent = new Intent();
					intent.putExtra("userId", userid);
					intent.putExtra("userNick", GetUserInfo.getRemark(context,userid));
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("userId", userid);
					intent.putExtra("userNick", nick);
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				}
			}
		}
	}
}
