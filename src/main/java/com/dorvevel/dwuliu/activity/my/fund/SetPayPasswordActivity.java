/*
 * Sets the payment password. The user types it twice, and the button checks that both entries are
 * non-blank, at least six characters after trimming, and equal, then sends the MD5 digest of the
 * first entry. The reply arrives through the EventBus subscriber tagged with the request path plus
 * this class's name, which shows resmsg and closes the screen. Registration in onCreate and
 * removal in onDestroy bound that subscription.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 设置支付密码
 */
public class SetPayPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText top_up_psw_et1 ,top_up_psw_et2;
    private Button submmit_psw_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_password);
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * 初始化View 及 设置事件
     */
    private void initView() {
        top_up_psw_et1 = (EditText)findViewById(R.id.top_up_psw_et1);
        top_up_psw_et2 = (EditText)findViewById(R.id.top_up_psw_et2);
        submmit_psw_btn = (Button)findViewById(R.id.submmit_psw_btn);
        submmit_psw_btn.setOnClickListener(this);

    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.submmit_psw_btn){
            // Both entries are trimmed, so leading or trailing spaces neither count towards the
            // six characters nor become part of the digest.
            String top_up_psw1 = String.valueOf(top_up_psw_et1.getText()).trim();
            String top_up_psw2 = String.valueOf(top_up_psw_et2.getText()).trim();
            if(StringUtil.isBlank(top_up_psw1)){
                myToast("请输入支付密码");
            }else{
                // Each entry is checked for blankness and length before the two are compared, so a
                // short first entry is reported even when the second is empty.
                if(top_up_psw1.length()<6){
                    myToast("请输入6位支付密码");
                }else{
                    if(StringUtil.isBlank(top_up_psw2)){
                        myToast("请再次输入支付密码");
                    }else{
                        if(top_up_psw2.length()<6){
                            myToast("请输入6位支付密码");
                        }else{
                            if(!top_up_psw1.equals(top_up_psw2)){
                                myToast("两次输入的支付密码不一致");
                            }else{
                                submmit(top_up_psw1);
                            }
                        }
                    }
                }
            }
            

        }
    }


    @Subscriber(tag = "/openapi2/pay_setpaypassword/SetPayPasswordActivity")
    private void updateServerInfo(Map<String, Object> response) {
        myToast(String.valueOf(response.get("resmsg")));
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void submmit(String top_up_psw1){
        RequestParams params = new RequestParams();
        // Only the StringUtil.Md5 digest of the password is put in the request, not the typed
        // text.
        params.put("paypassword", StringUtil.Md5(top_up_psw1));
        HttpUtilNew.getInstance().pay(params, context, "/openapi2/pay_setpaypassword/", "SetPayPasswordActivity");
    }
}
