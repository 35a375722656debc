/*
 * Read-only preview grid for model images with no remove button, showing at most the first ten
 * entries. A path containing "http" loads through ImageLoader, and any other path through Glide.
 */
package com.obvetor.cof.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvetor.cof.R;
import com.obvetor.cof.base.BeanAdapter;
import com.obvetor.cof.base.ViewHolder;
import com.obvetor.cof.model.ModelImageParam;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ModelImagesGridViewForPreviewAdapter extends
		BeanAdapter<ModelImageParam> {
	private Context context;

	List<ModelImageParam> list;

	public ModelImagesGridViewForPreviewAdapter(Context context,
			List<ModelImageParam> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(
				context,
				position,
				view,
				parent,
				R.layout.shop_save_photo_grid_preview_item);
		ImageView img = holder
				.getView(R.id.id_mode_save_photo_video_grid_preview_img);
		// Positions 0 to 9 are shown and later ones are hidden.
		if (position <=9) 
		{
			img.setVisibility(View.VISIBLE);
			ModelImageParam imageParam =  list.get(position);
			if (imageParam != null) 
			{
				String pathStr = imageParam.pathStr;
				if (pathStr != null) 
				{
					if (pathStr.contains("http")) {
						ImageLoader.getInstance().displayImage(pathStr, img, options);	
					}else {
						Glide.with(context).load(pathStr).into(img);
					}
				}
			}
		}else {
			// Visibility is set in both branches because a recycled cell may come from the other
			// range. With 12 entries, positions 10 and 11 still count as cells but render as GONE.
			img.setVisibility(View.GONE);
		}
		return holder.getConvertView();
	}

	public interface PhotoVideoGridListener {

		void removeUrls(int position, int type);
	}
}
