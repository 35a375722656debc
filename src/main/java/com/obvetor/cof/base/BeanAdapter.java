/*
 * Adapter base over a list kept by reference; subclasses write getView and may use the shared
 * image options.
 */
package com.obvetor.cof.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 以List为数据的适配器基类，getView由子类实现
 */
public abstract class BeanAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	protected DisplayImageOptions options = BaseActivity.options;

	public BeanAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}
}
