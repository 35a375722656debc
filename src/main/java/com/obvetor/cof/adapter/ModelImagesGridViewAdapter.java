/*
 * Grid adapter for a model's images, where each cell shows a remote or local picture with a remove
 * button, or the shared add bitmap. Tapping remove broadcasts an ACTION_MODELEDITACTIVITY intent
 * carrying type ACTION_REMOVE, this adapter's ModelId and the cell position. It is sent through
 * ModelEditActivity.mContext under ConstantsValues.BROADCAST_PERMISSION.
 */
package com.obvetor.cof.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvetor.cof.R;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.activity.ModelEditActivity;
import com.obvetor.cof.base.BeanAdapter;
import com.obvetor.cof.base.ViewHolder;
import com.obvetor.cof.model.ModelImageParam;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlavia.lib.utils.StringUtils;

import java.util.List;

public class ModelImagesGridViewAdapter extends BeanAdapter<ModelImageParam> {
	private Context context;
	/**
	 * Identifies, in each remove broadcast, the model this grid belongs to.
	 */
	public int ModelId =0;
	List<ModelImageParam> urlList;

	public ModelImagesGridViewAdapter(int ModelId,Context context, List<ModelImageParam> list) {
		super(context, list);
		this.context = context;
		this.urlList = list;
		this.ModelId = ModelId;
	}

	@Override
	public int getCount() {

		return urlList.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, position, view, parent,
				R.layout.shop_save_photo_grid_item);
		ImageView img = holder
				.getView(R.id.id_mode_save_photo_video_grid_img);
		Button btn = holder
					.getView(R.id.id_save_photo_video_grid_btn);
		ModelImageParam imageParam =  list.get(position);
		if (imageParam != null) 
		{
			String pathStr = imageParam.pathStr;
			boolean isBitmap = imageParam.isBitmap;
			// A non-empty path gets a visible remove button; a path containing "http" loads
			// through ImageLoader with the options field, and any other path through Glide. An
			// empty path with isBitmap set shows ModelEditActivity.mBitImgAdd and hides the
			// button.
			if (!StringUtils.isEmpty(pathStr)) 
			{
				btn.setVisibility(View.VISIBLE);
				if (pathStr.contains("http")) {
					ImageLoader.getInstance().displayImage(pathStr, img, options);	
				}else {
					Glide.with(context).load(pathStr).into(img);
				}
				
			}else if (isBitmap) 
			{
				btn.setVisibility(View.GONE);
				img.setImageBitmap(ModelEditActivity.mBitImgAdd);	
			}
			
		}
		
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent("ACTION_MODELEDITACTIVITY");
				intent.putExtra("type", "ACTION_REMOVE");
				intent.putExtra("ModelId", ModelId);
				// The position key is spelled "postion", so a receiver must read that exact name.
				intent.putExtra("postion", position);
				ModelEditActivity.mContext.sendBroadcast(intent, ConstantsValues.BROADCAST_PERMISSION);
				
			}
		});

		return holder.getConvertView();
	}

	public interface PhotoVideoGridListener {

		void removeUrls(int position, int type);
	}
}
