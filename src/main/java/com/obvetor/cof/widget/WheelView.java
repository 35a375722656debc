/*
 * Picker that draws adapter rows itself instead of holding child views: the current item sits in a
 * highlighted middle band, with its neighbours drawn above and below, shifted by the drag offset.
 * Touch moves feed drag, which turns each full row height of travel into a one-step change through
 * changeItem, the one place that clamps the index and notifies listeners. Row height comes from
 * measuring row 0 once and is cached until a new adapter is set.
 */
package com.obvetor.cof.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvetor.cof.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：中间一项为当前项，上下拖动每过一项高度换一项，并通知变换监听（旧值，新值）
 */
public class WheelView extends View {

	private static final int DEFAULT_ITEM_HEIGHT = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;

	/** 拖动中尚未换项的偏移 */
	private float scrollOffset;
	private float lastY;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/** 绘制用的复用条目 */
	private List<View> itemViews = new ArrayList<View>();
	private Paint centerPaint = new Paint();
	private Paint linePaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		centerPaint.setColor(0x22000000);
		linePaint.setColor(0xFFBBBBBB);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// Zeroing itemHeight and clearing itemViews makes the next measure and draw use rows from
		// the new adapter.
		itemHeight = 0;
		itemViews.clear();
		scrollOffset = 0;
		int count = getItemsCount();
		// A current index past the new end is pulled back to the last item, or to 0 for an empty
		// adapter, without notifying listeners.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		scrollOffset = 0;
		changeItem(index);
		invalidate();
	}

	private void changeItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		// Listeners hear only real changes, such as 3 to 4; an index that is the same, or clamps
		// to the same, is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (getItemsCount() > 0) {
			View view = viewAdapter.getItem(0, null, null);
			if (view != null) {
				int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				view.measure(spec, spec);
				itemHeight = view.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = DEFAULT_ITEM_HEIGHT;
			}
			return itemHeight;
		}
		return DEFAULT_ITEM_HEIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		View scrap = null;
		for (int i = 0; i < getItemsCount(); i++) {
			// One scrap view is passed back each time, so the adapter can rebind it for each index
			// while the widest measured width is kept.
			scrap = viewAdapter.getItem(i, scrap, null);
			if (scrap != null) {
				scrap.measure(spec, spec);
				maxWidth = Math.max(maxWidth, scrap.getMeasuredWidth());
			}
		}
		int width = maxWidth + getPaddingLeft() + getPaddingRight();
		// With 5 visible items of 40 px and no padding, the wheel asks for 200 px.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int w = right - left;
		// The band is centred: a 200 px tall area with 40 px rows places it from 80 to 120.
		int centerTop = top + (bottom - top - h) / 2;

		canvas.save();
		canvas.clipRect(left, top, right, bottom);

		// 中间当前项的高亮带
		canvas.drawRect(left, centerTop, right, centerTop + h, centerPaint);
		canvas.drawLine(left, centerTop, right, centerTop, linePaint);
		canvas.drawLine(left, centerTop + h, right, centerTop + h, linePaint);

		// One extra row on each side, 3 for 5 visible items, fills the gap that opens while
		// dragging.
		int half = visibleItems / 2 + 1;
		int slot = 0;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			// Slots count only drawn rows, so each slot's view from the last frame is offered back
			// to the adapter.
			View convert = slot < itemViews.size() ? itemViews.get(slot) : null;
			View view = viewAdapter.getItem(index, convert, null);
			if (view == null) {
				continue;
			}
			if (slot < itemViews.size()) {
				itemViews.set(slot, view);
			} else {
				itemViews.add(view);
			}
			slot++;
			view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
			canvas.save();
			// Row i is drawn i row heights from the band, plus the drag offset that has not yet
			// changed the item.
			canvas.translate(left, centerTop + i * h + scrollOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			drag(y - lastY);
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing drops any partial offset, snapping back to the current item without
			// changing it.
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 手指向下拖（dy大于0）显示前面的项，向上拖显示后面的项；每满一项高度换一项
	 */
	private void drag(float dy) {
		int h = getItemHeight();
		int count = getItemsCount();
		scrollOffset += dy;
		// With 40 px rows and an offset of 95, two rounds step back two items and leave 15; at
		// either end the loop stops with the offset at 0.
		while (scrollOffset >= h || scrollOffset <= -h) {
			int step = scrollOffset > 0 ? -1 : 1;
			int next = currentItem + step;
			if (next < 0 || next >= count) {
				scrollOffset = 0;
				break;
			}
			scrollOffset += step * h;
			changeItem(next);
		}
		// At the first item a downward offset, and at the last an upward one, would show empty
		// space, so the offset is dropped.
		if ((currentItem == 0 && scrollOffset > 0) || (currentItem == count - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
		}
		invalidate();
	}
}
