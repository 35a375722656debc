/*
 * Holds one message entry: users, times, content text, a list of zanData records and urllist,
 * whose ModelImageParam entries tell paths apart from bitmaps.
 */
package com.obvetor.cof.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageModel implements Serializable{

	public String systime; // 昨天 下午

	public String user;
	public String userimg;// 用户头像
	public String url;// 模板图片
	public String muser;
	public Bitmap muserimg;
	public String releasetime; // 下午05:19
	public String content; // 发表了评论
	/**
	 * Starts null, whereas urllist below is created empty so entries can be added without a null
	 * check.
	 */
	public List<zanData> list;
	public List<ModelImageParam> urllist = new ArrayList<ModelImageParam>();//包含所有的URL或者bitmap
	public String releaseimg;
	public String phonetype;
	public Bitmap topimg;
	
	public static class zanData implements Serializable{
		public String Name;
		public String Content;//点赞
		public String ReleaseName;//书画第99集
		public boolean isZan; //根据这个字段判断 用户是否已经点赞
		@Override
		public String toString() {
			return "zanData [Name=" + Name + ", Content=" + Content
					+ ", ReleaseName=" + ReleaseName + ", isZan=" + isZan + "]";
		}
		
	}

}
