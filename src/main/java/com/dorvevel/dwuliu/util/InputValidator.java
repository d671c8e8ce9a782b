package com.dorvevel.dwuliu.util;

import com.dorvevel.dwuliu.utils.StringUtil;

/**
 * 输入校验与格式化。规则与本应用其它页面相同，都由 StringUtil 完成。
 */
public class InputValidator {

	/**
	 * null、空串或只有空白为空；文本 "null" 不算空。
	 */
	public static boolean isEmpty(String str) {
		return StringUtil.isBlank(str);
	}

	/**
	 * 密码提交前的 MD5。
	 */
	public static String encrypt(String password) {
		return StringUtil.Md5(password);
	}

	public static boolean isIdCardNo(String idCard) {
		return StringUtil.isIdCard(idCard);
	}

	public static boolean isMobileNo(String mobile) {
		return StringUtil.isMobileNum(mobile);
	}

	/**
	 * 是否为数字（货重、体积、运费等）。
	 */
	public static boolean isNumber(String str) {
		return StringUtil.num(str);
	}

	/**
	 * 是否为数字（金额输入）。
	 */
	public static boolean isNumeric(String str) {
		return StringUtil.num(str);
	}

	/**
	 * 金额格式是否合法。
	 */
	public static boolean isValidAmount(String money) {
		return StringUtil.regex_Money(money);
	}

	/**
	 * 距离显示文本。
	 */
	public static String formatDistance(String distance) {
		return StringUtil.distanceJudgment(distance);
	}

	/**
	 * 角色代码对应的身份名称。
	 */
	public static String getRoleName(String role) {
		return StringUtil.getMyrole(role);
	}
}
