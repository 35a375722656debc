/*
 * Edits a list of post-style entries, each with a name, avatar, text, time line, up to nine images
 * and a list of replies and likes, all held in the static mList so that other screens and later
 * visits see the same objects. initData fills mList either from a serialized EditInfo passed in
 * the intent (loadServiceData) or with one blank entry (init), and ModelAdapter binds each entry
 * to a row whose text watchers write edits straight back into mList. Tapping an avatar or the add
 * tile records the row in liuri_position and the target in imageType, then opens the photo popup.
 * The camera or gallery result then goes through getFilePathFromUri, getimage and
 * ModelAdapter.getpath, which stores the compressed copy's path in that row. A broadcast carrying
 * ACTION_MODELEDITACTIVITY asks to remove one image after a confirm dialog, and a wheel popup
 * produces the time text kept in systime.
 */
package com.obvetor.cof.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obvetor.cof.R;
import com.obvetor.cof.adapter.AdapterSavePhotoVideoGrid;
import com.obvetor.cof.adapter.ModelImagesGridViewAdapter;
import com.obvetor.cof.base.BaseActivity;
import com.obvetor.cof.base.BeanAdapter;
import com.obvetor.cof.base.ViewHolder;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.custom.ui.NoScrollMyGridView;
import com.obvetor.cof.custom.ui.ShopCustomDialog;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.MessageModel;
import com.obvetor.cof.model.MessageModel.zanData;
import com.obvetor.cof.model.ModelImageParam;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.popuwindow.CommentPopupWindow;
import com.obvetor.cof.utils.BmpUtils;
import com.obvetor.cof.utils.ContactService;
import com.obvetor.cof.utils.MyFileUtil;
import com.obvetor.cof.widget.OnWheelChangedListener;
import com.obvetor.cof.widget.WheelView;
import com.obvetor.cof.widget.adapters.ArrayWheelAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图文编辑器编辑页面
 */
@SuppressLint("NewApi")
public class ModelEditActivity extends BaseActivity implements OnWheelChangedListener {

	// 请求类型
	private static final int IMAGE_TYPE_HEAD= 1; // 头像
	// 请求类型
	private static final int IMAGE_TYPE_CONTENT = 2; // 内容区图片
	@ViewInject(R.id.ll)
	private LinearLayout ll;
	/**
	 * Created and registered in initView; onDestroy unregisters it only when it is non-null.
	 */
	private RemoveModelItemImageReceiver removeModelItemImageReceiver;
	// 存放图片路径集合(包括有http网络路径)
	public static List<MessageModel> mList = new ArrayList<MessageModel>();
	public static List<MessageModel> mPreShowList = new ArrayList<MessageModel>();
	
	/**
	 * Holds the "HH:mm" text last confirmed in the time wheel popup.
	 */
	public static String systime = "";
	private Bundle mBundle;

	/**
	 * Set to this activity in initView; toasts and the receiver registration use it.
	 */
	public static Context mContext;// 图文编辑
	public static Bitmap mBitImgAdd;// 添加图片的bitmap

	ModelAdapter mAdapter;
	View view;
	LayoutInflater inflater;
	CommentPopupWindow pop;
	CommentPopupWindow wPop;
	TextView keyText;
	EditText valueEdit;
	ListView zam_listview;
	/**
	 * Content URI created by startCamera for the camera app to write into; onActivityResult reads
	 * it back for request code 1.
	 */
	Uri uri;
	/**
	 * Path of the picked image, then of its compressed copy; getpath sets it back to null once the
	 * path is stored.
	 */
	private String srcPath;

	/**
	 * Row whose reply button was last tapped.
	 */
	int mPosition;
	@ViewInject(R.id.model_listview)
	private ListView model_listview;
	@ViewInject(R.id.add_systime)
	private TextView add_systime;
	
	// 判断当前编辑的是头像还是内容区图片
	private int imageType = 0;
	
	/**
	 * Last image decoded by the download handler; model_w and model_h hold the display size
	 * derived from it.
	 */
	public static  Bitmap model_bitmap;
	// 网络图片下载到本地的路径
	public static  String uriOnly;
	
	// 添加回复图片的下标
	private int liuri_position = 0;

