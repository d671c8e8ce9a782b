/*
 * Holds string keys that tag values passed between parts of the app, and each key's value equals
 * its own field name. The fields are public static but not final, so any code can reassign them at
 * runtime, and every later reader then sees the new value.
 */
package com.dorvevel.dwuliu.config;

/**
 * 临时统一添加key做注释使用
 * 
 */
public class CommKey {

	public static String key_data = "key_data";

	// 操作提交，需要传递name
	public static String key_name = "key_name";

	// 设置类型，需要传递type
	public static String type_name = "type_name";

	/**
	 * 夹带数据使用
	 */

	// 上传图片返回path
	public static String url_path = "url_path";

	// 校验结果
	public static String check_result = "check_result";

	public static String key_faceurl = "key_faceurl";

	public static String key_nickname = "key_nickname";

	public static String key_sex = "key_sex";

	public static String key_mobileno = "key_mobileno";

	public static String key_remark = "key_remark";

	public static String key_userid = "key_userid";

	public static String key_isfirstenbroadcast = "key_isfirstenbroadcast";

	public static String key_areasearch = "key_areasearch";

}
