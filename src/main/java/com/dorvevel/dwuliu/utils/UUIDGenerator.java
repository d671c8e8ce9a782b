package com.dorvevel.dwuliu.utils;

import java.util.UUID;

/**
 * 唯一标识生成
 */
public class UUIDGenerator {

	/**
	 * 生成32位的随机UUID(去掉横线)
	 */
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
