/*
 * Shows a horizontal gallery of template previews loaded from the server and sends a tap on one to
 * the edit screen. initData fetches the list on a background thread and posts HANDLER_MSG_SHOWLIST
 * to the handler. The handler then fills list and infoList in step, appends two fixed tiles and
 * installs ImageAdapter and the click listener. Choosing a server template while no nickname is
 * stored starts a WeChat authorization request. Its result comes back through the broadcast
 * receiver registered in initView, which posts HANDLER_MSG_WXLOGIN so the handler can store the
 * user details and open the editor for the remembered position_what.
 */
package com.obvetor.cof.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obvetor.cof.R;
import com.obvetor.cof.adapter.HorizontalListViewAdapter;
import com.obvetor.cof.base.BaseActivity;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.constants.UserInfoWX;
import com.obvetor.cof.custom.ui.ShopCustomDialog;
import com.obvetor.cof.engin.HttpUtils;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.ShowlistModel;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.utils.LiuriUtils;
import com.obvetor.cof.utils.NetUtils;
import com.obvetor.cof.utils.WxUtils;
import com.obvetor.cof.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanlavia.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ModelActivity extends BaseActivity
{
	private ImageView back;
	private Gallery mGallery;
	HorizontalListViewAdapter adapter;
	/**
	 * Holds preview image URLs for the server templates, then two drawable ids stored as strings;
	 * for any index below size-2, entry i lines up with infoList entry i.
	 */
	private List<String> list = new ArrayList<String>();
	private List<EditInfo> infoList = new ArrayList<EditInfo>();
	private ShowlistModel model;
	private static final int HANDLER_MSG_SHOWLIST = 225;
	public static final int HANDLER_MSG_WXLOGIN = 227;
	public static final String TRANSACTION = "WX_LOGIN";
	public static boolean isUpload = false;
	/**
	 * Gallery index of the template tapped before login, kept so the login callback opens that
	 * same template.
	 */
	private int position_what = 0;
	/**
	 * Both message kinds are handled here, so the list setup and the activity switch after login
	 * happen on the thread that owns the handler rather than on the network thread or in the
	 * receiver.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Copies nickname, avatar and openid from the login result into mUserModel, then opens
			// the editor with the EditInfo saved for position_what.
			if(msg.what == HANDLER_MSG_WXLOGIN && msg.obj != null)
			{
				UserInfoWX userInfo = (UserInfoWX) msg.obj;

				mUserModel.setNickname(userInfo.nickname);
				mUserModel.setAvatar(userInfo.headimgurl);
				mUserModel.setOpenid(userInfo.openid);
				Bundle bundle = new Bundle();

				bundle.putSerializable("editInfo", infoList.get(position_what));
				skipActivity(bundle, ModelEditActivity.class);
			}

			if(msg.what == HANDLER_MSG_SHOWLIST)
			{
				// Each server entry carries its edit settings as a JSON string that Gson parses
				// into EditInfo; filling both lists in the same loop keeps their indexes matched.
				for(ShowlistModel.Model m : model.data.list)
				{
					list.add(m.previewImage);
					Gson gson = new Gson();
					System.out.println(m.editInfo);
					EditInfo editInfo = gson.fromJson(m.editInfo, EditInfo.class);

					infoList.add(editInfo);
				}
				// the last two entries are drawable resource ids, shown as fixed tiles
				list.add(String.valueOf(R.drawable.moban1));
				list.add(String.valueOf(R.drawable.moban2));
				adapter = new HorizontalListViewAdapter(ModelActivity.this, list, handler);
				mGallery.setAdapter(new ImageAdapter());
				progressDialog.cancel();
				mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
					{
						// Example: with three server templates the list has five entries; position
						// 3 (size-2) opens the editor in upload mode, position 4 only shows a
						// toast, and positions 0 to 2 are templates.
						if(position == list.size() - 2)
						{
							isUpload = true;
							skipActivity(ModelEditActivity.class);
						}
						else if(position == list.size() - 1)
						{
							isUpload = false;
							Toast.makeText(ModelActivity.this, "更多精彩，敬请期待！", Toast.LENGTH_SHORT).show();
						}
						else
						{
							position_what = position;
							isUpload = false;
							// An empty nickname in the UserModel singleton is treated as not
							// logged in, so a dialog offers the login instead of opening the
							// editor.
							if(StringUtils.isEmpty(UserModel.getInstance().getNickname()))
							{
								ShopCustomDialog.Builder builder = new ShopCustomDialog.Builder(ModelActivity.this);

								builder.setMessage("此模板需要微信登录才能使用");
								builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
								builder.setNegativeButton("微信登录", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										progressDialog.setMessage("请稍等...");
										progressDialog.show();
										dialog.dismiss();
										WXEntryActivity.isReceiver = "ModelActivity";
										WXLogin();
									}
								});
								builder.create().show();
							}
							else
							{
								Bundle bundle = new Bundle();

								bundle.putSerializable("editInfo", infoList.get(position_what));
								skipActivity(bundle, ModelEditActivity.class);
							}
						}

					}

				});
			}
		}
	};

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_model);
		back = $(R.id.back);
		mGallery = $(R.id.model_gallery);
		// Stays visible until the list arrives, the request fails or there is no network; each of
		// those paths cancels it.
		progressDialog.show();
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		registerBroadcastReceiver();
	}

	@Override
	protected void initData()
	{
		// When offline no thread is started and the dialog is closed at once.
		if(NetUtils.isConnected(this))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{

					try
					{
						// show_list runs off the main thread; its result is kept in model for the
						// handler to read, and any exception closes the dialog and shows a toast
						// on the UI thread.
						model = HttpUtils.getInstance().show_list();
						handler.sendMessage(handler.obtainMessage(HANDLER_MSG_SHOWLIST));
					}
					catch(Exception e)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								progressDialog.cancel();
								Toast.makeText(ModelActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			}).start();
		}
		else
		{
			progressDialog.cancel();
			Toast.makeText(ModelActivity.this, "网络连接未开启", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The receiver is unregistered here to match the registration in initView, and isUpload is
		// cleared.
		if(mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
		isUpload = false;
	}

	private IWXAPI iwxapi;

	/**
	 * Sends an authorization request with scope snsapi_userinfo and transaction TRANSACTION, but
	 * only if the com.tencent.mm package is installed; otherwise it closes the dialog and asks the
	 * user to install it.
	 */
	private void WXLogin()
	{

		if(WxUtils.isInstall(this, "com.tencent.mm"))
		{
			iwxapi = WXAPIFactory.createWXAPI(this, ConstantsValues.APP_ID, true);
			iwxapi.registerApp(ConstantsValues.APP_ID);
			SendAuth.Req req = new SendAuth.Req();

			req.transaction = TRANSACTION;
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			iwxapi.sendReq(req);
		}
		else
		{
			progressDialog.dismiss();
			Toast.makeText(ModelActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	public void registerBroadcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("ACTION_SplashActivity");
		// Passing BROADCAST_PERMISSION means only senders holding that permission can deliver this
		// action to the receiver.
		registerReceiver(mBroadcastReceiver, myIntentFilter, ConstantsValues.BROADCAST_PERMISSION, null);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A non-null userinfo extra is forwarded to the handler as a login message; in both
			// branches a visible progress dialog is closed.
			if(intent.getAction().equals("ACTION_SplashActivity"))
			{
				Bundle b = intent.getExtras();
				UserInfoWX userInfo = (UserInfoWX) b.getSerializable("userinfo");

				if(userInfo != null)
				{
					handler.sendMessage(handler.obtainMessage(HANDLER_MSG_WXLOGIN, userInfo));
					if(progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
				else
				{
					if(progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
			}
		}
	};

	/**
	 * Sizes every tile at three fifths of the screen width and height. Example: on a 1080x1920
	 * screen that is 1080/5*3 = 648 by 1920/5*3 = 1152, with integer division done first.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		int	imageW;
		int	imageH;

		// 构造函数
		public ImageAdapter()
		{
			int screenW = LiuriUtils.getScreenW(ModelActivity.this);
			int screenH = LiuriUtils.getScreenH(ModelActivity.this);

			imageW = screenW / 5 * 3;
			imageH = screenH / 5 * 3;
		}

		// 获取图片的个数
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		// 获取图片的ImageView视图
		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			// Recycled views keep their layout params and scale type; only a new ImageView gets
			// them.
			if(v == null)
			{
				v = new ImageView(ModelActivity.this);
				// 为ImageView设置属性
				((ImageView) v).setLayoutParams(new Gallery.LayoutParams(imageW, imageH));
				((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
			}
			//为ImageView设置图片
			if(position == list.size() - 1)
				((ImageView) v).setImageResource(Integer.valueOf(list.get(position)));
			else if(position == list.size() - 2)
			{
				((ImageView) v).setImageResource(Integer.valueOf(list.get(position)));
			}
			else
			{
				
				Glide.with(ModelActivity.this).load(list.get(position)).into((ImageView)v);
			}
			return v;
		}

	}

}
