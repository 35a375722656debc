/*
 * Models a paged community response: code, msg and the result flag wrap a Data whose Pager holds
 * paging counts and whose list holds CommunityModel entries. EditInfo, Replys and ReplyComment
 * nest author details, replies and each reply's comments. They are non-static inner classes, so
 * creating one needs an enclosing Community instance.
 */
package com.obvetor.cof.model;

import java.io.Serializable;
import java.util.List;

public class Community {

    public class Data {
		public Pager pager;
		public List<CommunityModel> list;
	}
    
	public class Pager {
		 /**
		  * The total is kept as text, while the other paging fields are ints.
		  */
		 public String record_count;
		 public int page_count;   
		 public int page;
		 public int page_size;  
		
	}
	
	public class CommunityModel {
		public String avatar; 
		public String views;
		public String author; 
		public String template_id ;
		public String good;
		public String imagelist;//分享的截图
		public String previewImage; 
		public String editInfo;//分享的评论
	}   
    
      
    public String code;
    public String msg;
    public boolean result;
    public Data data;
	
	
	public class EditInfo  implements Serializable{ 
    	private static final long serialVersionUID = 1L;
		public String user_icon; 
		public String user_name; 
		public String image_bg;
		public String state_time;
		public List<Replys> replys; 
		
	}
	
	public class Replys  implements Serializable{
		private static final long serialVersionUID = 1L;
		public String reply_icon; 
		public String reply_place;
		public String reply_name;
		public String reply_content;
		public List<String> reply_images;
		public List<ReplyComment> reply_comments;//具体评论
		public String reply_time;
	}  

	public class    ReplyComment implements Serializable{
		private static final long serialVersionUID = 1L;
		public String praise;
		public String name; 
		public String commentName; 
		public String  text; 
	}
}
