/*
 * Shows the recipient passed in the extras, loads the user's own balance, validates the transfer
 * amount and asks for a six-digit payment password before sending the transfer. Requests go
 * through HttpUtilNew.pay, and replies arrive at the @Subscriber methods whose tags repeat the
 * endpoint path plus the class name. The balance reply fills account_balance, which onClick
 * compares against, and the validated amount is kept in money so the password dialog's callback
 * can pass it to next. The transfer reply shows the server's message and closes the screen.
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
import com.dorvevel.dwuliu.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 运付通我的账户转账:确认转账
 */

public class TransferAccountsAffirmActivity extends BaseActivity implements View.OnClickListener {
    private RoundImageView imageviewAffirmHead;
    private TextView textviewAffirmName;
    private TextView textviewAffirmPhone;
    private Button buttonAffirm;
    private String to_userid;
    private String to_username;
    private String to_mobileno;
    private String to_faceurl;
    /**
     * Set by onClick before validation and read later by the password dialog, so the amount sent
     * is the one that was checked even if the field changes while the dialog is open.
     */
    private String money;
    /**
     * Starts empty, so the balance comparison in onClick is skipped until the balance reply
     * arrives and StringUtil.num accepts the value.
     */
    private String account_balance = "";

    private CustomDialog customDialog;
    private CustomDialog.InputDialogListener inputDialogListener;

    private EditText edittextAffirmMoney;
    private EditText edittextAffirmRemark;
    private Bundle bundle;
    public ImageLoader imageLoader = ImageLoader.getInstance();//建立一个实例
    private DisplayImageOptions options;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transferaccounts_affirm);
        EventBus.getDefault().register(this);
        //初始化图片显示
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.default_avatar) //URI为空时(这个Uri值没有或者为空时)
                .showImageOnFail(R.drawable.default_avatar)  //在加载失败之后
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // 获取上个界面传过来的转账用户信息
        bundle = getIntent().getExtras();
        // With no extras the recipient fields stay null; findViews runs after this block so it can
        // show whatever was read.
        if (bundle != null) {
            to_username = bundle.getString("to_username");
            to_mobileno = bundle.getString("to_mobileno");
            to_faceurl = bundle.getString("to_faceurl");
            to_userid = bundle.getString("to_userid");
        }
        findViews();
        getAccount();//获取我的账户余额
    }

    /**
     * 初始化界面的View
     */
    private void findViews() {

        imageviewAffirmHead = (RoundImageView) findViewById(R.id.imageview_affirm_head);
        textviewAffirmName = (TextView) findViewById(R.id.textview_affirm_name);
        textviewAffirmPhone = (TextView) findViewById(R.id.textview_affirm_phone);
        edittextAffirmMoney = (EditText) findViewById(R.id.edittext_affirm_money);
        edittextAffirmRemark = (EditText) findViewById(R.id.edittext_affirm_remark);
        buttonAffirm = (Button) findViewById(R.id.button_affirm);
        textviewAffirmName.setText(to_username);
        textviewAffirmPhone.setText(to_mobileno);
        // An empty or failing face URL falls back to the default avatar set in options.
        imageLoader.displayImage(to_faceurl, imageviewAffirmHead, options);
        buttonAffirm.setOnClickListener(this);
    }

    /**
     * 获取余额后:显示余额提示
     *
     * @param response
     */
    @Subscriber(tag = "/openapi2/pay_get_accountbalance/" + "TransferAccountsAffirmActivity")
    private void updateServerInfo(Map<String, Object> response) {
        // The balance is shown only as the amount field's hint, so it disappears once the user
        // starts typing.
        edittextAffirmMoney.setHint("您当前余额" + response.get("account_balance") + "元");
        // Kept as text and parsed only when a transfer amount is checked.
        account_balance = String.valueOf(response.get("account_balance"));
    }

    /**
     * 获取余额
     */
    private void getAccount() {
        RequestParams mparams = new RequestParams();
        // Empty request; the tag argument must match the subscriber tag on updateServerInfo.
        HttpUtilNew.getInstance().pay(mparams, context,
                "/openapi2/pay_get_accountbalance/", "TransferAccountsAffirmActivity");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == buttonAffirm) {
            money = String.valueOf(edittextAffirmMoney.getText()).trim();
            if (StringUtil.<String>isBlank(money)) {
                myToast("请填写金额");
                return;
            }
            if (!StringUtil.regex_Money(money)) {
                myToast("输入的金额不合法");
                return;
            }
            // No server limits apply to transfers, so any amount that parses to zero or below is
            // rejected here.
            if (Double.parseDouble(money) <= 0) {
                myToast("输入的金额不合法");
                return;
            }
            if (StringUtil.regexTopUpMoney(money)) {
                myToast("金额精确到角");
                return;
            }
            // With a balance of "100.5", an amount of "120" is refused here while "80" goes on to
            // the password dialog; if StringUtil.num rejects either string, the comparison is
            // skipped.
            if (StringUtil.num(account_balance) == true && StringUtil.num(money) == true) {//大于本身账户余额
                if (Double.parseDouble(money) > Double.parseDouble(account_balance)) {
                    myToast("输入金额不能大于您的余额");
                    return;
                }
            }
            passwordDailog();
        }
    }

    //    <--------------------------------密码一栏-------------------------------->
    private void passwordDailog() {
        // A new dialog and listener are built on every tap of the confirm button.
        customDialog = new CustomDialog(TransferAccountsAffirmActivity.this, R.style.mystyle, R.layout.customdialog);
        inputDialogListener = new CustomDialog.InputDialogListener() {

            @Override
            public void onOK(String result) {
                // Blank input and input shorter than six characters are refused with a toast; any
                // other input goes to next with the amount stored in money.
                if (StringUtil.isBlank(result)) {
                    myToast("请输入支付密码");
                } else if (result.length() < 6) {
                    myToast("密码长度必须是六位");
                } else {
                    next(money, result);
                }
            }
        };
        customDialog.setListener(inputDialogListener);
        customDialog.show();
    }


    /**
     * 更新转账人:成功返回此方法
     *
     * @param response
     */
    @Subscriber(tag = "/openapi2/pay_transfer_account/" + "TransferAccountsAffirmActivity")
    private void updateServerInfo2(Map<String, Object> response) {
        // The server's resmsg is shown just before the screen closes and is the only confirmation
        // the user gets.
        myToast(String.valueOf(response.get("resmsg")));
        // 输入完支付密码后的操作
        finish();
    }

    /**
     * 确认转账
     */
    private void next(String money, String Paypassword) {
        // Recipient fields come from the extras; the remark is read from its field at send time
        // and may be empty.
        RequestParams mparams = new RequestParams();
        mparams.put("to_userid", to_userid);//转账用户id
        mparams.put("to_username", to_username);//转账用户姓名
        mparams.put("to_mobileno", to_mobileno);//转账电话号码
        mparams.put("transfer_amount", money);//转账金额
        mparams.put("transfer_desc", edittextAffirmRemark.getText().toString());//转账备注
        mparams.put("paypassword", StringUtil.Md5(Paypassword));//支付密码MD5加密
        // The reply is routed to updateServerInfo2 through the matching tag.
        HttpUtilNew.getInstance().pay(mparams, context,
                "/openapi2/pay_transfer_account/", "TransferAccountsAffirmActivity");
    }
}
