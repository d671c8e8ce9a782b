/*
 * Shows the user's margin balance and links to the two transfer screens and a help page. The
 * balance is requested in onResume, so it is fetched again whenever the screen returns to the
 * foreground, for example after a transfer screen closes. The reply comes back through the
 * EventBus subscriber whose tag is the request path plus this class's name, and refreshUI prints
 * it after a yuan sign.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 保证金资金
 */
public class MarginMoneyActivity extends BaseActivity implements View.OnClickListener {
    private Button account_to_margin_btn;
    private Button margin_to_account_btn;
    private TextView tv_margin_money;
    private TextView question_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_money);
        // Registration happens in onCreate, before the first onResume sends the request, so the
        // reply has a receiver; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        tv_margin_money = (TextView) findViewById(R.id.tv_margin_money);
        account_to_margin_btn = (Button)findViewById(R.id.account_to_margin_btn);
        margin_to_account_btn = (Button)findViewById(R.id.margin_to_account_btn);
        question_tv = (TextView)findViewById(R.id.question_tv);

        account_to_margin_btn.setOnClickListener(this);
        margin_to_account_btn.setOnClickListener(this);
        question_tv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void back(View v) {
        finish();
    }

    @Subscriber(tag = "/openapi2/pay_get_earnestmoney/MarginMoneyActivity")
    private void updateServerInfo(Map<String, Object> response) {
        // A missing earnest_money key is shown as "null" because of String.valueOf.
        String balance = String.valueOf(response.get("earnest_money"));
        refreshUI(balance);
    }

    public void initData() {
        RequestParams params = new RequestParams();
        // The class name is appended to the path to form the tag that updateServerInfo subscribes
        // to.
        HttpUtilNew.getInstance().pay(params, context, "/openapi2/pay_get_earnestmoney/", "MarginMoneyActivity");
    }

    private void refreshUI(String balance) {
        tv_margin_money.setText("￥" + balance);
    }

    @Override
    public void onClick(View v) {
        // All three clickable views share this listener, so dispatch is by view id.
        if(v.getId()==R.id.account_to_margin_btn){
            //跳转到余额付保证金页面
            Intent intent = new Intent(MarginMoneyActivity.this, AccountToMarginActivity.class);
            startActivity(intent);
        }else if(v.getId()==R.id.margin_to_account_btn){
            Intent intent = new Intent(MarginMoneyActivity.this,MarginToAccountActivity.class);
            startActivity(intent);
        }else if(v.getId()==R.id.question_tv){
            Intent intent = new Intent(MarginMoneyActivity.this,MyWebView.class);
            // MyWebView receives the page address under "URL" and, under "TITLE", the
            // always_question string as the page title.
            Bundle bundle=new Bundle();
            bundle.putString("URL", "http://www.cargo-portal.example/webApp/cjwt.html");
            bundle.putString("TITLE", getResources().getString(R.string.always_question));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