	/**
	 * setContentView must come before ViewUtils.inject so the annotated views can be found in the
	 * inflated layout.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_model_edit);
		ViewUtils.inject(this);
		mContext = this;
		// Every slot ends as the plain number (0 to 59), because the assignment after the if
		// replaces the padded form; the confirm button in initPopup adds the leading zero itself.
		for (int i = 0; i < minutes.length; i++) {
			if (i < 10) {
				minutes[i] = "0" + i;

			}

			minutes[i] = i + "";

		}

		inflater = LayoutInflater.from(this);
		// 加载添加图片图片
		mBitImgAdd = BitmapFactory.decodeResource(getResources(),
				R.drawable.save_photo_video_add);

		// Both popups anchor to a view of the layout and use inflater, so they are built only
		// after setContentView and the inflater assignment.
		initPopupWindow();
		initPopup();
		 // 添加广播接收器
        registRemoveModelItemImageReceiver();
	}

	@Override
	protected void initData() {
		// Intent extras decide the source: with extras the entries come from the serialized
		// EditInfo, without them one blank entry is created.
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			loadServiceData();
			//处理网络路径下载到本地
		    for (int i = 0; i < mList.size(); i++) {
		    	// Only the first image of each entry is checked, and only a path containing "http"
		    	// is downloaded.
		    	if(mList.get(i).urllist != null && mList.get(i).urllist.size()>0)
				{
		    		ModelImageParam param = mList.get(i).urllist.get(0);
					if(param != null)
					{
				
						final String path = param.pathStr;
						if(path != null  && path.contains("http"))
						{
							try {
								
								// The download runs off the main thread and hands off through
								// message 1. Each thread writes the static uriOnly, so the handler
								// decodes whatever path was stored last when it runs.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											
										
										
										uriOnly = ContactService.getImageURI(path);
										handler.sendMessage(handler.obtainMessage(1));
										}catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
								} catch (Exception e) {e.printStackTrace();}
							
						}
					 
					}	
					
				}
			}
			
		} else {
			init();

		}
		Log.i("One", mList.toString());

		// The adapter wraps mList itself, so later changes to mList show after
		// notifyDataSetChanged.
		mAdapter = new ModelAdapter(this, mList);
		model_listview.setAdapter(mAdapter);
		add_systime.setText(Html.fromHtml("<u>添加导航时间</u>"));
	}

	
	
/**
 * Created while the activity is constructed on the main thread, so its messages run on the main
 * thread, where touching the bitmap fields and views is allowed.
 */
@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if(uriOnly != null)
				{
					File f = new File(uriOnly);
					
					
					
					if(f.exists())
					{
						// The sample size grows with file size: over 10 MB gives 10, over 5 MB
						// gives 5, over 1 MB gives 2, otherwise 1. For example, a 3 MB file is
						// decoded at half width and height.
						int compress = 1;
						
						if(f.length()>1024*1024*10)
						compress = 10;
						else if(f.length()>1024*1024*5)
						compress = 5;
						else if(f.length()>1024*1024*2)
							compress = 2;
						else if(f.length()>1024*1024*1)
							compress = 2;
						Bitmap	bm = BitmapFactory.decodeFile(uriOnly, getBitmapOption(compress));
						
					
						if(bm != null)
					  {
					
						model_bitmap = bm;
						
					
					
						if(model_bitmap.getWidth() > 0 && model_bitmap.getHeight() > 0)
						{
							model_w = model_bitmap.getWidth();
							model_h = model_bitmap.getHeight();
							// biLi is height over width in both branches. Example: 1200x900 gives
							// 0.75; the first check sets 610x457, and the final else then sets
							// 450x337.
							float biLi = 1f;
							if(model_w > model_h)
								biLi = (float)model_h/(float)model_w;
							else
								biLi = (float)model_h/(float)model_w;
							
							if((model_w>1000))
							{
								model_w = 610;
								model_h = (int) (model_w*biLi);
								
							}
							// Example: 900x600 gives 500x333 here and the else chain is skipped;
							// any width of 800 or less, such as 400x300, reaches the last else and
							// becomes 450 wide (450x337).
							if((model_w>800))
							{
								model_w = 500;
								model_h = (int) (model_w*biLi);
								
							}
							else if((model_w<=550 && model_w >= 800))
							{
								if((model_w<=350 && model_w >= 550))
								{
									if(!(model_w<=0 && model_w >= 350))
									{
										model_w  = 200;
										model_h = (int) (model_w*biLi);
									}
								}
								else
								{
									model_w  = 300;
									model_h = (int) (model_w*biLi);
								}
							}
								else
								{
									model_w  = 450;
									model_h = (int) (model_w*biLi);
								}
							

						}
					
					  }	
					


					}
				}
				
