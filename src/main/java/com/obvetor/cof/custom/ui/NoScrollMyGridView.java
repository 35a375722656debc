/*
 * Grid that measures tall enough to show every row when placed inside a scrolling parent.
 */
package com.obvetor.cof.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：放在列表条目里时显示全部行
 */
public class NoScrollMyGridView extends GridView {

	public NoScrollMyGridView(Context context) {
		super(context);
	}

	public NoScrollMyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollMyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's 30 size bits; with
		// AT_MOST the grid takes its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
