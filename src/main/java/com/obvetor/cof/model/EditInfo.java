/*
 * Serializable tree of edit details: user fields plus a list of Replys, each holding images, a
 * time and a list of ReplyComment. The nested types here are static, unlike the same-named inner
 * classes of Community, so they can be built without an outer object.
 */
package com.obvetor.cof.model;

import java.io.Serializable;
import java.util.List;

public class EditInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_icon;
	public String user_name;
	public String image_bg;
	public String state_time;
	public List<Replys> replys;

	public static class Replys  implements Serializable{
		private static final long serialVersionUID = 1L;
		public String reply_icon;
		public String reply_place;
		public String reply_name;
		public String reply_content;
		public List<String> reply_images;
		public List<ReplyComment> reply_comments;
		public String reply_time;

		public static class ReplyComment  implements Serializable{
			public String praise;
			public String name;
			public String commentName;
			public String  text;
		}
	}
	
}
