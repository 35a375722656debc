/*
 * Holds process-wide shared objects that init sets once: the application context and name, a
 * shared Gson, main-thread handles, and the image loader with its default display options. Each
 * getter returns null, or 0 for the thread id, until init has run, so init must be called first
 * and on the main thread.
 */
package com.lanlavia.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.utils.FileUtils;

public class BaseApp {
	private static Context mContext;
	private static Gson mGson;
	private static Handler mMainThreadHandler;
	private static Looper mMainThreadLooper;
	private static Thread mMainThread;
	private static int mMainThreadId;
	private static String mAppName;
	
	/** 图片选项 */
	private static ImageLoader mImageLoader;
	private static DisplayImageOptions mOptions;

	/**
	 * 初始化的方法
	 * @param context
	 */
	public static void init(Context context,String appName){
		BaseApp.mContext = context;
		BaseApp.mAppName = appName;

		mGson = new Gson();

		// new Handler() binds to the calling thread's Looper, and the next lines record the
		// calling thread, so these fields describe the main thread only when init runs on it.
		mMainThreadHandler = new Handler();
		mMainThreadLooper = context.getMainLooper();
		mMainThread = Thread.currentThread();
		mMainThreadId = android.os.Process.myTid();

		mImageLoader = ImageLoader.getInstance();
		// The global ImageLoader singleton gets its disk cache under FileUtils.getCacheDir() here,
		// before any image is loaded through it.
		mImageLoader.init(ImageLoaderConfig.config(FileUtils.getCacheDir()));

		mOptions = ImageLoaderConfig.options();
	}
	
	public static Context getBaseApplication(){
		return mContext;
	}
	
	public static Gson getGson(){
		return mGson;
	}
	
	public static Handler getMainThreadHandler(){
		return mMainThreadHandler;
	}
	
	public static Looper getMainThreadLooper(){
		return mMainThreadLooper;
	}
	
	public static Thread getMainThread(){
		return mMainThread;
	}
	
	public static int getMainThreadId(){
		return mMainThreadId;
	}

	public static String getAppName() {
		return mAppName;
	}
	
	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public static DisplayImageOptions getOptions() {
		return mOptions;
	}
}
