/*
 * Tracks open activities in one static stack: add pushes, finishActivity pops and finishes the
 * top, and removeActivity drops a given entry, so an activity already popped is simply not found
 * again.
 */
package com.lanlavia.lib.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理：最后加入的在栈顶
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束栈顶（最后加入）的Activity并移出栈 */
	public void finishActivity() {
		// On an empty stack nothing happens.
		if (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			activity.finish();
		}
	}

	/** 只移出栈，不结束（Activity销毁时调用） */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
