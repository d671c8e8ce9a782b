package com.dorvevel.message.domain;

/**
 * 本地视频
 */
public class VideoEntity {
	/**
	 * Plain holder for a local video; fields are public and unchecked.
	 */
	public String title;// 标题
	public String filePath;// 文件路径
	public int duration;// 时间
	public int size;// 文件大小

	public int ID; // 视频ID

}
