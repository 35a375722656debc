/*
 * Response envelope with code, msg, result flag and a nested Data carrying its own msg.
 */
package com.obvetor.cof.model;

public class SaveModel {
	
	
	public class Data {  
		public String msg; 
	}
	
	public String code;
	public Data data;
	public boolean result;
	public String msg;
	 
}
