/*
 * Has the same envelope shape as Community, but Data, Pager and Model are Serializable too. Model
 * keeps the template fields without author data, and editInfo stays a raw String.
 */
package com.obvetor.cof.model;

import java.io.Serializable;
import java.util.List;

/**
 * Page of templates.
 */
public class ShowlistModel  implements Serializable{

	public class Data implements Serializable {
		public List<Model> list;
		public Pager pager;
	}
	
	public class Pager implements Serializable {
		 /**
		  * The total count is text, while the other paging fields are ints.
		  */
		 public String record_count;
		 public int page_count;   
		 public int page;
		 public int page_size;  
		
	}
	public class Model implements Serializable {  
		public String previewImage; 
		public String views;
		public String template_id ;
		public String good;
		public String imagelist;
		public String editInfo; 
	}  
    
  
    public String code;
    public String msg;
    public boolean result;
    public Data data;
    public ShowlistModel(){
    	
    }
}
