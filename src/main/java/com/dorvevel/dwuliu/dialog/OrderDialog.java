/*
 * Displays one order taken from a key-value map and collects a bid price. The constructor inflates
 * order_dialog, wires the close icon to dismiss, and fills the text views through setText when a
 * map is given. The caller attaches a listener to the confirm button and reads the price with
 * getPriceText, and dismissing after a bid is left to that listener.
 */
package com.dorvevel.dwuliu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.utils.StringUtil;

import java.util.Map;

public class OrderDialog {
	private Context context;
	private Dialog dialog;
	private Button btn_order_ok;
	private TextView order_id_tv, start_tv, end_tv, goods_detail_tv,
			car_want_tv, remark_tv;
	private EditText price_et;
	/**
	 * Holds order fields keyed by names such as billno, beginunit and totaltone, and each value is
	 * rendered with String.valueOf.
	 */
	private Map<String, Object> map;
	private ImageView iv_close;

	/** 普通对话框 */
	public OrderDialog(Context context, Map<String, Object> map) {
		this.context = context;
		this.map = map;
		dialog = new Dialog(this.context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.order_dialog); // 填充dialog要显示的View
		order_id_tv = (TextView) dialog.findViewById(R.id.order_id_tv);
		start_tv = (TextView) dialog.findViewById(R.id.start_tv);
		end_tv = (TextView) dialog.findViewById(R.id.end_tv);
		goods_detail_tv = (TextView) dialog.findViewById(R.id.goods_detail_tv);
		car_want_tv = (TextView) dialog.findViewById(R.id.car_want_tv);
		remark_tv = (TextView) dialog.findViewById(R.id.remark_tv);
		price_et = (EditText) dialog.findViewById(R.id.price_et);
		btn_order_ok = (Button) dialog.findViewById(R.id.btn_order_ok);
		iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// Without a map the views keep their layout defaults.
		if (map != null) {
			setText();
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		btn_order_ok.setOnClickListener(listener);
	}

	/**
	 * Builds each line by joining strings. The route lines join unit, city and county, and the
	 * goods line starts with goodstype, then adds weight and volume parts only when each passes
	 * StringUtil.num and parses to a nonzero number.
	 */
	public void setText() {
		order_id_tv.setText(context.getResources().getString(R.string.order_id)
				+ String.valueOf(map.get("billno")));
		start_tv.setText(String.valueOf(String.valueOf(map.get("beginunit")))
				+ String.valueOf(map.get("begincity"))
				+ String.valueOf(map.get("begincounty")));
		end_tv.setText(String.valueOf(String.valueOf(map.get("endunit")))
				+ String.valueOf(map.get("endcity"))
				+ String.valueOf(map.get("endcounty")));
		String goodDetail = "货物详情：" + map.get("goodstype");
		// For example, totaltone "12.5" with volume "0" appends " 12.5" followed by the weight
		// value and skips the volume part.
		if (StringUtil.num(String.valueOf(map.get("totaltone")))
				&& Double.parseDouble(String.valueOf(map.get("totaltone"))) != 0.0) {
			goodDetail += " " + String.valueOf(map.get("totaltone"))
					+ String.valueOf(map.get("weight"));
		}

		if (StringUtil.num(String.valueOf(map.get("volume")))
				&& Double.parseDouble(String.valueOf(map.get("volume"))) != 0.0) {
			goodDetail += " " + String.valueOf(map.get("volume")) + "立方";
		}
		goods_detail_tv.setText(goodDetail);
		// These are exact string comparisons, so carlength must print as "0.0" or caramount as "0"
		// to hide the line. The text below is set either way.
		if ("0.0".equals(String.valueOf(map.get("carlength")))
				|| "0".equals(String.valueOf(map.get("caramount")))) {
			car_want_tv.setVisibility(View.GONE);
		} else {
			car_want_tv.setVisibility(View.VISIBLE);
		}
		car_want_tv.setText(context.getResources().getString(R.string.cars_want)
				+ String.valueOf(map.get("carlength"))
				+ String.valueOf(map.get("lenghtunit")) + " "
				+ String.valueOf(map.get("cartype")) + " "
				+ String.valueOf(map.get("caramount")) + " " + "辆");
		// The remark line is shown and filled only when StringUtil.isBlank rejects the value.
		if (StringUtil.isBlank(String.valueOf(map.get("remark")))) {
			remark_tv.setVisibility(View.GONE);
		} else {
			remark_tv.setVisibility(View.VISIBLE);
			remark_tv.setText(context.getResources().getString(
					R.string.remark_info)
					+ String.valueOf(map.get("remark")));
		}
	}

	/**
	 * 获取竞价的价格
	 */
	public String getPriceText() {
		// Returns the raw input without trimming, and any conversion or validation of the price is
		// left to the caller.
		return String.valueOf(price_et.getText());
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
