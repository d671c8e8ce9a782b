package com.dorvevel.dwuliu.activity.dynamic;

import com.dorvevel.dwuliu.bean.Comment;
import com.dorvevel.dwuliu.bean.Praise;

import java.util.ArrayList;

/**
 * 物流动态列表的一条动态：发布者、内容、图片（小图/大图）、点赞和评论
 */
public class ItemEntity {

	private String id;
	private String content;
	private String userid;
	private String name;
	private String createtime;
	/** 点赞数，数字字符串 */
	private String praise_times;
	/** 评论数，数字字符串 */
	private String comment_times;
	private String face_url;
	/** 当前用户是否已赞 */
	private String praise_type;
	/** 小图地址 */
	private ArrayList<String> imageUrls;
	/** 大图地址，与小图一一对应 */
	private ArrayList<String> bigUrls;
	private ArrayList<Praise> praiseList;
	private ArrayList<Comment> commentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getPraise_times() {
		return praise_times;
	}

	public void setPraise_times(String praise_times) {
		this.praise_times = praise_times;
	}

	public String getComment_times() {
		return comment_times;
	}

	public void setComment_times(String comment_times) {
		this.comment_times = comment_times;
	}

	public String getFace_url() {
		return face_url;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}

	public void setPraise_type(String praise_type) {
		this.praise_type = praise_type;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getBigUrls() {
		return bigUrls;
	}

	public void setBigUrls(ArrayList<String> bigUrls) {
		this.bigUrls = bigUrls;
	}

	public ArrayList<Praise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(ArrayList<Praise> praiseList) {
		this.praiseList = praiseList;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}
}
