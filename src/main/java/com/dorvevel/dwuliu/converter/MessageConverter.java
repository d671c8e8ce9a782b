/*
 * Declares conversion between a message string and a key-value map, in both directions.
 */
package com.dorvevel.dwuliu.converter;

import java.util.Map;

/**
 * 转换工具
 */
public interface MessageConverter {
	
    Map<String, Object> convertStringToMap(String message);

    String convertMapToString(Map<String, Object> messageFull);
}
