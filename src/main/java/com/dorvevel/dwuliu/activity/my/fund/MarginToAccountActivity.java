/*
 * Moves money from the margin balance back to the account balance, reusing the account-to-margin
 * layout with its title, label and hint replaced. On creation it fetches the margin balance, which
 * the subscriber stores in earnest_money and shows in red. The next button validates the amount
 * against that balance and opens a payment-password dialog. Confirming a password of at least six
 * characters sends the amount and the password's MD5 digest, and the reply on the transfer tag
 * closes the screen.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.password.CustomDialog;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 保证金划转到余额
 */
public class MarginToAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView account_tv;
    private EditText et_top_up;
    private Button next_btn;
    /**
     * money holds the last validated amount and is read later by the dialog callback;
     * earnest_money is the fetched balance and stays empty until the reply arrives.
     */
    private String money,earnest_money = "";
    private CustomDialog.InputDialogListener inputDialogListener;
    private CustomDialog customDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared, so its title, label and hint are overwritten below.
        setContentView(R.layout.activity_account_to_margin);
        EventBus.getDefault().register(this);
        account_tv = (TextView)findViewById(R.id.account_tv);
        et_top_up = (EditText)findViewById(R.id.et_top_up);
        et_top_up.setHint("请填写收钱金额");
        next_btn = (Button)findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);

        TextView title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.margin_to_account));

        TextView account_type_tv = (TextView)findViewById(R.id.account_type_tv);
        account_type_tv.setText(getResources().getString(R.string.margin_money));
        getAccount();
    }

    @Subscriber(tag = "/openapi2/pay_get_earnestmoney/MarginToAccountActivity")
    private void updateServerInfo(Map<String, Object> response) {
        String balance = String.valueOf(response.get("earnest_money"));
        earnest_money = String.valueOf(response.get("earnest_money"));
        // The next line replaces this text with the balance as formatted in red by
        // StringUtil.formatTextRedColor.
        account_tv.setText(balance+"元");
        account_tv.setText(StringUtil.formatTextRedColor(context, balance, account_tv));
    }

    private void getAccount(){
        RequestParams params = new RequestParams();
        HttpUtilNew.getInstance().pay(params, context, "/openapi2/pay_get_earnestmoney/", "MarginToAccountActivity");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.next_btn){
            // Checks run in order: blank, format by regex_Money, positive value, precision by
            // regexTopUpMoney (a true result is reported as too precise), then the balance limit.
            money = String.valueOf(et_top_up.getText()).trim();
            if(StringUtil.isBlank(money)){
                myToast("请填写金额");
            }else{
                if (!StringUtil.regex_Money(money)) {
                    myToast("输入的金额不合法");
                } else {
                    // Zero amounts such as "0.0" are rejected here.
                    if (Double.parseDouble(money) <= 0) {
                        myToast("输入的金额不合法");
                    } else {
                        if (StringUtil.regexTopUpMoney(money)) {
                            myToast("金额精确到角");
                        } else {
                            // The balance limit applies only when both strings pass
                            // StringUtil.num. While earnest_money is still empty because the reply
                            // has not arrived, this check is skipped and the dialog opens.
                            if(StringUtil.num(earnest_money)&&StringUtil.num(money)
                                    &&Double.parseDouble(money)>Double.parseDouble(earnest_money)){
                                myToast("输入金额不能大于您的保证金余额");
                            }else{
                                passwordDailog();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * A new dialog and listener are built on every tap. The listener reads the field money, so it
     * sends the amount that passed validation last.
     */
    private void passwordDailog(){
        customDialog = new CustomDialog(this, R.style.mystyle, R.layout.customdialog);
        inputDialogListener = new CustomDialog.InputDialogListener() {

            @Override
            public void onOK(String inputString) {
                if (StringUtil.isBlank(inputString)) {
                    myToast("请输入支付密码");
                } else {
                    // Only a minimum of six characters is checked; longer input is accepted.
                    if (inputString.length() < 6) {
                        myToast("密码长度必须是六位");
                    } else {
                        next(money, inputString);
                    }
                }
            }
        };
        customDialog.setListener(inputDialogListener);
        customDialog.show();
    }

    @Subscriber(tag = "/openapi2/pay_fromearnestmoney_toaccountbalance/MarginToAccountActivity")
    private void updateServerInfo2(Map<String, Object> response) {
        // Any reply on this tag closes the screen. MarginMoneyActivity, which opens this screen,
        // fetches the balance again in its onResume.
        finish();
    }

    private void next(String money,String inputString) {

        RequestParams params = new RequestParams();
        params.put("recharge_amounts", money);
        // The typed password itself is not put in the request; its StringUtil.Md5 digest is.
        params.put("paypassword", StringUtil.Md5(inputString));
        HttpUtilNew.getInstance().pay(params, context, "/openapi2/pay_fromearnestmoney_toaccountbalance/", "MarginToAccountActivity");
    }
}
