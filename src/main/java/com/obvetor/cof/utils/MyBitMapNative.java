/*
 * Loads a cached JPEG for an address and picks a display size for it. The file is the
 * ContactService.MD5 of the address plus .jpg in FileUtils' bitmap directory. The method returns
 * null when the file is absent or cannot be decoded. File size sets the decode sample size, then
 * the width snaps to fixed steps, with the height scaled by the aspect ratio.
 */
package com.obvetor.cof.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvetor.cof.model.MyBitMapBean;
import com.lanlavia.lib.utils.FileUtils;

import java.io.File;

public class MyBitMapNative {
	
	public static MyBitMapBean getBitmapByNativeUrl(String nativeurl){
		
		MyBitMapBean bean = null;
		String cachefile = FileUtils.getCustomDir("bitmap");// 缓存目录
		String addressurl = ContactService.MD5(nativeurl);
		// No separator is inserted, so cachefile needs a trailing one for the file to sit inside
		// the directory.
		String pathStr = cachefile+addressurl+".jpg";
		File file = new File(pathStr);
		Bitmap bitmap = null;
		int width = 0;
		int height = 0;
		if(!file.exists()){
			return null;
		}
	    if(file.exists()){                               
	        BitmapFactory.Options options = null;
	        // Bigger files decode at coarser sampling. A 3 MB file takes sample size 2, about half
	        // width and half height, and files between 1 and 2 MB use 2 as well.
	        if(file.length()>10*1024*1024){
	            options = getBitmapOption(10);
	        }else if(file.length()>5*1024*1024){
	            options = getBitmapOption(5);
	        }else if(file.length()>2*1024*1024){
	            options = getBitmapOption(2);
	        }
	        else if(file.length()>1*1024*1024){
	            options = getBitmapOption(2);
	        }
	        else{
	            options = getBitmapOption(1);
	        }
	        bitmap = BitmapFactory.decodeFile(pathStr,options);
	        if(bitmap!=null){
	        	// A bitmap with a zero side skips sizing, leaving the bean's width and height at
	        	// 0.
	        	if(bitmap.getWidth() >0 && bitmap.getHeight()> 0){
	        		float biLi = 0f;
	            	
	            	// Both branches compute height/width, so biLi is always the aspect ratio of
	            	// the decoded bitmap.
	            	if(bitmap.getWidth() > bitmap.getHeight()){
	            		biLi= (float)bitmap.getHeight() /(float) bitmap.getWidth();
	            	}else{
	            		biLi= (float)bitmap.getHeight() /(float) bitmap.getWidth();
	            	}
	            	
	            	int minwidth = bitmap.getWidth();
	            	int minheight = bitmap.getHeight();
	            		
	            		// Widths over 1000 become 610, which the 550-800 check below then takes to
	            		// 450; for example 1200x900 gives 450x337.
	            		if(minwidth>1000 ){
		            		minwidth = 610;
		            		minheight =(int) (minwidth*biLi);
		            	}
	            		
	            		// The first match wins. A 700x350 bitmap has biLi 0.5 and gets 450x225,
	            		// and a bitmap exactly 550 wide gets 450, not 300.
	            		if(minwidth>800 ){
		            		minwidth = 500;
		            		minheight =(int) (minwidth*biLi);
		            	}else
	            		if(minwidth<=800&&minwidth>=550){
	            		minwidth = 450;
	            		minheight =(int) (minwidth*biLi);
	            	}else if(minwidth<=550&&minwidth>=350){
	            		minwidth = 300;
	            		minheight =(int) (minwidth*biLi);
	            	}else  if(minwidth<=350&&minwidth>=0){
	            		minwidth = 200;
	            		minheight =(int) (minwidth*biLi);
	            	}
	            	width = minwidth;
	            	height = minheight;

	        	}
	            bean = new MyBitMapBean();
		        bean.bitmap = bitmap;
		        bean.bitWidth = width;
		        bean.bitHeight = height;
	        }
	    }
		
		return bean;
	}
	/**
	 * Each decode is preceded by System.gc(); inPurgeable is ignored by newer platform versions.
	 */
	private static BitmapFactory.Options getBitmapOption(int inSampleSize){
	    System.gc();
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPurgeable = true;
	    options.inSampleSize = inSampleSize;
	    return options;
	}
}
