package org.zalvilor.viewpager;

/**
 * 轮播广告：图片地址、点击后打开的网页地址和附带内容(网页标题)
 */
public class AdvInfo {

	private String imagesrc;
	private String imageurl;
	private Object t;

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public Object getT() {
		return t;
	}

	public void setT(Object t) {
		this.t = t;
	}
}
