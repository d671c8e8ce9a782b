/*
 * Lets the user top up their account balance by fetching the allowed minimum and maximum amounts,
 * validating the typed amount against them and asking the server to create a recharge order. The
 * returned trade number goes to DallanexQuickPay.requestPayWithBind, and its result comes back
 * through onActivityResult under request code 8. On a "0000" result the order id is queued on
 * mHandler for five seconds, and then handleMessage asks the server for the order state and shows
 * it in a dialog that closes the screen. The isLoading flag spans this whole chain, so only one
 * order is in flight at a time.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dallanex.quickpay.UmpPayInfoBean;
import com.dallanex.quickpay.DallanexQuickPay;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class TopUpActivity extends BaseActivity implements View.OnClickListener
   ,Handler.Callback {
    /**
     * Amount field; its trimmed text is what submit sends once every check in onClick has passed.
     */
    private EditText et_transport_beans_top_up;
    private TextView remark_tv;
    private Button next_btn;
    /**
     * Minimum recharge amount from the server; it stays 0 until getPrice succeeds, and while it is
     * 0 onClick skips the minimum check.
     */
    private double price=0;
    /**
     * Maximum recharge amount under the same rule: while it is 0 the upper bound is not enforced.
     */
    private double  maxPrice=0;
    /**
     * Handler built with this activity as its Callback, so the delayed message posted by
     * checkOrder is delivered to handleMessage on the thread that created the activity.
     */
    private Handler mHandler=new Handler(this);
    /**
     * Message what-code for the delayed order-state query; msg.obj carries the order id.
     */
    private final static int IDENDIFY=1;
    /**
     * Set when a recharge order request starts and cleared on each failure path or when the
     * payment screen returns, so repeated taps cannot create a second order meanwhile.
     */
    private boolean isLoading=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        initView();
        // Limits are loaded once per creation, not on resume; until they arrive, amounts are
        // checked for format and precision only.
        getPrice();
    }

    private void initView() {
        et_transport_beans_top_up = (EditText) findViewById(R.id.et_transport_beans_top_up);
        remark_tv = (TextView) findViewById(R.id.remark_tv);
        next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void back(View view)
    {
        finish();
    }

    private void getPrice(){
        if (bShowNetWorkOk())
        {
            DialogLoading.getInstance().showLoading(this);
            RequestParams params = new RequestParams();
            // Empty request; the reply map is expected to hold resid, resmsg and the two limit
            // fields.
            HttpUtil.post(this,"/openapi2/pay_getmaxmin_amounts/",params, new BaseJsonHttpResponseHandler<Map<String,Object>>() {
                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, String s, Map<String, Object> stringObjectMap) {
                    DialogLoading.getInstance().dimissLoading();
                    myToast(R.string.connect_failure);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s, Map<String, Object> stringObjectMap) {
                    DialogLoading.getInstance().dimissLoading();
                    if (stringObjectMap != null) {
                        // A resid of "0" is treated as success here and in every other request of
                        // this activity; any other value shows the server's resmsg.
                        if (stringObjectMap.get("resid").toString().equals("0")) {
                            // Each limit passes through String.valueOf before Double.valueOf, so a
                            // numeric value and a text value in the map are parsed the same way.
                            price=Double.valueOf(String.valueOf(stringObjectMap.get("min_rechargeamounts")));
                            maxPrice=Double.valueOf(String.valueOf(stringObjectMap.get("max_rechargeamounts")));
                            remark_tv.setVisibility(View.VISIBLE);
                            remark_tv.setText("注:充值金额至少"+price+"元,至多"+maxPrice+"元");
                        } else {
                            remark_tv.setVisibility(View.GONE);
                            myToast(String.valueOf(stringObjectMap.get("resmsg")));
                        }
                    } else {
                        remark_tv.setVisibility(View.GONE);
                        myToast(R.string.connect_failure);
                    }
                }

                @Override
                protected Map<String, Object> parseResponse(String s, boolean b) throws Throwable {
                    // Turns the raw body into the map the callbacks receive, using the converter
                    // field.
                    return converter.convertStringToMap(s);
                }
            });
        }
    }

    /**
     * Creates a recharge order for an already validated amount; nothing is sent while offline or
     * while an earlier order is still pending.
     */
    public void submit(String money){
        if (bShowNetWorkOk()&&!isLoading)
        {

            DialogLoading.getInstance().showLoading(this);
            // Raised before the request goes out, so a second tap during the network round trip is
            // rejected by the check above.
            isLoading=true;
            RequestParams params = new RequestParams();
            params.put("recharge_amounts",money);
            params.put("payname","银联");
            HttpUtil.post(this,"/openapi2/pay_rechargeorder/",params, new BaseJsonHttpResponseHandler<Map<String,Object>>() {
                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, String s, Map<String, Object> stringObjectMap) {
                    DialogLoading.getInstance().dimissLoading();
                    Toast.makeText(getApplicationContext(), R.string.connect_failure, Toast.LENGTH_SHORT).show();
                    isLoading=false;
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s, Map<String, Object> stringObjectMap) {
                    DialogLoading.getInstance().dimissLoading();
                    if (stringObjectMap != null) {
                        // On success isLoading stays true; it is cleared only in onActivityResult
                        // once the payment screen reports back.
                        if (stringObjectMap.get("resid").toString().equals("0")) {
                            String tradeNo=String.valueOf(stringObjectMap.get("tradeno"));
                            // Starts the payment flow for the server's trade number; the final 8
                            // is the request code that onActivityResult matches, so the two values
                            // must stay equal.
                            DallanexQuickPay.requestPayWithBind(TopUpActivity.this, tradeNo, null, null,
                                    null, new UmpPayInfoBean(),8);
                        } else {
                            isLoading=false;
                            myToast(String.valueOf(stringObjectMap.get("resmsg")));
                        }
                    } else {
                        isLoading=false;
                        myToast(R.string.connect_failure);
                    }
                }

                @Override
                protected Map<String, Object> parseResponse(String s, boolean b) throws Throwable {
                    return converter.convertStringToMap(s);
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Only results from the payment flow are handled; results under other request codes are
        // ignored.
        if(requestCode==8){
            // The pending order ends here whatever the outcome, so the user can start a new
            // top-up.
            isLoading=false;
            String umpResultCode=data.getStringExtra("umpResultCode");
            // Only "0000" leads to an order-state check; "1001" and "1002" show the message
            // supplied by the payment screen, and any other code does nothing.
            if(umpResultCode.equals("0000")){
                String orderId = data.getStringExtra("orderId");
                checkOrder(orderId);
            }else if(umpResultCode.equals("1001")){
                myToast(data.getStringExtra("umpResultMessage"));
            }else if(umpResultCode.equals("1002")){
                myToast(data.getStringExtra("umpResultMessage"));
            }
        }
    }

    /**
     * Shows the loading dialog and delays the state query by 5000 ms instead of querying at once;
     * the dialog stays up until the query's callback dismisses it.
     */
    private void checkOrder(String orderId){
        DialogLoading.getInstance().showLoading(this);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(IDENDIFY, orderId), 5000);
    }

    /**
     * Shows the final status text in a dialog that back and outside taps cannot dismiss, so
     * pressing OK, which also finishes the activity, is the only way out.
     */
    private void checkContent(String content){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(content);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TopUpActivity.this.finish();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Only the IDENDIFY message is handled; any other what-code does nothing.
        switch (msg.what){
            case IDENDIFY://支付确认
                RequestParams params2 = new RequestParams();
                // Sends the order id that checkOrder stored in msg.obj, together with the phone
                // number read from shared preferences.
                params2.put("order_id", msg.obj);
                params2.put("mobileno", SharedPreferencesUtil.readPhoneNum(this));
                HttpUtil.post(this, "/openapi2/pay_rechargeorder_notifystate/", params2,
                        new BaseJsonHttpResponseHandler<Map<String, Object>>() {
                            @Override
                            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Map<String, Object> stringObjectMap) {
                                DialogLoading.getInstance().dimissLoading();
                                myToast(R.string.connect_failure);
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, String s, Map<String, Object> stringObjectMap) {
                                DialogLoading.getInstance().dimissLoading();
                                if (stringObjectMap != null) {
                                    if (stringObjectMap.get("resid").toString().equals("0")) {
                                        try {
                                            // The status is read from the raw body's data object
                                            // with a separate JSON parse; the converted map is
                                            // used only for resid and resmsg.
                                            JSONObject jsonObject=new JSONObject(s).optJSONObject("data");
                                            String id=jsonObject.optString("statusid");
                                            String name=jsonObject.optString("statusname");
                                            // A statusid of "6" shows the server's own statusname;
                                            // any other status shows a fixed message saying the
                                            // network is busy and the money will arrive within 30
                                            // minutes.
                                            if(id.equals("6")){
                                                checkContent(name);
                                            }else{
                                                checkContent("网络忙，30分钟内到账");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        myToast(String.valueOf(stringObjectMap.get("resmsg")));
                                    }
                                } else {
                                    myToast(R.string.connect_failure);
                                }
                            }

                            @Override
                            protected Map<String, Object> parseResponse(String s, boolean b) throws Throwable {
                                return converter.convertStringToMap(s);
                            }
                        });

                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.next_btn){
            // The amount is trimmed before any check, so surrounding spaces never fail validation.
            String money=String.valueOf(et_transport_beans_top_up.getText()).trim();
            if(StringUtil.<String>isBlank(money)){
                myToast("请填写金额");
                return;
            }
            // Checks run in order and stop at the first failure: blank, then format per
            // StringUtil.regex_Money, then the server range, then precision.
            if(!StringUtil.regex_Money(money)){
                myToast("输入的金额不合法");
                return;
            }
            // With limits 10 and 5000, an input of "5" stops here and "6000" stops at the next
            // check; each check is skipped while its limit is still 0.
            if(price>0&&Double.parseDouble(money)<price){
                myToast("充值金额不能小于"+price+"元");
                return;
            }
            if(maxPrice>0&&Double.parseDouble(money)>maxPrice){
                myToast("充值金额不能大于"+maxPrice+"元");
                return;
            }
            // A match here rejects the amount with a message saying amounts may only be given to
            // the tenth of a yuan.
            if(StringUtil.regexTopUpMoney(money)){
                myToast("金额精确到角");
                return;
            }
            // Only an amount that passed every check reaches submit, which sends the trimmed text
            // rather than the parsed double.
            submit(money);
        }
    }
}
