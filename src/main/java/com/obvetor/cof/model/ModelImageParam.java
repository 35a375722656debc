/*
 * Pairs an image string with a flag telling whether it refers to a bitmap.
 */
package com.obvetor.cof.model;

public class ModelImageParam{
	public String pathStr;
	
	public boolean isBitmap;
	
	public ModelImageParam(String pathStr,boolean isBitmap){
		this.pathStr = pathStr;
		this.isBitmap = isBitmap;
	}
	
}
