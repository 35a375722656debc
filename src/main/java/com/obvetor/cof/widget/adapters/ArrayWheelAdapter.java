/*
 * Supplies a wheel with one centred, single-line TextView per array element, showing the element's
 * toString(). getItem reuses a TextView handed back as convertView, or builds a styled one through
 * newTextView. registerDataSetObserver and unregisterDataSetObserver only add to and remove from
 * the observers list.
 */
package com.obvetor.cof.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组数据的滚轮适配器：每项是一个居中的TextView
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	/**
	 * Fully opaque grey (alpha byte 0xFF), applied only to views built by newTextView.
	 */
	private static final int TEXT_COLOR = 0xFF585858;

	private Context context;
	private T[] items;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the array gives null instead of an exception, e.g. index 3 or -1 with
		// three items.
		if (index < 0 || index >= items.length) {
			return null;
		}
		// A convertView that is not a TextView is dropped and a new view built, so every returned
		// view carries the style set in newTextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// The wheel gets no view for empty slots.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setTextColor(TEXT_COLOR);
		view.setLines(1);
		// Converts 8dp to pixels with the display density, e.g. 16px at density 2.0; the padding
		// is applied above and below only.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		view.setPadding(0, pad, 0, pad);
		return view;
	}
}
