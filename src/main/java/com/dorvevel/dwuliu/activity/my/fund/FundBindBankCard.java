/*
 * Shows and submits the user's bank-card binding. On creation it registers with EventBus and asks
 * the server for the current account. The reply arrives at the subscriber whose tag is the fetch
 * path plus this class's name. That reply fills the name, card number and issuing bank, stores the
 * bank code and the bind flag, and locks the fields when the flag is "1". The submit button sends
 * the bind request only once a flag has arrived and it is not "1"; the reply's message is toasted
 * and the screen closes. A text watcher groups the card number into blocks of four as it is typed.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.spinner.DropDownSpinner;
import com.dorvevel.dwuliu.widget.spinner.RankTabsAdapter;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 绑定银行卡
 */
public class FundBindBankCard extends BaseActivity implements View.OnClickListener {

    private EditText         edittextBindbankName, edittextBindbankBankcardNumber;
    private DropDownSpinner  edittextBindbankGeteid;
    private Button           buttonBindbankSubmit;
    private RankTabsAdapter  bankNameAdapter;
    /**
     * Bind flag from the server reply. It stays empty until the fetch answers, which onClick
     * treats as a failed load; "1" means already bound.
     */
    private String           is_bind    = "";
    /**
     * Bank code sent with the bind request. It is set first from the server reply and replaced
     * when the user picks an entry in the bank list.
     */
    private String           recv_gate_id    = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fund_bindbankcard);
        // Registration comes before getData so the reply to the account fetch, posted as an
        // EventBus event, already has a subscriber; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();
        addListener();
        getData();
    }

    private void initViews() {
        this.edittextBindbankName = (EditText) this.findViewById(R.id.edittext_bindbank_name);
        this.edittextBindbankBankcardNumber = (EditText) this.findViewById(R.id.edittext_bindbank_bankcard_number);
        this.edittextBindbankGeteid = (DropDownSpinner) this.findViewById(R.id.edittext_bindbank_geteid);
        this.buttonBindbankSubmit = (Button) this.findViewById(R.id.button_bindbank_submit);
        edittextBindbankGeteid.setDropDownBackgroundResource(R.drawable.spinner_tab_dropdown_bg);
        bankNameAdapter = new RankTabsAdapter(this, 0, this.getResources().getStringArray(R.array.private_bank_name));
        edittextBindbankGeteid.setAdapter(bankNameAdapter);
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void addListener() {
        this.buttonBindbankSubmit.setOnClickListener(this);
        edittextBindbankBankcardNumber.addTextChangedListener(autoAddSpaceTextWatcher);
        edittextBindbankGeteid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the list position is turned into the code; the bank name sent at submit
                // time is read back from the spinner's text.
                recv_gate_id = StringUtil.getBankCode(position);
            }
        });
    }

    public void onClick(View v) {
        if (v == buttonBindbankSubmit) {
            // is_bind is blank until updateServerInfo has run, so a tap before the fetch reply
            // arrives only shows a retry message.
            if(StringUtil.isBlank(is_bind)){
                myToast("获取数据失败请重试！");
            }else{
                if("1".equals(is_bind)){
                    myToast("您已绑定账号，不可修改");
                }else{
                    submit();
                }
            }

        }
    }

    private void getData() {
        RequestParams params = new RequestParams();
        // The tag "FundBindBankCard" is appended to the path to form the EventBus tag that
        // updateServerInfo listens on.
        HttpUtilNew.getInstance().pay(params, context, "/openapi2/pay_getbankaccount/", "FundBindBankCard");
    }

    @Subscriber(tag = "/openapi2/pay_getbankaccount/FundBindBankCard")
    private void updateServerInfo(Map<String, Object> response) {
        // String.valueOf turns a missing key into the text "null", and that text is then shown in
        // the field.
        edittextBindbankName.setText(String.valueOf(response.get("user_name")));
        edittextBindbankName.setSelection(edittextBindbankName.getText().toString().length());
        // A server value is set in one go, so the watcher sees count equal to its whole length and
        // adds no spaces unless it is one character long.
        edittextBindbankBankcardNumber.setText(String.valueOf(response.get("bankaccount")));

        edittextBindbankGeteid.setText(String.valueOf(response.get("recv_gate_name")));
        recv_gate_id  = String.valueOf(response.get("recv_gate_id"));

        is_bind = String.valueOf(response.get("is_bind"));
        // When already bound, the three inputs are disabled; the submit button stays enabled, but
        // onClick refuses the tap.
        if("1".equals(is_bind)){
            edittextBindbankName.setEnabled(false);
            edittextBindbankBankcardNumber.setEnabled(false);
            edittextBindbankGeteid.setEnabled(false);
        }


    }

    private void submit() {
        // Checks run in order of name, card number, then bank, and only the first empty field is
        // reported.
        if (StringUtil.isBlank(edittextBindbankName.getText().toString())) {
            myToast("请填写姓名");
        } else if (StringUtil.isBlank(edittextBindbankBankcardNumber.getText().toString())) {
            myToast("请输入银行卡卡号");
        } else if (StringUtil.isBlank(edittextBindbankGeteid.getText().toString())) {
            myToast("请选择发卡行");
        } else {
            DialogLoading.getInstance().showLoading(this);
            RequestParams params = new RequestParams();
            params.put("user_name", edittextBindbankName.getText().toString());
            params.put("recv_gate_id", recv_gate_id);
            params.put("recv_gate_name", edittextBindbankGeteid.getText().toString());
            // The spaces added by autoAddSpaceTextWatcher are stripped so the number is sent
            // without grouping.
            params.put("recv_account", edittextBindbankBankcardNumber.getText().toString().replace(" ", ""));
            HttpUtilNew.getInstance().pay(params, context, "/openapi2/pay_bindbankaccount/", "FundBindBankCard");
        }
    }

    /**
     * Groups the card number as four characters plus a space. When one character is typed and the
     * new length plus one is a multiple of 5, a space is appended. Example: typing the 4th digit
     * gives length 4, 4+1=5, so the text becomes "1234 " with the cursor at 5.
     */
    TextWatcher autoAddSpaceTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters just inserted. Only a single keystroke triggers
            // grouping; pasted text or longer setText input is left as is.
            if (count == 1) {// 输入状态，用于自动加空格
                if ((s.length() + 1) % 5 == 0) {
                    // setText re-enters this watcher with count equal to the new length, at least
                    // 5 here, so neither branch runs again.
                    setText(s + " ");
                    setSelection(s.length() + 1);
                }
            } else if (count == 0) {// 删除状态，用于去掉自动加的空格
                // count 0 means characters were removed. If the remaining length is a multiple of
                // 5, the text ends in a grouping space, so that space is dropped too. Example:
                // backspacing "1234 5" leaves "1234 " (length 5), which becomes "1234".
                if (s.length() > 0 && (s.length() % 5 == 0)) {// 5,10,15这些位置
                    // 删除逻辑
                    setText(s.subSequence(0, s.length() - 1));
                    setSelection(s.length() - 1);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        private void setText(CharSequence text) {
            edittextBindbankBankcardNumber.setText(text);
        }

        private void setSelection(int index) {
            edittextBindbankBankcardNumber.setSelection(index);
        }
    };

    @Subscriber(tag = "/openapi2/pay_bindbankaccount/FundBindBankCard")
    private void updateServer(Map<String, Object> response) {
        // Shows the server's resmsg and closes the screen.
        myToast(String.valueOf(response.get("resmsg")));
        finish();
    }
}
