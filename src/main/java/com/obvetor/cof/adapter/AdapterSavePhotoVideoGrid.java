/*
 * Grid adapter for a list of bitmaps. Each cell, obtained through the shared ViewHolder from the
 * save-photo grid item layout, shows its bitmap, or an add placeholder for a null entry.
 */
package com.obvetor.cof.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvetor.cof.R;
import com.obvetor.cof.base.BeanAdapter;
import com.obvetor.cof.base.ViewHolder;

import java.util.List;

public class AdapterSavePhotoVideoGrid extends BeanAdapter<Bitmap> {
	List<String> urlList;

	public AdapterSavePhotoVideoGrid(Context context, List<Bitmap> list,
			List<String> urlList) {
		super(context, list);
		this.urlList = urlList;

	}

	public static int ACTIVITY_TAG = 0;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, position, view, parent,
				R.layout.shop_save_photo_grid_item);
		ImageView img = holder
				.getView(R.id.id_save_photo_video_grid_img);

		// A null entry marks the add cell; both branches set the image, so a recycled cell never
		// keeps an old bitmap.
		if (list.get(position) == null) {
			img.setImageResource(R.drawable.save_photo_video_add);
		} else {

			img.setImageBitmap(list.get(position));
		}

		return holder.getConvertView();
	}

	/**
	 * Callback for removing the entry at a position, along with a type code.
	 */
	public interface PhotoVideoGridListener {

		void removeUrls(int position, int type);
	}
}
