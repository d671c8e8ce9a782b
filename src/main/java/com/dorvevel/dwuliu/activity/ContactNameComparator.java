package com.dorvevel.dwuliu.activity;

import android.content.Context;
import android.text.TextUtils;

import com.dorvevel.message.domain.User;

import java.util.Comparator;

/**
 * 联系人按拼音排序：先按索引字母(header，"#" 排最后)，同一字母内按显示名的全拼(sign)，
 * 再按显示名。
 */
public class ContactNameComparator implements Comparator<User> {

	public ContactNameComparator(Context context) {
	}

	@Override
	public int compare(User u1, User u2) {
		String h1 = header(u1);
		String h2 = header(u2);
		if (!h1.equals(h2)) {
			if ("#".equals(h1)) {
				return 1;
			}
			if ("#".equals(h2)) {
				return -1;
			}
			return h1.compareTo(h2);
		}
		int c = text(u1.getSign()).toLowerCase().compareTo(text(u2.getSign()).toLowerCase());
		if (c != 0) {
			return c;
		}
		return text(u1.getNick()).compareTo(text(u2.getNick()));
	}

	private static String header(User user) {
		return TextUtils.isEmpty(user.getHeader()) ? "#" : user.getHeader().toUpperCase();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
