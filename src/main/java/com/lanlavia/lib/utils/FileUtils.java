/*
 * Builds directory paths under external storage and creates each directory when it is asked for.
 */
package com.lanlavia.lib.utils;

import android.os.Environment;

import com.lanlavia.lib.BaseApp;

import java.io.File;

/**
 * 应用目录：sd卡根目录/应用名/，每个目录在取用时创建，路径以分隔符结尾
 */
public class FileUtils {

	/** 缓存目录 */
	public static String getCacheDir() {
		return getCustomDir("cache");
	}

	/** 头像及图片目录 */
	public static String getIconDir() {
		return getCustomDir("icon");
	}

	/** 应用目录下的自定义目录 */
	public static String getCustomDir(String name) {
		// For app name cof and name cache the result is <external>/cof/cache/, so callers can
		// append a file name directly.
		String path = Environment.getExternalStorageDirectory() + "/" + BaseApp.getAppName() + "/"
				+ name + File.separator;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}
}
