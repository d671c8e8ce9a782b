package com.dorvevel.message.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.dorvevel.dwuliu.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：把文字中的表情代码(如"[):]")换成表情图片
 */
public class SmileUtils {
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/** 表情代码的正则 -> 表情图片 */
	private static final Map<Pattern, Integer> emoticons = new LinkedHashMap<Pattern, Integer>();

	static {
		addPattern(emoticons, "[):]", R.drawable.ee_1);
		addPattern(emoticons, "[:D]", R.drawable.ee_2);
		addPattern(emoticons, "[;)]", R.drawable.ee_3);
		addPattern(emoticons, "[:-o]", R.drawable.ee_4);
		addPattern(emoticons, "[:p]", R.drawable.ee_5);
		addPattern(emoticons, "[:@]", R.drawable.ee_6);
		addPattern(emoticons, "[:(]", R.drawable.ee_7);
		addPattern(emoticons, "[:'(]", R.drawable.ee_8);
	}

	private static void addPattern(Map<Pattern, Integer> map, String smile, int resource) {
		map.put(Pattern.compile(Pattern.quote(smile)), resource);
	}

	/**
	 * 把spannable中的表情代码换成图片；已换过的位置不再换
	 * 
	 * @return 有表情被替换时为true
	 */
	private static boolean addSmiles(Context context, Spannable spannable) {
		boolean hasChanges = false;
		for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
					if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
						spannable.removeSpan(span);
					} else {
						set = false;
						break;
					}
				}
				if (set) {
					hasChanges = true;
					spannable.setSpan(new ImageSpan(context, entry.getValue()), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hasChanges;
	}

	/** 带表情图片的文字(文字本身不变，表情代码处显示图片) */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text);
		addSmiles(context, spannable);
		return spannable;
	}
}
