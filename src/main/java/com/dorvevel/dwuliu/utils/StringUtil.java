package com.dorvevel.dwuliu.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串校验和格式化
 */
public class StringUtil {

	/** 手机号：1开头的11位数字，第二位3到9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 数字：可带负号和小数，如 12、12.5、-1 */
	private static final Pattern NUM = Pattern.compile("^-?\\d+(\\.\\d+)?$");
	/** 金额：非负，整数部分不以0开头(0本身除外)，最多两位小数 */
	private static final Pattern MONEY = Pattern.compile("^(0|[1-9]\\d*)(\\.\\d{1,2})?$");
	private static final Pattern ID_CARD_15 = Pattern.compile("^\\d{15}$");
	private static final Pattern ID_CARD_18 = Pattern.compile("^\\d{17}[\\dXx]$");

	/** 18位身份证校验：前17位的加权因子和校验码 */
	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] ID_CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/** 银行代码，与 R.array.private_bank_name 的顺序一致 */
	private static final String[] BANK_CODES = { "ICBC", "ABC", "BOC", "CCB", "CMB" };

	private static final int COLOR_RED = 0xFFE53935;
	/** 豆币和金额的黄色 */
	private static final int COLOR_YELLOW = 0xFFFF9800;
	/** 评论中名字的蓝色 */
	private static final int COLOR_NAME = 0xFF3F6FB5;

	/**
	 * null、空串和只有空白的内容为空。注意 String.valueOf(null) 得到的 "null" 不为空。
	 */
	public static <T> boolean isBlank(T obj) {
		if (obj == null) {
			return true;
		}
		return obj.toString().trim().length() == 0;
	}

	/**
	 * 是否为数字(整数或小数，可为负数)
	 */
	public static boolean num(String str) {
		return str != null && NUM.matcher(str.trim()).matches();
	}

	/**
	 * 手机号码校验
	 */
	public static boolean isMobileNum(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/**
	 * 金额格式校验：最多两位小数
	 */
	public static boolean regex_Money(String money) {
		return money != null && MONEY.matcher(money.trim()).matches();
	}

	/**
	 * 金额只能精确到角：小数点后第二位及以后有非0数字时返回true
	 */
	public static boolean regexTopUpMoney(String money) {
		if (money == null) {
			return false;
		}
		String str = money.trim();
		int dot = str.indexOf('.');
		if (dot < 0 || str.length() - dot - 1 < 2) {
			return false;
		}
		String rest = str.substring(dot + 2);
		for (int i = 0; i < rest.length(); i++) {
			if (rest.charAt(i) != '0') {
				return true;
			}
		}
		return false;
	}

	/**
	 * 身份证号校验：15位数字，或18位(最后一位可为X)且校验码正确
	 */
	public static boolean isIdCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		String id = idCard.trim();
		if (ID_CARD_15.matcher(id).matches()) {
			return true;
		}
		if (!ID_CARD_18.matcher(id).matches()) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
	}

	/**
	 * 时间字符串是否完全符合格式，如 isDate("2015-06-01 10:30", "yyyy-MM-dd hh:mm")
	 */
	public static boolean isDate(String date, String pattern) {
		if (date == null || pattern == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = format.parse(date.trim(), pos);
		return d != null && pos.getIndex() == date.trim().length();
	}

	/**
	 * MD5加密，返回32位小写十六进制(支付密码提交前加密)
	 */
	public static String Md5(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 身份代码转为显示文字：car车主、bill货主、driver司机、forwarders货代，其它为空串
	 */
	public static String getMyrole(String role) {
		if ("car".equals(role)) {
			return "车主";
		} else if ("bill".equals(role)) {
			return "货主";
		} else if ("driver".equals(role)) {
			return "司机";
		} else if ("forwarders".equals(role)) {
			return "货代";
		}
		return "";
	}

	/**
	 * 银行卡开户行下拉框位置对应的银行代码(顺序同 R.array.private_bank_name)，越界时为空串
	 */
	public static String getBankCode(int position) {
		if (position < 0 || position >= BANK_CODES.length) {
			return "";
		}
		return BANK_CODES[position];
	}

	/**
	 * 保留两位小数(四舍五入)，如豆币换算的金额 3*0.1 得到 0.3
	 */
	public static float formatDistance(double value) {
		return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 距离(米)显示：不足1000米显示米，否则显示公里(一位小数)；不是数字时为空串
	 */
	public static String distanceJudgment(String distance) {
		if (!num(distance)) {
			return "";
		}
		double meters = Double.parseDouble(distance.trim());
		if (meters < 1000) {
			return "距离" + (long) Math.round(meters) + "米";
		}
		return "距离" + BigDecimal.valueOf(meters / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "公里";
	}

	/**
	 * 把TextView当前文字中的 part 标为红色，如 "100元" 中的 100
	 */
	public static CharSequence formatTextRedColor(Context context, String part, TextView tv) {
		return colorPart(String.valueOf(tv.getText()), part, context.getResources().getColor(R.color.red));
	}

	/**
	 * 收支金额：收入(正数)标红，支出(负数)标绿
	 */
	public static CharSequence formatTextRedColor2(Context context, String amount, TextView tv) {
		int color = amount != null && amount.trim().startsWith("-") ? context.getResources().getColor(R.color.text_green)
				: context.getResources().getColor(R.color.red);
		return colorPart(String.valueOf(tv.getText()), amount, color);
	}

	/**
	 * 豆币行，如 "50豆币(5.0元)"：豆币数和金额标为黄色
	 */
	public static CharSequence formatTextYellowColor(Context context, String money, String beans, TextView tv) {
		String text = String.valueOf(tv.getText());
		int color = COLOR_YELLOW;
		SpannableString span = new SpannableString(text);
		setColor(span, text, beans, 0, color);
		int start = beans == null ? 0 : Math.max(0, text.indexOf(beans) + beans.length());
		setColor(span, text, money, start, color);
		return span;
	}

	/**
	 * 整段文字标红
	 */
	public static CharSequence formatTextRed(String text) {
		return colorPart(text, text, COLOR_RED);
	}

	/**
	 * "处理状态：已处理"：标题保持原色，状态标红
	 */
	public static CharSequence formatTextColor(String title, String value) {
		return colorPart(title + value, value, COLOR_RED, title.length());
	}

	/**
	 * 评论回复的名字行："张三回复李四:"，两个名字标色
	 */
	public static CharSequence formatCommentTextColor(String name, String replyName) {
		String text = name + "回复" + replyName + ":";
		SpannableString span = new SpannableString(text);
		setColor(span, text, name, 0, COLOR_NAME);
		setColor(span, text, replyName, name.length() + 2, COLOR_NAME);
		return span;
	}

	/**
	 * 回复内容 "回复李四:内容"：被回复者名字标色
	 */
	public static CharSequence formatCommentColor(Context context, String content, String replyName, TextView tv) {
		return colorPart(content, replyName, COLOR_NAME, 2);
	}

	private static CharSequence colorPart(String text, String part, int color) {
		return colorPart(text, part, color, 0);
	}

	private static CharSequence colorPart(String text, String part, int color, int from) {
		SpannableString span = new SpannableString(text);
		setColor(span, text, part, from, color);
		return span;
	}

	/**
	 * 从 from 开始找到 part 第一次出现的位置并设置颜色，找不到时不变
	 */
	private static void setColor(SpannableString span, String text, String part, int from, int color) {
		if (part == null || part.length() == 0) {
			return;
		}
		int start = text.indexOf(part, from);
		if (start < 0) {
			return;
		}
		span.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
