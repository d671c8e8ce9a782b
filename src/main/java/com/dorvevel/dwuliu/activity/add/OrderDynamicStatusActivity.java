/*
 * Shows the progress of one waybill, whose number comes from the "billno" intent extra. Each
 * onResume requests bill_dynamic. The reply arrives through EventBus under a tag unique to this
 * screen, and initLocalData then fills the header fields, the bottom button and orderStatusList,
 * which the inner adapter reads directly. The bottom button chooses its action from its own label:
 * open the evaluation screen, show a toast, or ask to confirm receipt. Confirming posts
 * verify_bill, and its reply calls goodsFinish. Registering in onCreate and unregistering in
 * onDestroy limit when the subscriber methods can run.
 */
package com.dorvevel.dwuliu.activity.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.EvaluationActivity;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.view.NoScrollListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.dwuliu.utils.TimeUtils;
import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderDynamicStatusActivity extends BaseActivity {
    private TextView orderStatus, orderNumber, pubtimeTime, address, curtimeTime, endTimeTime, shippingTimeTime;
    private TimelineAdapter mAdapter;
    private Button sure;
    /**
     * Shared with TimelineAdapter, which reads it for both count and row text; each response with
     * non-empty data clears and refills it.
     */
    private ArrayList<String> orderStatusList = new ArrayList<String>();
    private Dialog dialog;
    /**
     * Sent as the billno parameter in both bill_dynamic and verify_bill requests, and shown in the
     * waybill number line.
     */
    private String billNO;
    private NoScrollListView lvList;
    private TextView completeTransactionTime;
    private TextView completeTransactionAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before onResume sends the first request, so the tagged reply has a receiver;
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_order_dynamic);
        billNO = getIntent().getStringExtra("billno");
        findViews();
    }

    private void findViews() {
        orderStatus = (TextView) findViewById(R.id.orderStatus);
        orderNumber = (TextView) findViewById(R.id.orderNumber);
        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button label acts as the screen's state: initLocalData and goodsFinish set
                // it to the evaluate or already-evaluated text, and any other label means receipt
                // is not yet confirmed.
                if (sure.getText().toString().equals("我要评价")) {
                    // 评价功能
                    Intent intent = new Intent(OrderDynamicStatusActivity.this,EvaluationActivity.class);
                    intent.putExtra("billno", billNO);
                    intent.putExtra("roles", "bill");
                    startActivity(intent);
                } else if (sure.getText().toString().equals("已评价")) {
                    ToastUtil.showMessage(getApplicationContext(), "无须再次评价");
                } else {
                    sureGoodsDialog();
                }
            }

        });
        pubtimeTime = (TextView) findViewById(R.id.pubtime_time);
        address = (TextView) findViewById(R.id.address);
        curtimeTime = (TextView) findViewById(R.id.curtime_time);
        endTimeTime = (TextView) findViewById(R.id.end_time_time);
        shippingTimeTime = (TextView) findViewById(R.id.shipping_time_time);
        lvList = (NoScrollListView) findViewById(R.id.noScrollListView);
        completeTransactionTime = (TextView) findViewById(R.id.complete_transaction_time);
        completeTransactionAddress = (TextView) findViewById(R.id.complete_transaction_address);
        sure = (Button) findViewById(R.id.sure);
    }

    /**
     * A new dialog is built on every call and kept in the field so both button listeners can
     * dismiss it.
     */
    protected void sureGoodsDialog() {
        dialog = new Dialog(OrderDynamicStatusActivity.this,
                R.style.MyDialogStyle);
        dialog.setContentView(R.layout.notify_dialog);

        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        tv_title.setText("您是否确认收货？");
        tv_title.setTextSize(16f);
        btn_cancel.setText("取消");
        btn_ok.setText("确认");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request; the screen changes later, when the tagged reply reaches
                // updateCompleteTheTransactionToServer.
                completeTheTransaction();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void completeTheTransaction() {
        completeTheTransactionToServer();
    }

    /**
     * The tag must equal the one passed in completeTheTransactionToServer; the response map's
     * contents are not read, any delivery is taken as success.
     */
    @Subscriber(tag = "/openapi2/verify_bill/OrderDynamicStatusActivity")
    private void updateCompleteTheTransactionToServer(Map<String, Object> response) {
        goodsFinish();
    }

    private void completeTheTransactionToServer() {
        RequestParams params = new RequestParams();
        params.put("billno", billNO);
        HttpUtilNew.getInstance().verify_bill(params, context, "/openapi2/verify_bill/OrderDynamicStatusActivity");
    }

    /**
     * The adapter is created only on the first resume, but data is refetched on every resume, so
     * returning from the evaluation screen refreshes the status.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            lvList.setAdapter(mAdapter);
        }
        getData();
    }

    /**
     * onResume每次进入重新获取运单动态
     * **/
    @Override
    protected void onResume() {
        super.onResume();
        initAdapter();
    }

    /**
     * Tag must match the one given to bill_dynamic in getData.
     */
    @Subscriber(tag = "/openapi2/bill_dynamic/OrderDynamicStatusActivity")
    private void updateGetData(Map<String, Object> response) {
        initLocalData(response);
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("billno", billNO);
        HttpUtilNew.getInstance().bill_dynamic(params, context, "/openapi2/bill_dynamic/OrderDynamicStatusActivity");
    }

    /**
     * Updates the screen locally after confirmation, stamping the device's current time instead of
     * waiting for a server verify_time.
     */
    private void goodsFinish() {
        findViewById(R.id.complete_transaction_View).setVisibility(View.VISIBLE);
        sure.setText("我要评价");
        sure.setBackgroundResource(R.drawable.quit_btn_selector);
        completeTransactionTime.setText(TimeUtils.getCurrentTime());
    }

    /**
     * Each key is read with toString, so the response must hold every key used here with a
     * non-null value.
     */
    private void initLocalData(Map<String, Object> response) {
        if (!StringUtil.isBlank(response.get("billstatus").toString())) {
            SpannableString tSS = new SpannableString("订单状态:" + response.get("billstatus").toString());
            // Offset 5 is the length of the status prefix, so only the status value is drawn in
            // red.
            tSS.setSpan(new ForegroundColorSpan(0xFFFF0000), 5, tSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            orderStatus.setText(tSS);
        }
        SpannableString tSS = new SpannableString("运单号:" + billNO);
        // Offset 4 skips the waybill prefix, so only the number itself is grey.
        tSS.setSpan(new ForegroundColorSpan(0xFF888888), 4, tSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderNumber.setText(tSS);
        if (!StringUtil.isBlank(response.get("pubtime").toString())) {
            pubtimeTime.setText(response.get("pubtime").toString());
        }
        if (!StringUtil.isBlank(response.get("startarea").toString())) {
            address.setText(response.get("startarea").toString());
        }
        if (!StringUtil.isBlank(response.get("curtime").toString())) {
            curtimeTime.setText(response.get("curtime").toString());
        }
        if (!StringUtil.isBlank(response.get("end_time").toString())) {
            endTimeTime.setText(response.get("end_time").toString());
        }
        // A blank shipping_time hides the whole shipping row rather than leaving an empty time.
        if (!StringUtil.isBlank(response.get("shipping_time").toString())) {
            shippingTimeTime.setText(response.get("shipping_time").toString());
        } else{
            findViewById(R.id.shipping_time_View).setVisibility(View.GONE);
        }
        // A non-blank verify_time means receipt was confirmed, so the button switches to evaluate;
        // otherwise the completion section is hidden.
        if (!StringUtil.isBlank(response.get("verify_time").toString())) {
            sure.setText("我要评价");
            sure.setBackgroundResource(R.drawable.quit_btn_selector);
        } else {
            findViewById(R.id.complete_transaction_View).setVisibility(View.GONE);
        }
        if (!StringUtil.isBlank(response.get("endarea").toString())) {
            completeTransactionAddress.setText(response.get("endarea").toString());
        }
        // Checked after verify_time so that "1" overwrites the evaluate label with the
        // already-evaluated one.
        if (!StringUtil.isBlank(response.get("is_assessment").toString()) && response.get("is_assessment").toString().equals("1")) {
            sure.setText("已评价");
            sure.setBackgroundResource(R.drawable.quit_btn_selector);
        }
        if (!StringUtil.isBlank(response.get("verify_time").toString())) {
            completeTransactionTime.setText(response.get("verify_time").toString());
        }

        // The data value is treated as a JSON-like array text and flattened by hand: ["picked
        // up","in transit"] loses brackets and quotes to become picked up,in transit and splits
        // into two entries. An entry that itself contains a comma becomes two rows.
        String orderStatus = response.get("data").toString();
        // Empty data returns early, leaving the previous list and adapter untouched.
        if (orderStatus == null || orderStatus.length() == 0) {
            return;
        }
        orderStatusList.clear();
        String[] slpitStr = orderStatus.replace("[", "").replace("]", "").replace("\"", "").split(",");

        for (int i = 0; i < slpitStr.length; i++) {
            orderStatusList.add(slpitStr[i]);
        }

        // mAdapter is normally set, since initAdapter creates it before getData sends the request.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes a View so it can be used as a click handler; it just closes the screen.
     */
    public void back(View view) {
        finish();
    }

    /**
     * 运单状态列表的Adapter
     */
    public class TimelineAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public TimelineAdapter(Context context) {

        }

        @Override
        public int getCount() {
            // Row count follows the outer list directly, so notifyDataSetChanged after a refill is
            // enough to redraw.
            return orderStatusList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Rows are recycled: a new view is inflated only when none is passed in, and the
            // holder is stored as the tag so the lookups are done once.
            if (convertView == null) {
                inflater = LayoutInflater.from(OrderDynamicStatusActivity.this);
                convertView = inflater.inflate(R.layout.item_order_status, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.my_title);
                viewHolder.lineViwe = convertView.findViewById(R.id.view_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String titleStr = orderStatusList.get(position);
            // 最后一项隐藏连接线

            if (position == orderStatusList.size() - 1) {
                viewHolder.lineViwe.setVisibility(View.GONE);
            } else {
                viewHolder.lineViwe.setVisibility(View.VISIBLE);
            }
            viewHolder.title.setText(titleStr);
            return convertView;
        }

    }

    /**
     * Caches the row's child views; getView fills only title and lineViwe.
     */
    static class ViewHolder {
        public TextView title;
        public TextView time;
        public View lineViwe;
        public TextView address;
        public ImageView img;
    }
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no tagged reply is delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
