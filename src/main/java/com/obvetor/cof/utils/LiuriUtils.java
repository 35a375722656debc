/*
 * Reads the screen size in pixels from the display metrics and saves bitmaps as JPEG files in the
 * app's folder on external storage.
 */
package com.obvetor.cof.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.lanlavia.lib.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LiuriUtils {

	/** 屏幕宽度(px) */
	public static int getScreenW(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getScreenH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Writes the bitmap as a JPEG into the phone's cof folder and returns the file; null when the
	 * write fails.
	 */
	public static File saveFile(Activity activity, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), BaseApp.getAppName());
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		// Each name carries the current time in milliseconds.
		File file = new File(dir, "cof_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 keeps the most detail, at the largest JPEG size.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
}
