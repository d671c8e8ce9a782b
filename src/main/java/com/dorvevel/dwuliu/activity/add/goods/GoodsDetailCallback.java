package com.dorvevel.dwuliu.activity.add.goods;

import android.view.View;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.util.InputValidator;

import java.util.List;
import java.util.Map;

import org.dwuliu.utils.ToastUtil;

/**
 * 货主的货源详情（getgoodsdetail）的应答：填好详情各栏、接单车主列表、电子运单按钮和评价栏，
 * 整个应答留在 rebook（重新发布时交给发货页）和 pendingInfo（车主列表按它判断每行能做什么）。
 * resid 2（货源已被取消）时提示并关闭页面，其它失败只提示。
 */
class GoodsDetailCallback implements ApiClient.Callback {

	private final GoodsDetaillActivity activity;

	GoodsDetailCallback(GoodsDetaillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		DialogLoading.getInstance().dimissLoading();
		String status = response.getStatus();
		if ("2".equals(status)) {
			ToastUtil.showMessage(activity, response.getMessage());
			activity.finish();
			return;
		}
		if (!"0".equals(status)) {
			ToastUtil.showMessage(activity, response.getMessage());
			return;
		}
		Map<String, Object> data = response.getData();
		activity.pendingInfo = data;
		activity.rebook = response.getJson();
		activity.orderTimeText.setText(text(data, "pubtime"));
		activity.startingText.setText(text(data, "beginunit") + "." + text(data, "begincity") + "."
				+ text(data, "begincounty"));
		activity.endingText.setText(text(data, "endunit") + "." + text(data, "endcity") + "."
				+ text(data, "endcounty"));
		String goodsDetail = "货物详情：" + text(data, "goodstype");
		if (nonZero(data, "totaltone")) {
			goodsDetail += " " + text(data, "totaltone") + text(data, "weight");
		}
		if (nonZero(data, "volume")) {
			goodsDetail += " " + text(data, "volume") + "立方";
		}
		activity.goodsDetailText.setText(goodsDetail);
		String caramount = text(data, "caramount");
		if (InputValidator.isEmpty(caramount) || "0".equals(caramount)) {
			activity.carsWantText.setText("车辆需求：无");
		} else {
			activity.carsWantText.setText("车辆需求：" + text(data, "carlength") + text(data, "lenghtunit") + " "
					+ text(data, "cartype") + " " + caramount + " 辆");
		}
		// 0 为未填价格，-1 为价格面议
		if (nonZero(data, "carriage")) {
			activity.carriageText.setVisibility(View.VISIBLE);
			if (Double.parseDouble(text(data, "carriage")) == -1) {
				activity.carriageText.setText("意向价格：价格面议");
			} else {
				activity.carriageText.setText("意向价格：" + text(data, "carriage") + text(data, "carriageunit"));
			}
		} else {
			activity.carriageText.setVisibility(View.GONE);
		}
		show(activity.remarkText, "备注信息：", text(data, "remark"));
		show(activity.phoneText, "收货电话:   ", text(data, "endmobile"));
		show(activity.goodsAddressText, "请箱地址：", text(data, "put_addr"));
		show(activity.getGoodsAddressText, "提货地址：", text(data, "get_addr"));
		activity.transportCourseText.setText("里程数:  约" + text(data, "transport_course") + "公里");
		activity.zanText.setText("点赞(" + text(data, "praise_times") + ")");
		activity.commentText.setText("评论(" + text(data, "comment_times") + ")");
		activity.zanImage.setImageResource("1".equals(text(data, "praise_type")) ? R.drawable.tsaned_img
				: R.drawable.tsan_img);

		// 成交后不能再重新发布或取消
		boolean dealt = "已成交".equals(text(data, "billstatus"));
		activity.orderOperationLayout.setVisibility(dealt ? View.GONE : View.VISIBLE);
		// 开始运输后才有订单动态
		activity.orderPeopleButton.setVisibility(InputValidator.isEmpty(text(data, "shipping_time")) ? View.INVISIBLE
				: View.VISIBLE);
		activity.electronicBillId = text(data, "electronic_bill_id");
		activity.waybillButton.setVisibility(InputValidator.isEmpty(activity.electronicBillId) ? View.GONE
				: View.VISIBLE);

		// 确认收货后可评价车主；评过的显示评价内容且不能再评
		if (InputValidator.isEmpty(text(data, "verify_time"))) {
			activity.evaluationLayout.setVisibility(View.GONE);
		} else {
			activity.evaluationLayout.setVisibility(View.VISIBLE);
			if ("1".equals(text(data, "assessment_bill_to_car"))) {
				if ("1".equals(text(data, "assessment_result"))) {
					activity.goodEvaluationRadio.setChecked(true);
				} else {
					activity.badEvaluationRadio.setChecked(true);
				}
				activity.evaluationEdit.setText(text(data, "assessment_content"));
				activity.disableEvaluation();
			}
		}

		activity.dataList.clear();
		Object persons = data.get("car_persons");
		if (persons instanceof List) {
			for (Object person : (List<?>) persons) {
				activity.dataList.add((Map<String, Object>) person);
			}
		}
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
		}
	}

	private static void show(android.widget.TextView view, String label, String value) {
		if (InputValidator.isEmpty(value)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(label + value);
		}
	}

	/** 字段的文字，缺少时为空串 */
	static String text(Map<String, Object> data, String key) {
		Object v = data == null ? null : data.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static boolean nonZero(Map<String, Object> data, String key) {
		String v = text(data, key);
		return InputValidator.isNumber(v) && Double.parseDouble(v) != 0;
	}
}
