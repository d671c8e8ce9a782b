/*
 * Shows the user's transport bean total and opens the screens for buying beans with the account
 * balance, turning beans back into account money, and a help page. initData fetches the total from
 * the server and is called from onResume, so the number is reloaded each time the user returns
 * from either conversion screen. A resid of "0" writes total_beans into the text view through
 * refreshUI; any other reply shows the server's message or a connection error.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * 货运豆
 */
public class TransportBeanActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_transport_bean;
    private Button buy_transport_bean_btn;
    private Button transport_bean_to_account_btn;
    private TextView question_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_bean);
        initView();
    }

    private void initView() {
        tv_transport_bean = (TextView) findViewById(R.id.tv_transport_bean);
        buy_transport_bean_btn = (Button) findViewById(R.id.buy_transport_bean_btn);
        transport_bean_to_account_btn = (Button) findViewById(R.id.transport_bean_to_account_btn);
        question_tv = (TextView) findViewById(R.id.question_tv);
        buy_transport_bean_btn.setOnClickListener(this);
        transport_bean_to_account_btn.setOnClickListener(this);
        question_tv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate keeps the total current after a purchase or
        // conversion finishes and this screen shows again.
        initData();
    }

    public void back(View view){
        finish();
    }

    public void initData() {
        // While offline nothing is requested, and the total already on screen stays as it is.
        if (bShowNetWorkOk()) {
            DialogLoading.getInstance().showLoading(this);
            RequestParams params = new RequestParams();
            HttpUtil.post(this,"/openapi2/pay_get_usertotalbeans/",params, new BaseJsonHttpResponseHandler<Map<String,Object>>() {
                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, String s, Map<String, Object> stringObjectMap) {
                    DialogLoading.getInstance().dimissLoading();
                   Toast.makeText(TransportBeanActivity.this.getApplicationContext(),R.string.connect_failure,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s, Map<String, Object> stringObjectMap) {
                    DialogLoading.getInstance().dimissLoading();
                    if(stringObjectMap!=null){
                        // resid is read through String.valueOf, so a missing key becomes the text
                        // "null" and takes the error branch.
                        if(String.valueOf(stringObjectMap.get("resid")).equals("0")){
                            // total_beans is shown exactly as received, with no number formatting.
                            refreshUI(String.valueOf(stringObjectMap.get("total_beans")));
                        }else{
                            myToast(String.valueOf(stringObjectMap.get("resmsg")));
                        }
                    }else{
                        myToast(R.string.connect_failure);
                    }
                }

                @Override
                protected Map<String, Object> parseResponse(String s, boolean b) throws Throwable {
                    // Same map conversion as the other screens, using the converter field.
                    return converter.convertStringToMap(s);
                }
            });
        }
    }

    private void refreshUI(String accountMoney){
        tv_transport_bean.setText(accountMoney);
    }


    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; each only opens another screen, and only the help
        // entry passes extras.
        if(v.getId()==R.id.buy_transport_bean_btn){
            Intent intent=new Intent(this,AccountToTransportBeanActivity.class);
            startActivity(intent);
        }else if(v.getId()==R.id.transport_bean_to_account_btn){
            Intent intent=new Intent(this,TransportBeanToAccountActivity.class);
            startActivity(intent);
        }else if(v.getId()==R.id.question_tv){
            Intent intent=new Intent(this, MyWebView.class);
            Bundle bundle2 =new Bundle();
            // MyWebView receives the page address under the key URL and the screen title under
            // TITLE.
            bundle2.putString("URL", "http://www.freight-app.example/webApp/cjwt.html");
            bundle2.putString("TITLE", getResources().getString(R.string.always_question));
            intent.putExtras(bundle2);
            startActivity(intent);
        }
    }
}
