/*
 * Feeds a horizontal list of template images in which the last two positions show built-in
 * drawables instead of loading their strings. For example, with five entries, positions 0 to 2
 * load their URLs through ImageLoader, position 3 shows moban1, and position 4 shows moban2 with
 * its trailing frame visible.
 */
package com.obvetor.cof.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvetor.cof.R;
import com.obvetor.cof.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
	private List<String> mList;
	private Context mContext;
	private Handler mHandler;

	public HorizontalListViewAdapter(Context context, List<String> list, Handler mHandler) {
		mContext = context;
		mList = list;
		this.mHandler = mHandler;

	}

	public int getCount() {

		return mList.size();
	}

	public Object getItem(int position) {

		return mList.get(position);
	}

	/**
	 * Every item reports id 0.
	 */
	public long getItemId(int arg0) {

		return 0;
	}

	class RowItem {
		FrameLayout first;
		ImageView image;
		FrameLayout last;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		RowItem item = null;
		if (null == v) {
			v = LayoutInflater.from(mContext).inflate(R.layout.moban_item, null);
			item = new RowItem();
			item.first = (FrameLayout) v.findViewById(R.id.moban_br_first);
			item.image = (ImageView) v.findViewById(R.id.moban_image);
			item.last = (FrameLayout) v.findViewById(R.id.moban_br_last);
			
			v.setTag(item);
		} else {
			item = (RowItem) v.getTag();
		}
		// Each branch sets the trailing frame's visibility because rows are recycled. With a
		// single entry, position 0 matches size minus one and shows moban2.
		if (position == mList.size() - 2) {
			item.last.setVisibility(View.GONE);
			item.image.setImageResource(R.drawable.moban1);
		} else if (position == mList.size() - 1) {
			
			item.last.setVisibility(View.VISIBLE);
			item.image.setImageResource(R.drawable.moban2);
		}else {
			item.last.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(mList.get(position), item.image,BaseActivity.options);
		}
		return v;
	}

}
