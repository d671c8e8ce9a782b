package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

import org.dwuliu.utils.TimeUtils;

/**
 * 货源列表（查询货源、附近货源等）：一行一条货源，显示发货人、起止地、货物、车辆需求和点赞/评论数；
 * 类型 7（附近货源）时另显示与我的距离。点一行或“接单”按钮时向 handler 发 MSG_OPEN_DETAIL（obj 为货单号），
 * 由页面打开货源详情。
 */
public class GoodsListAdapter extends BaseAdapter {

	/** 打开货源详情，obj 为货单号 billno */
	public static final int MSG_OPEN_DETAIL = 1;

	private ArrayList<Map<String, Object>> list;
	private Context context;
	private Handler handler;
	/** 列表的货源类型（7 附近货源，8 查询货源 ...） */
	private int type;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public GoodsListAdapter(ArrayList<Map<String, Object>> list, Context context, Handler handler, int type) {
		this.list = list;
		this.context = context;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_neargoodslist, parent, false);
		}
		final Map<String, Object> map = list.get(position);
		TextView distance = (TextView) convertView.findViewById(R.id.tv_mygoods_ordernumb);
		if (type == 7) {
			distance.setVisibility(View.VISIBLE);
			distance.setText(StringUtil.distanceJudgment(text(map, "distance")));
		} else {
			distance.setVisibility(View.GONE);
		}
		setText(convertView, R.id.tv_mygoods_starting, text(map, "beginunit") + "." + text(map, "begincity") + "."
				+ text(map, "begincounty"));
		setText(convertView, R.id.tv_mygoods_ending, text(map, "endunit") + "." + text(map, "endcity") + "."
				+ text(map, "endcounty"));

		String goods = "货物详情：" + text(map, "goodstype");
		if (StringUtil.num(text(map, "totaltone")) && Double.parseDouble(text(map, "totaltone")) != 0) {
			goods += " " + text(map, "totaltone") + text(map, "weight");
		}
		if (StringUtil.num(text(map, "volume")) && Double.parseDouble(text(map, "volume")) != 0) {
			goods += " " + text(map, "volume") + "立方";
		}
		setText(convertView, R.id.tv_mygoods_goodsdetail, goods);
		String amount = text(map, "caramount");
		setText(convertView, R.id.tv_mygoods_carsneed, StringUtil.isBlank(amount) || "0".equals(amount) ? "车辆需求：无"
				: "车辆需求：" + text(map, "carlength") + text(map, "lenghtunit") + " " + text(map, "cartype") + " " + amount + " 辆");
		setText(convertView, R.id.tv_mygoods_transport_course, StringUtil.isBlank(text(map, "transport_course")) ? ""
				: "里程数:  约" + text(map, "transport_course") + "公里");
		if (!StringUtil.isBlank(text(map, "pubtime"))) {
			setText(convertView, R.id.tv_mygoods_time,
					TimeUtils.formatTimeStampStringExtend(context, TimeUtils.changeToLong(text(map, "pubtime"))));
		}
		String name = text(map, "name");
		setText(convertView, R.id.g_name_tv, StringUtil.isBlank(name) ? "未知" : name);
		setText(convertView, R.id.g_iden_tv, "[" + StringUtil.getMyrole(text(map, "myrole")) + "]");
		setText(convertView, R.id.tv_mygoods_zan, "点赞(" + text(map, "praise_times") + ")");
		setText(convertView, R.id.tv_mygoods_comment, "评论(" + text(map, "comment_times") + ")");
		((ImageView) convertView.findViewById(R.id.iv_mygoods_zan))
				.setImageResource("1".equals(text(map, "praise_type")) ? R.drawable.tsaned_img : R.drawable.tsan_img);
		ImageLoader.getInstance().displayImage(text(map, "face_url"),
				(ImageView) convertView.findViewById(R.id.imageview_mygoods_face), options);

		// 接单按钮：已成交、我已接单时不可点，否则显示接单人数
		Button order = (Button) convertView.findViewById(R.id.btn_mygoods_detail);
		if ("已成交".equals(text(map, "billstatus"))) {
			order.setText("已成交");
			order.setEnabled(false);
			order.setTextColor(context.getResources().getColor(
					text(map, "touserid").equals(SharedPreferencesUtil.readUserid(context)) ? R.color.red : R.color.white));
		} else if ("1".equals(text(map, "singlebill_type"))) {
			order.setText("已接单");
			order.setEnabled(false);
		} else {
			order.setText("接单(" + text(map, "carcount") + ")");
			order.setEnabled(true);
		}
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(MSG_OPEN_DETAIL, text(map, "billno")).sendToTarget();
			}
		};
		order.setOnClickListener(open);
		convertView.findViewById(R.id.detail_ll).setOnClickListener(open);
		return convertView;
	}

	private static String text(Map<String, Object> map, String key) {
		return String.valueOf(map.get(key));
	}

	private static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
