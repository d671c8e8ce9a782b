/*
 * Offers two payment-password actions. Changing the password opens CheckOldPasswordActivity;
 * resetting it asks for confirmation in a dialog and then posts a reset request. Unlike the
 * EventBus-based fund screens, the reset uses HttpUtil with its own response handler, so the
 * result is handled inline. The confirmation dialog's buttons share the activity's click listener,
 * and the dialog is kept in a field so onClick can dismiss it.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

public class PasswordManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by notifyResetPsw. The btn_ok and btn_cancel clicks that dismiss it come from views
     * inside this dialog, so it exists by then.
     */
    private Dialog dialog;
    private LinearLayout modify_pay_psw_ll,forget_pay_psw_ll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_manage);
        initView();
    }

    private void initView() {
        modify_pay_psw_ll = (LinearLayout)findViewById(R.id.modify_pay_psw_ll);
        forget_pay_psw_ll = (LinearLayout)findViewById(R.id.forget_pay_psw_ll);

        modify_pay_psw_ll.setOnClickListener(this);
        forget_pay_psw_ll.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void back(View v) {
        finish();
    }

    //重置支付密码提醒框
    private void notifyResetPsw() {
        // A new dialog is built on every tap of the forget row, replacing the previous reference.
        dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.notify_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        tv_title.setText("确定要重置支付密码吗？");
        btn_cancel.setText("取消");
        btn_ok.setText("确定");

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        dialog.show();
    }

    private void resetPsw() {
        // When bShowNetWorkOk returns false, nothing is sent and no loading dialog is shown.
        if(bShowNetWorkOk()){
            DialogLoading.getInstance().showLoading(PasswordManageActivity.this);
            RequestParams httpclientParams = new RequestParams();

            // The reset request is posted with an empty parameter set.
            HttpUtil.post(this, "/openapi2/pay_forgetpaypassword/",
                    httpclientParams,
                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                              Map<String, Object> errorResponse) {
                            // Both callbacks dismiss the loading dialog before reporting the
                            // outcome.
                            DialogLoading.getInstance().dimissLoading();
                            Toast.makeText(getApplicationContext(), R.string.connect_failure,
                                    Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                              Map<String, Object> response) {
                            DialogLoading.getInstance().dimissLoading();
                            if (response != null) {
                                // resid "0" and any other value both show resmsg, so the user sees
                                // the server's message either way; only a null response gets the
                                // connect_failure text.
                                if(String.valueOf(response.get("resid")).equals("0")){
                                    myToast(String.valueOf(response.get("resmsg")));
                                }else{
                                    myToast(String.valueOf(response.get("resmsg")));
                                }
                            }else{
                                myToast(R.string.connect_failure);
                            }
                        }

                        @Override
                        protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            // parseResponse turns the raw JSON body into the Map handed to
                            // onSuccess or onFailure, using converter; isFailure tells which of
                            // the two it is parsing.
                            return converter.convertStringToMap(rawJsonData);
                        }
                    });
        }

    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.modify_pay_psw_ll){
            Intent intent = new Intent(PasswordManageActivity.this,CheckOldPasswordActivity.class);
            startActivity(intent);

        }else if(v.getId()==R.id.forget_pay_psw_ll){
            notifyResetPsw();
        }else if(v.getId()==R.id.btn_ok){
            // The confirmation dialog is dismissed before the reset request starts.
            dialog.dismiss();
            resetPsw();
        }else if(v.getId()==R.id.btn_cancel){
            dialog.dismiss();
        }
    }
}
