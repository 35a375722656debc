/*
 * Keeps one holder per inflated row, stored as the row's tag, and caches each child lookup by id
 * so a row is searched once per id.
 */
package com.lanlavia.lib.manager;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表条目的ViewHolder：条目布局只在没有可复用的同布局条目时加载
 */
public class HolderManager {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final int mLayoutId;

	private HolderManager(ViewGroup parent, int layoutId) {
		mLayoutId = layoutId;
		mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static HolderManager get(int position, View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null && convertView.getTag() instanceof HolderManager
				&& ((HolderManager) convertView.getTag()).mLayoutId == layoutId) {
			return (HolderManager) convertView.getTag();
		}
		return new HolderManager(parent, layoutId);
	}

	public View getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = mConvertView.findViewById(id);
			mViews.put(id, view);
		}
		return view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
