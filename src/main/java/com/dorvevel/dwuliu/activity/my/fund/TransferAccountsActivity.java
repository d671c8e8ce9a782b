/*
 * Takes the recipient's phone number as the first step of a transfer and sends it to the server to
 * look that user up. The reply reaches updateServer, whose subscriber tag is the endpoint path
 * joined with the class name, the same two strings passed to HttpUtilNew.pay. updateServer
 * forwards the recipient's details to TransferAccountsAffirmActivity and closes this screen.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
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
 * 运付通我的账户转账:输入手机号
 */

public class TransferAccountsActivity extends BaseActivity implements View.OnClickListener {

    private Button buttonTransferAccountsSubmit;
    private EditText edittextTransferAccountsPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transferaccounts);
        // Registration happens before any request can be made, so the tagged reply has a
        // subscriber; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initViews();
        addListener();
    }

    /**
     * 初始化界面的View
     */
    private void initViews() {
        edittextTransferAccountsPhone = (EditText) findViewById(R.id.editview_transferaccounts_phonenumber);
        buttonTransferAccountsSubmit = (Button) findViewById(R.id.button_transferaccounts_submit);
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void addListener() {
        this.buttonTransferAccountsSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == buttonTransferAccountsSubmit) {
            submit();
        }
    }

    /**
     * 用户点击提交按钮后：验证输入的手机号，发送给服务器
     */
    private void submit() {
        // Only blank input is rejected here; whether the number belongs to a user is left to the
        // server lookup.
        if (StringUtil.isBlank(edittextTransferAccountsPhone.getText().toString())) {
            myToast("请填写对方手机号");
        } else {
            RequestParams mparams = new RequestParams();
            mparams.put("to_mobileno", edittextTransferAccountsPhone.getText().toString());
            // The last two arguments must match the @Subscriber tag on updateServer exactly, or
            // the reply never reaches it.
            HttpUtilNew.getInstance().pay(mparams, context,
                    "/openapi2/pay_get_transferusermsg/", "TransferAccountsActivity");
        }
    }

    /**
     * 更新转账人:获取转账人信息
     *
     * @param response
     */
    @Subscriber(tag = "/openapi2/pay_get_transferusermsg/" + "TransferAccountsActivity")
    private void updateServer(Map<String, Object> response) {
        // Each recipient field is stored under the same key that the confirm screen reads back
        // from its extras.
        Intent intent = new Intent(this, TransferAccountsAffirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("to_userid", String.valueOf(response.get("to_userid")));
        bundle.putString("to_username", String.valueOf(response.get("to_username")));
        bundle.putString("to_mobileno", String.valueOf(response.get("to_mobileno")));
        bundle.putString("to_faceurl", String.valueOf(response.get("to_faceurl")));
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here means that going back from the confirm screen skips this input step.
        finish();
    }

}
