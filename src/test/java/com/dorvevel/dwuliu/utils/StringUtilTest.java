package com.dorvevel.dwuliu.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Login refuses a bad phone number and the fund screens refuse bad amounts through these checks. */
public class StringUtilTest {

	@Test
	public void mobileNumberCheckUsedByLogin() {
		assertTrue(StringUtil.isMobileNum("13800138000"));
		assertTrue(StringUtil.isMobileNum("18912345678"));
		assertFalse(StringUtil.isMobileNum("1380013800"));   // 10 digits
		assertFalse(StringUtil.isMobileNum("138001380001")); // 12 digits
		assertFalse(StringUtil.isMobileNum("12800138000"));  // no such prefix
		assertFalse(StringUtil.isMobileNum("1380013800a"));
		assertFalse(StringUtil.isMobileNum(""));
	}

	@Test
	public void moneyChecksUsedByTopUpAndTransfers() {
		assertTrue(StringUtil.regex_Money("100"));
		assertTrue(StringUtil.regex_Money("0.5"));
		assertTrue(StringUtil.regex_Money("12.05"));
		assertFalse(StringUtil.regex_Money("12.345"));
		assertFalse(StringUtil.regex_Money("-3"));
		assertFalse(StringUtil.regex_Money("01"));
		assertFalse(StringUtil.regex_Money("1.2.3"));

		// "金额精确到角": a non-zero second decimal is refused, a trailing zero is not
		assertTrue(StringUtil.regexTopUpMoney("12.05"));
		assertFalse(StringUtil.regexTopUpMoney("12.50"));
		assertFalse(StringUtil.regexTopUpMoney("12.5"));
		assertFalse(StringUtil.regexTopUpMoney("12"));
	}
}
