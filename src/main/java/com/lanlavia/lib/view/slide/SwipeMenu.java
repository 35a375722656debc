/*
 * Holds only the context given at construction and returns it.
 */
package com.lanlavia.lib.view.slide;

import android.content.Context;

/**
 * 侧滑菜单，由SwipeMenuCreator填充
 */
public class SwipeMenu {

	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
