/*
 * Binds community entries to rows that show a like count and a preview image, and turns taps into
 * broadcasts rather than direct calls. A tap on the like area or on the image sends an intent with
 * action com.obvetor.cof.activity.CommunityActvity, a type extra of "good" or "imgModel" and the
 * row position. It is sent through CommunityActvity.mContext under
 * ConstantsValues.BROADCAST_PERMISSION, so only receivers holding that permission get it.
 */
package com.obvetor.cof.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.cof.R;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.activity.CommunityActvity;
import com.obvetor.cof.base.BaseActivity;
import com.obvetor.cof.base.BeanAdapter;
import com.obvetor.cof.model.Community;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommunityAdapter extends BeanAdapter<Community.CommunityModel> {
	private List<Community.CommunityModel> list;
	private Context context;

	public CommunityAdapter(Context context, List<Community.CommunityModel> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	/**
	 * Views of one row, cached in the row's tag so that a recycled row skips findViewById.
	 */
	class RowItem {
		/**
		 * 预览图
		 */
		public ImageView image;
		public LinearLayout mGoodLayout;
		public TextView mGoodText;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初始化
		RowItem item = null;
		// Only a new row is inflated and looked up; a recycled row reuses the RowItem stored in
		// its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_community_item, null);
			item = new RowItem();
			item.image = (ImageView) convertView.findViewById(R.id.id_adapter_community_img_preview);
			item.mGoodLayout = (LinearLayout) convertView.findViewById(R.id.id_adapter_commnuity_layout_good);
			item.mGoodText = (TextView) convertView.findViewById(R.id.id_adapter_community_text_good);
			convertView.setTag(item);
		} else {
			item = (RowItem) convertView.getTag();
		}
		item.mGoodText.setText(list.get(position).good);
		ImageLoader.getInstance().displayImage(list.get(position).previewImage, item.image, BaseActivity.options);

		// New listeners are made on every bind so the broadcast position matches the row's current
		// position, since recycled views move between positions.
		item.mGoodLayout.setOnClickListener(new OnCommunityItemGoodClickListener(position));
		item.image.setOnClickListener(new OnCommunityItemImageClickListener(position));

		return convertView;
	}

	/**
	 * 图片点赞监听
	 * 
	 */
	private class OnCommunityItemGoodClickListener implements View.OnClickListener {
		int position = 0;

		public OnCommunityItemGoodClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// The action string and the type values "good" and "imgModel" are the only things that
			// tell the two kinds of tap apart for the receiver.
			Intent mIntent = new Intent("com.obvetor.cof.activity.CommunityActvity");
			mIntent.putExtra("type", "good");
			mIntent.putExtra("position", position);
			CommunityActvity.mContext.sendBroadcast(mIntent, ConstantsValues.BROADCAST_PERMISSION);
		}

	}

	/**
	 * 模具点击监听
	 * 
	 */
	private class OnCommunityItemImageClickListener implements View.OnClickListener {
		int position = 0;

		public OnCommunityItemImageClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Intent mIntent = new Intent("com.obvetor.cof.activity.CommunityActvity");
			mIntent.putExtra("type", "imgModel");
			mIntent.putExtra("position", position);
			CommunityActvity.mContext.sendBroadcast(mIntent, ConstantsValues.BROADCAST_PERMISSION);
		}

	}
}
