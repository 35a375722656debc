/*
 * Supplies the image loader's settings: a configuration with an unbounded disk cache in a given
 * directory, and display options that cache in memory and on disk.
 */
package com.lanlavia.lib.manager;

import android.graphics.Bitmap;

import com.lanlavia.lib.BaseApp;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * ImageLoader的配置与显示选项
 */
public class ImageLoaderConfig {

	/**
	 * 以cacheDir为磁盘缓存目录的配置，上下文取BaseApp中已设置的
	 */
	public static ImageLoaderConfiguration config(String cacheDir) {
		// BaseApp's application must already be set before this is called.
		return new ImageLoaderConfiguration.Builder(BaseApp.getBaseApplication())
				.diskCache(new UnlimitedDiskCache(new File(cacheDir)))
				.build();
	}

	/**
	 * 内存和磁盘都缓存的显示选项
	 */
	public static DisplayImageOptions options() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