				break;

			default:
				break;
			}

		};
	};
    
	 /**
	  * Asks for a garbage collection before decoding; inPurgeable lets older Android versions
	  * reclaim the pixel memory, and inSampleSize decodes at 1/n of each side.
	  */
	 private BitmapFactory.Options getBitmapOption(int inSampleSize) {
	        System.gc();
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPurgeable = true;
	        options.inSampleSize = inSampleSize;
	        return options;
	    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the compressed copies that getimage wrote into the icon directory, so those
		// files last only as long as this screen.
		File f = new File(FileUtils.getIconDir()) ;
		MyFileUtil.deleteAllFiles(f);
		 if (removeModelItemImageReceiver != null) {
		   unregisterReceiver(removeModelItemImageReceiver);
		 }
	}
	
	/**
	 * Ids listed here without a matching case go to default and do nothing.
	 */
	@OnClick({R.id.back, R.id.begin_design_btn, 2131034170, 2131034173, 2131034174, 2131034178, 2131034180, R.id.model_add_btn, R.id.add_systime})
	public void OnClick(View v) {
		isAdd = false;
		switch (v.getId()) {
	
		case R.id.back:

			// backDialog returns at once; leaving the screen is done by its confirm button.
			backDialog();
			if(back_result)
			{
				mList.clear();
				AppManager.getAppManager().finishActivity();
				back_result = false;
				
			}
			break;

		case R.id.add_systime:
		
			wPop.start();
			
			break;

	
		case R.id.model_add_btn:
			// A new entry is added only when every existing entry has a name; the toast names the
			// first offender by 1-based number, so an unnamed second entry reports "第2条".
			for (int i = 0; i < mList.size(); i++) {
				if(mList.get(i) == null || StringUtils.isEmpty(mList.get(i).user)) {
					Toast.makeText(mContext, "请在第" + (i+1) + "条说说添加名称", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		
			init();
			
			
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.begin_design_btn:
      
			// Preview uses the same name check, and an empty bundle is passed to the next screen.
			for (int i = 0; i < mList.size(); i++) {
				if(mList.get(i) == null || StringUtils.isEmpty(mList.get(i).user)) {
					Toast.makeText(mContext, "请在第" + (i+1) + "条说说添加名称", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			Bundle bundle = new Bundle();
				skipActivity(bundle, PreviewActivity.class);
			
			break;
		
	
		default:
			break;
		}
	}

	/**
	 * Back shows the exit dialog. The method returns false and does not call super, so the key by
	 * itself does not leave the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDialog();
		}

		return false;

	}

	/**
	 * The view fields are shared by all rows and overwritten on each getView, so the listeners
	 * capture position and their own view rather than reading these fields later.
	 */
	public class ModelAdapter extends BeanAdapter<MessageModel> {

		TextView del_btn, many_zan;
	
		Context mContext;

		EditText  say_time, user_content,user_name;
		ImageView  user_img;
		RelativeLayout add_release;
	
		LinearLayout mLayoutModelItem;
		NoScrollMyGridView mImagesGV;

		public ModelAdapter(Context context, List<MessageModel> list) {
			super(context, list);
			mContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(context, position, convertView,
					parent, R.layout.coment_model_one);
			// Every call binds the row, so a recycled view shows its new position's data.
			{

				user_img = holder.getView(R.id.user_img);
				user_name = holder.getView(R.id.user_name);
				user_content = holder.getView(R.id.user_content);
			
				say_time = holder.getView(R.id.say_time);
				add_release = holder.getView(R.id.add_release);
				many_zan = holder.getView(R.id.many_zan);
				del_btn = holder.getView(R.id.del_btn);
				mImagesGV = holder.getView(R.id.id_model_gv_images);
				mLayoutModelItem = holder.getView(R.id.id_model_item_layout);

				// The grid gets a copy of the images plus a trailing add tile (ModelImageParam
				// with null path and true) while there are fewer than nine. Example: three images
				// give four cells, and cell 3 is the add tile; at nine images no tile is added.
				final int size = list.get(position).urllist.size();
				List<ModelImageParam> modelImageParamList = new ArrayList<ModelImageParam>();
				modelImageParamList.addAll(list.get(position).urllist);
			
					if(size>=0 && list.get(position).urllist.size() < 9)
					{
						imageParam = new ModelImageParam(null, true);
						modelImageParamList.add(imageParam);
					
						ModelImagesGridViewAdapter mAdapterModelImages = new ModelImagesGridViewAdapter(
								position, mContext, modelImageParamList);
						mImagesGV.setAdapter(mAdapterModelImages);
					}
					
					else
					{
						ModelImagesGridViewAdapter mAdapterModelImages = new ModelImagesGridViewAdapter(
								position, mContext, modelImageParamList);
						mImagesGV.setAdapter(mAdapterModelImages);
						
					}
				

				// Only a tap on the cell whose index equals the image count, that is the add tile,
				// opens the popup; with nine images no index matches.
				mImagesGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int modelImagesPositon, long id) {
						imageType = IMAGE_TYPE_CONTENT;
				
						// 点击的是最后的“添加”项
						if (modelImagesPositon == size) {
							liuri_position = position;
							
							pop.start();
						}
					}
				});

				// Row 0 never shows the delete button, so the list cannot be emptied from this
				// screen.
				del_btn.setVisibility(View.VISIBLE);
				
				if(position == 0)
				{
					del_btn.setVisibility(View.GONE);
				}
			
			
				
                // The tags let each TextChangeListener check that the field it watches still
                // belongs to its position before writing into mList. They are set before the
                // texts, so the listeners that a recycled view keeps from its earlier row ignore them.
                user_name.setTag(position);
                user_content.setTag(position);
				say_time.setTag(position);
				// Empty values are set to "" explicitly so a recycled row does not keep the
				// previous row's text.
				if (!StringUtils.isEmpty(list.get(position).user)) {

					user_name.setText(list.get(position).user);
				} else {
					user_name.setText("");
				}
			
				if (!StringUtils.isEmpty(list.get(position).releasetime)) {

					say_time.setText(list.get(position).releasetime);
				} else {
					say_time.setText("");
				}
		
		
				 user_content.setText(list.get(position).content);
				
				
				// Counts replies with a non-empty Name. Example: three replies, one with a null
				// Name, shows "已添加2条回复". The placeholder reply from init has a null Name, so a
				// fresh entry shows the add label.
				count = 0;
				count = list.get(position).list.size();
				for (int i = 0; i < list.get(position).list.size(); i++) {

					if (StringUtils.isEmpty(list.get(position).list.get(i).Name)) {

						count--;
					}
				}

				if(count == 0 )
				{
					
					many_zan.setText("添加回复和赞");
				
				}
				else 
				{
					many_zan.setText("已添加"+count+"条回复");
				
				}
				
				
				

				// The avatar may be a local path or a URL, and Glide loads either; with none set,
				// the default icon is shown.
				if (!StringUtils.isEmpty(list.get(position).userimg)) {

					Glide.with(mContext).load(list.get(position).userimg).into(user_img);
				} else {

					user_img.setImageResource(R.drawable.icon_moren);
				}

				user_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						liuri_position = position;
						imageType = IMAGE_TYPE_HEAD;
				
			
						pop.start();

					}
				});

		

			
			
				// Each bind adds another watcher to the same field, so a field can hold several;
				// the tag check makes all but the one for the current position do nothing.
				user_name.addTextChangedListener(new TextChangeListener(0, position, user_name));
				user_content.addTextChangedListener(new TextChangeListener(1, position, user_content));
				say_time.addTextChangedListener(new TextChangeListener(2, position, say_time));
			
				add_release.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Makes sure the entry has at least one reply object before the reply
						// screen opens, and passes the row index as "position".
						if(list.get(position).list.size() == 0)
							list.get(position).list.add(new zanData());
						
						mPosition = position;
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						skipActivity(bundle, ReleaseActivity.class);

					}
				});
		
				del_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					
						// position was captured at bind time; notifyDataSetChanged rebinds every
						// row so later rows get their shifted indices.
						mList.remove(position);
						mAdapter.notifyDataSetChanged();
					}
				});

				// The bottom area of the row layout is always hidden on this screen.
				LinearLayout zam_buttom_ll = holder.getView(R.id.zam_buttom_ll);
				zam_buttom_ll.setVisibility(View.GONE);

			}

			return holder.getConvertView();
		}

		/**
		 * type picks the field to write: 0 name, 1 content, 2 time line. view is the EditText
		 * being watched, and its tag identifies the row it shows now.
		 */
		public class TextChangeListener implements TextWatcher {
			int type;
			int position;
			View view;

			public TextChangeListener(int type, int position, View view) {
				this.type = type;
				this.position = position;
				this.view = view;
			}

			@Override
			public void afterTextChanged(Editable s) {
				switch (type) {
				case 0:
					
					// A mismatch means the view was recycled to another row since this watcher was
					// added, so the write is skipped.
					if (position == Integer.valueOf(view.getTag() + "")) {

						mList.get(position).user = s.toString();

					}
					break;
				case 1:
					
					if (position == Integer.valueOf(view.getTag() + "")) {

						mList.get(position).content = s.toString();
					}

					break;
				
			
				
				case 2:
					if (position == Integer.valueOf(view.getTag() + "")) {

						mList.get(position).releasetime = s.toString();

					}
					break;
		
				default:
					break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		}

		/**
		 * Stores a new image path in the row recorded in liuri_position; null or empty paths, such
		 * as a failed decode in getimage, are ignored, and imageType 0 stores nothing.
		 */
		private void getpath(String img_path) {
			if (img_path != null && !img_path.equals("")) {

				// For the avatar, both userimg and url take the new path.
				if(imageType == IMAGE_TYPE_HEAD)
				{
					mList.get(liuri_position).userimg = img_path;
					mList.get(liuri_position).url= img_path;
					mAdapter.notifyDataSetChanged();
					srcPath = null;
				}else if(imageType == IMAGE_TYPE_CONTENT)
				{
					// Content images are appended at the end of urllist from the srcPath field,
					// which onActivityResult set to the same value, and the path is also recorded
					// in fileList.
					int size = mList.get(liuri_position).urllist.size();
					imageParam = new ModelImageParam(srcPath, false);
					imageParam.pathStr = srcPath;
					mList.get(liuri_position).urllist.add(size, imageParam);
					fileList.add(srcPath);
					mAdapter.notifyDataSetChanged();
					srcPath = null;
				}
				
			}
		}

	}

	/** 初始化数据 **/
	private void init() {

	
		// A blank entry starts with one reply whose fields are null and isZan true; its null Name
		// keeps it out of the reply count in getView.
		List<zanData> zList = new ArrayList<zanData>();
		zanData zData = new zanData();
		zData.Name = null;
		zData.Content = null;
		zData.ReleaseName = null;
		zData.isZan = true;
		zList.add(zData);

		MessageModel model = new MessageModel();
		model.list = zList;
		model.releaseimg = "";
		model.url = "";
		model.user = "";
		model.content = "";
		model.releasetime = "修改时间:刚刚";

		mList.add(model);
		System.out.println(mList.toString());
	}

	/**
	 * 加载服务器的集合数据
	 */
	private void loadServiceData() {
		// Expects an EditInfo under "editInfo" whenever the intent has extras.
		EditInfo info = (EditInfo) mBundle.getSerializable("editInfo");

		if (info.replys != null) {
			for (EditInfo.Replys replys :   info.replys) {
				List<zanData> zList = new ArrayList<zanData>();
				if(replys.reply_comments != null)
				{
					for (EditInfo.Replys.ReplyComment replyComment :   replys.reply_comments) {
						zanData zData = new zanData();
						zData.Name = replaceUserName(replyComment.name);
						zData.Content = replaceUserName(replyComment.text);
						zData.ReleaseName = replaceUserName(replyComment.commentName);
						// Any praise value other than "0" marks the reply as a like.
						zData.isZan = !(replyComment.praise).equals("0")? true : false;
						// Replies with both name and text empty are dropped.
						if (StringUtils.isEmpty(zData.Name) && StringUtils.isEmpty(zData.Content)) {
							continue;
						}
						zList.add(zData);
					}
				}

				MessageModel model = new MessageModel();
				model.list = zList;
				model.userimg = replys.reply_icon;
				model.userimg =   replaceUserName(replys.reply_icon);
				model.user =   replaceUserName(replys.reply_name);
				model.content =  replaceUserName(replys.reply_content.trim());
				model.releasetime = replaceUserName(replys.reply_time);
				
				if(replys.reply_images != null)
				{
					for (String path :   replys.reply_images)
					{
						if(!StringUtils.isEmpty(path) )
						{
					    String headItmagePath = "";
						// The avatar path starts as "" and is replaced only by a non-null avatar,
						// so the replace always runs; with no avatar, "<user_headImage>" becomes
						// an empty string.
						if(UserModel.getInstance().getAvatar() != null)
							headItmagePath = UserModel.getInstance().getAvatar();
					
						if (headItmagePath != null)
						{
						 path = path.replace("<user_headImage>", headItmagePath);
						imageParam = new ModelImageParam(path, false);
						imageParam.pathStr = path;
						model.urllist.add(imageParam);
						}else
						{
							imageParam = new ModelImageParam(path, false);
							imageParam.pathStr = path;
							model.urllist.add(imageParam);
							
						}
						}
					
					}
				}
				
				// An entry is kept if it has a name or at least one image; entries with neither
				// are dropped.
				if(!StringUtils.isEmpty(model.user))
				{
					mList.add(model);
				}else if(model.urllist != null && model.urllist.size() > 0)
				{
					mList.add(model);
				}

			}
		}
	}

	/**
	 * Rebinding on return shows changes made to the shared entries while this screen was stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		mAdapter.notifyDataSetChanged();
	}

	private void initPopupWindow() {

		View view = inflater.inflate(R.layout.layout_popupwindow_photo, null);
		pop = new CommentPopupWindow(getApplicationContext(),findViewById(R.id.model_edit_re), view);
		// 拍照
		view.findViewById(R.id.id_popupwindow_photograph).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCamera();
				pop.close();

			}
		});
		// 相册
		view.findViewById(R.id.id_popupwindow_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gallery pick uses request code 2; the camera in startCamera uses 1.
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, 2);

				pop.close();

			}
		});
		// 取消
		view.findViewById(R.id.id_popupwindow_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.close();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK)

		{
			switch (requestCode) {
			// The camera result carries no data, so the path comes from the URI saved by
			// startCamera.
			case 1:
				srcPath = this.getFilePathFromUri(uri);
				Log.i("One", "srcPath:" + srcPath);
				srcPath = getimage(srcPath);
				
				mAdapter.getpath(srcPath);//图片选择

				break;
			case 2:
				if (data != null) {
					Uri uri = data.getData();
					// 获得图片的uri
					srcPath = this.getFilePathFromUri(uri);
					Log.i("One", "srcPath:" + srcPath);
					srcPath = getimage(srcPath);
					
					mAdapter.getpath(srcPath);

				}
				break;

			}

		}

	}

	/**
	 * Shrinks the picked image so its longer side is roughly 600 px, fixes its rotation, and
	 * writes it as a JPEG at quality 20 into the icon directory. It returns the new file path. For
	 * example, a 3000x2000 photo gives be = 3000/600 = 5. BitmapFactory treats inSampleSize as a
	 * power of two, so it decodes at 1/4 size. A square image is scaled by its height. A file that
	 * cannot be decoded gives null, which the caller ignores.
	 */
	public String getimage(String srcPath) {
		// 图片过大时处理
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// The first decode reads only the bounds, which fill outWidth and outHeight and return no
		// bitmap.
		Bitmap bitmap = null;

		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 600f;// 这里设置高度为600f
		float ww = 600f;// 这里设置宽度为600f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null)
			return null;
		// The rotation is read from the source file's EXIF data before re-encoding, because
		// Bitmap.compress writes no orientation tag.
		int degree = BmpUtils.readPictureDegree(srcPath);
		if (degree > 0) {
			bitmap = BmpUtils.rotaingImageView(degree, bitmap);
		}

		// The name is the time to the second, so two images saved within the same second share a
		// file name and the later overwrites the earlier.
		name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		srcPath = FileUtils.getIconDir() + name + ".jpg";
		File img = new File( srcPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(img);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);

			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return srcPath;
	}

	/**
	 * Holds the last timestamp name used by getimage.
	 */
	String name;

	/**
	 * Reads the DATA column of the first row of a MediaStore query, which gives a file path for
	 * MediaStore image URIs.
	 */
	public String getFilePathFromUri(Uri uri) {
		String[] imgs = { MediaStore.Images.Media.DATA };// 将图片URI转换成存储路径
		// managedQuery ties the cursor to the activity's lifecycle.
		Cursor actualimagecursor = managedQuery(uri, imgs, null, null, null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		return img_path;
	}

	private void startCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ContentValues values = new ContentValues();
			// Inserting an empty MediaStore row yields a URI the camera app writes the photo into;
			// it is kept in the field for onActivityResult.
			uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this.getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
	
    /** 初始化选择时间的窗体  **/

	private void initPopup() {


		// The popup has three wheels: AM or PM, hour 1 to 12, and minute 0 to 59; each is indexed
		// by tCurrent, hCurrent and mCurrent.
		view = LayoutInflater.from(this).inflate(R.layout.wheel_pop, null);
		wPop = new CommentPopupWindow(getApplicationContext(), findViewById(R.id.model_edit_re), view);
		mViewTime = (WheelView) view.findViewById(R.id.id_time);
		mViewHour = (WheelView) view.findViewById(R.id.id_hours);
		mViewMinute = (WheelView) view.findViewById(R.id.id_minute);

		mViewTime.addChangingListener(this);
		mViewHour.addChangingListener(this);
		mViewMinute.addChangingListener(this);

		mViewTime.setViewAdapter(new ArrayWheelAdapter<String>(this, time));
		mViewHour.setViewAdapter(new ArrayWheelAdapter<String>(this, hours));
		mViewMinute.setViewAdapter(new ArrayWheelAdapter<String>(this, minutes));

		mViewTime.setVisibleItems(7);
		mViewHour.setVisibleItems(7);
		mViewMinute.setVisibleItems(7);

		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				wPop.close();
				
				// Converts to 24-hour text: 上午 keeps the hour and 下午 adds 12, with 12 PM giving
				// 24, which is shown as "00". Example: 下午, 3, 5 gives "15:05".
				String currentDate="";
				if(time[tCurrent].equals("上午"))
				{
					currentDate = hours[hCurrent];
				
				}
				else 
				{
					int  result = (Integer.valueOf(hours[hCurrent]))+12;
					currentDate = result+"";
					
					if(currentDate.equals("24"))
						currentDate = "00";
				}
				
				// Minute labels are plain numbers, so values below 10 get a leading zero here.
				if(Integer.valueOf(minutes[mCurrent])<10)
				{
					add_systime.setText(currentDate+":0"+minutes[mCurrent]);
				
				}
				else 
				add_systime.setText(currentDate+":"+minutes[mCurrent]);
				
				// The shown text is also kept in the static systime.
				systime = add_systime.getText().toString();
				
				

			}
		});

	}

	private String[] time = { "上午", "下午" };

	private String[] hours = { "1", "2", "3", "4","5", "6","7", "8","9", "10","11", "12" };

	private String[] minutes = new String[60];

	WheelView mViewTime;
	WheelView mViewHour;
	WheelView mViewMinute;

	/**
	 * Indexes into time, hours and minutes; they start at 0 and match the wheels' first items.
	 */
	int tCurrent = 0;
	int hCurrent = 0;
	int mCurrent = 0;

	/**
	 * Stores the new index of whichever wheel changed; the confirm button reads these indexes.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		if (wheel == mViewTime) {
			tCurrent = newValue;
			

		} else if (wheel == mViewHour) {
			hCurrent = newValue;
		
		} else if (wheel == mViewMinute) {

			mCurrent = newValue;
			

		}
		
	}
	/**
	 * Sets srcPath from a content URI. On KitKat and later it treats the URI as a document URI and
	 * looks the image up by _ID in MediaStore.
	 */
	public void getPath(Uri contentUri)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    String wholeID = DocumentsContract.getDocumentId(contentUri);
		    
		   // A document id such as "image:42" yields "42"; an id without a colon is used whole.
		   String[] cou = wholeID.split(":");
		   String id= null;
		   if(cou.length==1)
		   {
			   id= cou[0];
		   }
		   else
		   {
			   id= cou[1];
		   }
		    

		    String[] column = { MediaStore.Images.Media.DATA };     
		    String sel = MediaStore.Images.Media._ID + "=?";

		    Cursor cursor = UI.getContext().getContentResolver().
		                      query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		                              column, sel, new String[]{ id }, null);  
		    int columnIndex = cursor.getColumnIndex(column[0]);      

		    if (cursor.moveToFirst()) {          
		        srcPath = cursor.getString(columnIndex);  
		      
		    }   
		    cursor.close(); 
		} else {         
		     // Before KitKat the URI is queried directly for its DATA column.
		     String[] projection = { MediaStore.Images.Media.DATA };
		                    Cursor cursor = UI.getContext()
		                              .getContentResolver()
		                              .query(
		                         contentUri, projection,  null,null, null);     
		                      int column_index =   cursor      
		                          .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		             cursor.moveToFirst();   
		         srcPath =  cursor.getString(column_index);
		         System.out.println(srcPath);
		         cursor.close();

		}
	}
	/**
	 * Paths of content images added through getpath.
	 */
	public static List<String> fileList = new ArrayList<String>();

	/**
	 * Registered with ConstantsValues.BROADCAST_PERMISSION, so only senders holding that
	 * permission reach it.
	 */
	private class RemoveModelItemImageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.isEmpty(action) && action.equals(ACTION_MODELEDITACTIVITY)) {
				Bundle extras = intent.getExtras();
				if (extras == null) {
					return;
				}
				String type = extras.getString("type");

				// Bundle.getInt returns 0 for a missing key, so a missing index points at the
				// first entry or image; the range check below still applies.
				final int ModelId = extras.getInt("ModelId");
				final int postion = extras.getInt("postion");
				// Only "ACTION_REMOVE" with indices inside mList and that entry's urllist opens
				// the dialog.
				if (!StringUtils.isEmpty(type) && type.equals("ACTION_REMOVE")
						&& isModelImageIndexValid(ModelId, postion)) {
					ShowIsRemoveModelItemImageDialog(ModelId, postion);
				}
			}
		}
	}
	/**
	 * Example: with two entries, modelId 2 fails, and postion must be below that entry's image
	 * count.
	 */
	private boolean isModelImageIndexValid(int modelId, int postion) {
		if (modelId < 0 || modelId >= mList.size() || mList.get(modelId) == null) {
			return false;
		}
		List<ModelImageParam> urllist = mList.get(modelId).urllist;
		return urllist != null && postion >= 0 && postion < urllist.size();
	}
	/**
	 * ModelItem对话框
	 */
	private void ShowIsRemoveModelItemImageDialog(final int ModelId,final int postion) {
		
		final ShopCustomDialog.Builder builder = new ShopCustomDialog.Builder(ModelEditActivity.this);

		builder.setTitle("删除提示");
		// Indices are shown 1-based to the user.
		builder.setMessage("您选择了第" + (ModelId + 1) + "条说说的第" + (postion + 1) + "个图片" + "\n\n确定要删除么？");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				
				dialog.dismiss();
				
				// Checked again on confirm because the list may have changed while the dialog was
				// open.
				if (isModelImageIndexValid(ModelId, postion) && mList.get(ModelId) != null) {
					if(mList.get(ModelId).urllist != null)
					{
						if (mList.get(ModelId).urllist.get(postion) != null) {
							// postion is an int, so List.remove(int) removes by index rather than
							// by value.
							mList.get(ModelId).urllist.remove(postion);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
		
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	 /** 退出提示对话框 **/
	boolean back_result = false;
	private void backDialog() {
		final  ShopCustomDialog.Builder builder = new ShopCustomDialog.Builder(ModelEditActivity.this);

		builder.setTitle("退出提示");
		builder.setMessage("您正在编辑中" + "\n\n确定要退出么？");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
			
				// Clearing the static list before finishing makes the next visit start empty
				// instead of showing these entries.
				mList.clear();
				AppManager.getAppManager().finishActivity();
			
				dialog.dismiss();
				
			
			}
		});
	
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				back_result = false;
				
			}
		});
		builder.create().show();
	}
	/**
	 * 设置自动化匹配用户信息昵称
	 */
	public String replaceUserName(String text) {
		// Replaces every "<user_name>" with the current nickname; null text, or an empty nickname,
		// leaves the text unchanged.
		if (text != null && UserModel.getInstance() != null) {
			if (!StringUtils.isEmpty(UserModel.getInstance().getNickname())) {
				return text.replace("<user_name>", UserModel.getInstance().getNickname());
			} 
		}
		return text;
	}
	
	/**
	 * Reuses an existing receiver instance and registers it with the permission, so the pairing
	 * with unregisterReceiver in onDestroy stays one to one.
	 */
	private void registRemoveModelItemImageReceiver() {
		if (removeModelItemImageReceiver == null) {
			removeModelItemImageReceiver = new RemoveModelItemImageReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_MODELEDITACTIVITY);
		mContext.registerReceiver(removeModelItemImageReceiver, intentFilter,
				ConstantsValues.BROADCAST_PERMISSION, null);
	}
	/**
	 * Senders must use this exact action string to reach the receiver.
	 */
	public static final String ACTION_MODELEDITACTIVITY = "ACTION_MODELEDITACTIVITY";
	
	Boolean isAdd = true;
	int count;
	
	int IMAGE_TYPE=0;
	
	int EXCHANGE_TAG=0;	
	/**
	 * Display size of the downloaded image; stays 200x200 until the handler decodes one.
	 */
	public static int model_w  = 200;
	public static int model_h = 200;
	ModelImageParam imageParam = null;
	
	AdapterSavePhotoVideoGrid adapter;
	
	boolean isShow_user_headImage = false;
}
