package com.dorvevel.message.utils;

import com.dorvevel.message.domain.User;

import java.util.HashMap;
import java.util.Map;

import org.dwuliu.utils.PinYinManager;

/**
 * 联系人名字的拼音缓存：同一个名字只转换一次，把索引字母(header)和全拼(sign)填进联系人，
 * 供通讯录的字母索引和排序使用
 */
public class UserCacheUtils {

	private static final Map<String, String> pinyinCache = new HashMap<String, String>();

	/**
	 * 按名字填写 header 和 sign：首字拼音首字母大写为 header，数字或其它字符开头的为 "#"
	 */
	public static void fillUserInfo(String name, User user) {
		String key = name == null ? "" : name.trim();
		String pinyin;
		synchronized (pinyinCache) {
			pinyin = pinyinCache.get(key);
			if (pinyin == null) {
				pinyin = PinYinManager.getInstance().getFullPinYin(key);
				pinyinCache.put(key, pinyin);
			}
		}
		user.setSign(pinyin);
		char first = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
		user.setHeader(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
	}
}
