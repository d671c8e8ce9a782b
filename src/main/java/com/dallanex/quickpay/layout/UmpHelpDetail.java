/*
 * Builds the body of a help-detail page from one entry of the shared HelpData.helpList. Both
 * constructors pick that HelpBean by index, and the second also writes an image URL onto the
 * shared entry. bodyContent, which the base view calls, stacks a bold, centred title, a divider
 * line and the body text after full-width to half-width conversion. When the bean has image names,
 * the first one is added as a drawable resource.
 */
package com.dallanex.quickpay.layout;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallanex.quickpay.DallanexActivity;
import com.dallanex.quickpay.model.HelpBean;
import com.dallanex.quickpay.model.data.HelpData;
import com.dallanex.quickpay.util.DensityUtil;
import com.dallanex.quickpay.util.ResourceUtil;

/***
 * 帮助详情
 */
public class UmpHelpDetail extends UmpBaseView {
	
	/** 标题：帮助详情*/
	public UmpHelpDetail(DallanexActivity context,int index){ 
		super(context,"帮助详情",true,false);
		// The index must lie within HelpData.helpList, otherwise get throws; the cast assumes the
		// entry is a HelpBean.
		helpBean = (HelpBean) HelpData.helpList.get(index);
	}
	public UmpHelpDetail(DallanexActivity context,  int index,String imgurl){ 
		super(context,"帮助详情",true,false);
		helpBean = (HelpBean) HelpData.helpList.get(index);
		// This changes the shared list entry itself, so any later page built from the same index
		// sees this URL too.
		helpBean.setImageUrl(imgurl);
	}
	/***
	 *   帮助bean
	 */
	private HelpBean helpBean;
	
	// 全角字符转半角
	public static String ToDBC(String input) {
		// Works on a copy of the characters and keeps the length, so the span ends computed from
		// the unconverted content below stay in range; a null input throws here.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 (12288) becomes an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281..65374 shift down by 65248 into ASCII 33..126; for example
			// '１' (65297) becomes '1' (49).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	@Override
	protected void bodyContent(LinearLayout context) {
		context.setPadding(DensityUtil.dip2px(this.context,10), 0, DensityUtil.dip2px(this.context,10), 0);
		TextView tv = new TextView(this.context);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				CustomizeLayoutParams.layout_height_wrap);
		params.setMargins(0, DensityUtil.dip2px(this.context,10), 0, 0);
		tv.setLayoutParams(params);
		SpannableString s = new SpannableString(helpBean.getTitle());
		s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, helpBean.getTitle()
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 加粗
	    s.setSpan(new ForegroundColorSpan(Color.rgb(77, 77, 77)), 0,  helpBean.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // 设置字体颜色
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		context.addView(tv);
		// 下划线
		context.addView(getLineView("ump_line"));

		tv = new TextView(this.context);
		params = new LinearLayout.LayoutParams(
				CustomizeLayoutParams.layout_height_wrap);
		params.setMargins(0, DensityUtil.dip2px(this.context,10), 0, 0);
		tv.setLayoutParams(params);
		s = new SpannableString(ToDBC( helpBean.getContent()));
	    // Uses the original content length as the span end, which is valid only because ToDBC
	    // never changes the length.
	    s.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, helpBean.getContent()
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    s.setSpan(new ForegroundColorSpan(Color.rgb(77, 77, 77)), 0,  helpBean.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // 设置字体颜色
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		context.addView(tv);
		// Only the first image name is shown, and it is looked up as a drawable resource id rather
		// than loaded from a URL.
		if(helpBean.getImages()!= null && helpBean.getImages().length!=0 ){
			ImageView mImageView = new ImageView(this.context);
			params = new LinearLayout.LayoutParams(
					CustomizeLayoutParams.layout_height_wrap);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mImageView.setLayoutParams(params);
			int id = ResourceUtil.getDrawableId(this.context,helpBean.getImages()[0]);
			mImageView.setImageResource(id);
			context.addView(mImageView);
		}
	}
}
