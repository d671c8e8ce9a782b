/*
 * Shows the form for completing an electronic bill's goods details and sends the edited values to
 * the server. onCreate binds the views and listeners and then reads the intent extras. When extras
 * are present, it takes the bill id from them and requests the bill's current info, which
 * BillInfoCallback receives. The next button runs submitEdit, which checks the four required
 * fields in a fixed order and, only if all are filled, posts every field to the edit endpoint with
 * BillEditCallback. The reach date is picked through a DatePickerDialog whose choice goes to
 * DatePickerListener.
 */
package com.dorvevel.dwuliu.activity.add.goods;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.util.InputValidator;

import java.util.Calendar;

/**
 * 完善货物信息
 */

public class PerfectGoodsInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the launching intent's extras, which are null when the activity is started without
     * any; loadBillInfo reads it unguarded, so it is only called after a non-null check.
     */
    Bundle extras;
    /**
     * Stays empty when there are no extras, and is then sent as an empty electronic_bill_id by
     * submitEdit.
     */
    String electronicBillId = "";
    TextWatcher shippingChargeWatcher = new AmountTextWatcher(this);
    TextView pickupDateView, startAddrLabel, endAddrLabel, reachDateView;
    EditText startAddrInput, endAddrInput, goodsDescInput, shippingChargeInput,
            receiverNameInput, receiverPhoneInput;
    private Button nextButton;
    /**
     * Set in onCreate to the most recently created instance, and stays set after finish until
     * another instance replaces it.
     */
    public static Activity instance;

    /**
     * Must run after bindViews, since it dereferences the view fields that bindViews assigns.
     */
    private void bindListeners() {
        nextButton.setOnClickListener(this);
        reachDateView.setOnClickListener(this);
        shippingChargeInput.addTextChangedListener(shippingChargeWatcher);
    }

    private void bindViews() {
        // Some ids named textview_perfect_ are cast to EditText (02, 04, 06, 08, 09, 10), so each
        // cast must match the widget type declared in the layout.
        pickupDateView = (TextView) findViewById(R.id.textview_perfect_01);
        startAddrInput = (EditText) findViewById(R.id.textview_perfect_02);
        startAddrLabel = (TextView) findViewById(R.id.textview_perfect_03);
        endAddrInput = (EditText) findViewById(R.id.textview_perfect_04);
        endAddrLabel = (TextView) findViewById(R.id.textview_perfect_05);
        goodsDescInput = (EditText) findViewById(R.id.textview_perfect_06);
        reachDateView = (TextView) findViewById(R.id.textview_perfect_07);
        shippingChargeInput = (EditText) findViewById(R.id.textview_perfect_08);
        receiverNameInput = (EditText) findViewById(R.id.textview_perfect_09);
        receiverPhoneInput = (EditText) findViewById(R.id.textview_perfect_10);
        nextButton = (Button) findViewById(R.id.button_perfect_next);
    }

    /**
     * Opens the picker on today's date; Calendar.MONTH is zero-based, the same convention
     * DatePickerDialog expects, so it is passed unchanged.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, new DatePickerListener(this), cyear, cmonth, cday).show();
    }

    /**
     * Shows the loading dialog and sends billno and car_userid from the extras together with the
     * bill id; dismissing the dialog is left to the callback.
     */
    private void loadBillInfo() {
        DialogLoading.getInstance().showLoading(this);
        RequestParams params = new RequestParams();
        params.put("billno", extras.get("billno"));
        params.put("car_userid", extras.get("car_userid"));
        params.put("electronic_bill_id", electronicBillId);
        ApiClient.request(this, "/openapi2/get_electronicbill_info/", params, new
                BillInfoCallback(this));
    }

    /**
     * The checks run in order (name, phone, reach date, charge), and only the first empty one is
     * reported; for example, with a name but no phone the user sees the phone toast and no request
     * is sent. Start address, end address and goods description are not checked and may be sent
     * empty.
     */
    private void submitEdit() {
        if (InputValidator.isEmpty(receiverNameInput.getText().toString())) {
            showToast("请填写收货人姓名");
        } else if (InputValidator.isEmpty(receiverPhoneInput.getText().toString())) {
            showToast("请填写收货人电话");
        } else if (InputValidator.isEmpty(reachDateView.getText().toString())) {
            showToast("请选择协商的到达日期");
        } else if (InputValidator.isEmpty(shippingChargeInput.getText().toString())) {
            showToast("请填写实际运费");
        } else {
            DialogLoading.getInstance().showLoading(this);
            RequestParams params = new RequestParams();
            // Unlike loadBillInfo, this path guards against null extras, because the form can be
            // submitted when the activity was opened without them.
            params.put("billno", extras != null ? extras.get("billno") : null);
            params.put("car_userid", extras != null ? extras.get("car_userid") : null);
            params.put("electronic_bill_id", electronicBillId);
            params.put("start_detailaddr", startAddrInput.getText().toString());
            params.put("end_detailaddr", endAddrInput.getText().toString());
            params.put("goods_detaildesc", goodsDescInput.getText().toString());
            // Sends whatever text the date view shows, so the format is the one DatePickerListener
            // writes.
            params.put("reach_date", reachDateView.getText().toString());
            params.put("shipping_charge", shippingChargeInput.getText().toString());
            params.put("receiver_name", receiverNameInput.getText().toString());
            params.put("receiver_mobileno", receiverPhoneInput.getText().toString());
            ApiClient.request(this, "/openapi2/electronic_bill_edit/", params, new
                    BillEditCallback(this));
        }
    }

    /**
     * Public with a View parameter, the signature an android:onClick layout attribute requires.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            submitEdit();
        } else if (v == reachDateView) {
            showDatePicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfectgoodsinfo);
        // Assigned before the views are bound, so the static reference exists even if later steps
        // throw.
        instance = this;
        bindViews();
        bindListeners();
        extras = getIntent().getExtras();
        if (extras != null) {
            // When any extras are present, the electronic_bill_id key must be too, because
            // toString is called on its value.
            electronicBillId = extras.get("electronic_bill_id").toString();
            loadBillInfo();
        }
    }
}
