/*
 * Gives the application context, and runs work or shows toasts on the main thread for callers on
 * any thread.
 */
package com.lanlavia.lib.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.lanlavia.lib.BaseApp;

/**
 * 界面相关的工具：上下文、主线程执行、吐司
 */
public class UI {

	public static Context getContext() {
		return BaseApp.getBaseApplication();
	}

	/**
	 * 在主线程中执行：已在主线程时立即执行，否则投递到主线程
	 */
	public static void runInMainThread(Runnable runnable) {
		// On the main thread the runnable finishes before this returns; on any other thread it is
		// posted and this returns at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			BaseApp.getMainThreadHandler().post(runnable);
		}
	}

	/**
	 * 任意线程都可调用的吐司
	 */
	public static void showToastSafe(final String text) {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
