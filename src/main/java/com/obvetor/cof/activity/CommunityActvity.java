/*
 * Shows a paged grid of community templates and lets the user open one in the editor or like it.
 * requestHttp and requestGoodHttp make their network calls on worker threads. They post results to
 * the handler as what 1 (a page loaded) or what 2 (a like result), and the handler updates the
 * list, adapter and counters on the UI thread. Item actions arrive through
 * CommunityBroadcastReceiver; when the user has no nickname, a dialog starts the WeChat SDK login
 * instead, and its broadcast result replays the saved action using selectPosition and
 * isGoodOrToModel. Both receivers are registered in initView and unregistered in onDestroy.
 */
package com.obvetor.cof.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvetor.cof.R;
import com.obvetor.cof.adapter.CommunityAdapter;
import com.obvetor.cof.base.BaseActivity;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.constants.UserInfoWX;
import com.obvetor.cof.custom.ui.ShopCustomDialog;
import com.obvetor.cof.engin.HttpUtils;
import com.obvetor.cof.model.Community;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.TemplateGood;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.utils.NetUtils;
import com.obvetor.cof.utils.WxUtils;
import com.obvetor.cof.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanlavia.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActvity extends BaseActivity {
	/**
	 * Set to this in initView and used by the toasts and by the static showDialog calls.
	 */
	public static Context mContext;
	/**
	 * Shared by showDialog and closeDialog; closeDialog nulls it, so the next showDialog builds a
	 * fresh dialog with the new message.
	 */
	private static ProgressDialog mProgressDialog;
	@ViewInject(R.id.id_community_img_back)
	private ImageView mImgBack;
	@ViewInject(R.id.id_commuity_gv)
	private PullToRefreshGridView mCommunityGv;
	private CommunityAdapter communityAdapter;
	private Community community;
	/**
	 * The same instance is handed to the adapter on first load and later pages are appended to it,
	 * so notifyDataSetChanged is enough to show them.
	 */
	private List<Community.CommunityModel> communityModelList = new ArrayList<Community.CommunityModel>();
	/**
	 * currentPage is the last page requested; totalPage comes from the server's page_count and is
	 * only updated on refresh loads.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * Pending action type, "imgModel" or "good", kept so it can be replayed after login.
	 */
	private String isGoodOrToModel = "";
	private CommunityBroadcastReceiver communityBroadcastReceiver;
	public static final String COMMUNITY_RECEIVER = "com.obvetor.cof.activity.CommunityActvity";
	/**
	 * Set true just before a template is opened for editing and cleared in onDestroy.
	 */
	public static boolean isUpload = false;
	private IWXAPI iwxapi;
	/**
	 * Index into communityModelList of the item whose action waits on login.
	 */
	private int selectPosition;

	/**
	 * Runs on the thread that built the activity, so list and view changes here happen on the UI
	 * thread; every message first closes the shared progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeDialog();
			Bundle data = msg.getData();
			switch (msg.what) {
			case ModelActivity.HANDLER_MSG_WXLOGIN:// wx success
				// Copies the login profile into mUserModel, then replays the saved action for the
				// saved position.
				if (msg.obj != null) {
					UserInfoWX userInfoWX = (UserInfoWX) msg.obj;
					mUserModel.setNickname(userInfoWX.nickname);
					mUserModel.setAvatar(userInfoWX.headimgurl);
					mUserModel.setOpenid(userInfoWX.openid);
					Community.CommunityModel communityModel = communityModelList
							.get(selectPosition);
					if (isGoodOrToModel != null
							&& isGoodOrToModel.equals("imgModel")) {// use template, its images mapped as for a logged-in user
						onCommunityItemClick(selectPosition, isGoodOrToModel);
					} else if (isGoodOrToModel != null
							&& isGoodOrToModel.equals("good")) {
						requestGoodHttp(communityModel.template_id,
								selectPosition);
					}
				}
				break;
			// Like result: counts as success only when result is true and the message contains 成功;
			// any other message shows the failure toast.
			case 2:

				boolean template_result = data.getBoolean("template_result");
				if (template_result) {
					int position = data.getInt("position");
					String template_id = data.getString("template_id");
					String message = data.getString("message");
					if (message.contains("成功")) {
						Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT)
								.show();
						Community.CommunityModel communityModel = communityModelList
								.get(position);
						// Bumps the count only if the item at that position still has the liked
						// template_id, so a refresh that replaced the list is not miscounted. For
						// example, good "4" becomes "5"; a non-numeric count is left unchanged.
						if (communityModel != null
								&& communityModel.template_id
										.equals(template_id)) {
							try {
								int good = Integer
										.parseInt(communityModel.good);
								communityModelList.get(position).good = String
										.valueOf(good + 1);
								communityAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
				}

				break;
			// Page loaded: reads the community field written by the worker. A refresh takes
			// totalPage from the new data and clears the list; the page's items are then appended
			// either way.
			case 1:
				boolean isRefresh = data.getBoolean("isRefresh");
				if (isRefresh) {
					totalPage = community.data.pager.page_count;
					communityModelList.clear();
				}
				communityModelList.addAll(community.data.list);
				parserData(communityModelList, isRefresh);
				break;
			}
		}

	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_community);
		ViewUtils.inject(this);
		mContext = this;
		mCommunityGv.setOnRefreshListener(new CommunityGvRefreshListener());
		registerWXBroadcastReceiver();
		registerBroadcastReceiver();
	}

	@Override
	protected void initData() {
		// Starts from page 1 as a refresh with the blocking dialog shown.
		currentPage = 1;
		requestHttp(currentPage, true, true);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag and dismisses the static dialog so neither carries over past this
		// screen.
		isUpload = false;
		closeDialog();
		if (communityBroadcastReceiver != null) {
			unregisterReceiver(communityBroadcastReceiver);
		}
		if (mWXBroadcastReceiver != null) {
			unregisterReceiver(mWXBroadcastReceiver);
		}
	}

	/**
	 * Sends the page number as a string; the result is stored in community before what 1 is
	 * posted. On failure both pull directions are re-enabled and the refresh spinner is stopped.
	 */
	private void requestHttp(final int page, final boolean isRefresh,
			final boolean isShowDialog) {
		if (NetUtils.isConnected(this)) {
			if (isShowDialog) {
				showDialog(mContext, "正在加载……");
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						community = HttpUtils.getInstance().community_list(
								page + "");
						Message message = new Message();
						Bundle data = new Bundle();
						data.putBoolean("isRefresh", isRefresh);
						message.what = 1;
						message.setData(data);
						handler.sendMessage(message);
					} catch (Exception e) {
						// views and toasts must be touched on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mCommunityGv.setMode(Mode.BOTH);
								mCommunityGv.onRefreshComplete();
								closeDialog();
								Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}

				}
			}).start();
		} else {
			Toast.makeText(mContext, "网络断开了", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The first call creates the adapter over the shared list and later calls only notify it. Mode
	 * is reset to BOTH because pull-up may have been disabled at the last page.
	 */
	private void parserData(List<Community.CommunityModel> list,
			boolean isRefresh) {
		if (communityAdapter == null) {
			communityAdapter = new CommunityAdapter(mContext, list);
			mCommunityGv.setAdapter(communityAdapter);
		} else {
			communityAdapter.notifyDataSetChanged();
		}

		closeDialog();
		mCommunityGv.setMode(Mode.BOTH);
		mCommunityGv.onRefreshComplete();
	}

	@OnClick(R.id.id_community_img_back)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_community_img_back:
			finish();
			break;
		}
	}

	private class CommunityGvRefreshListener implements
			OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull-down reloads page 1 as a refresh without the blocking dialog.
			currentPage = 1;
			requestHttp(currentPage, true, false);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// With totalPage 3 and currentPage 3 no request is made, and pull-up is turned off by
			// allowing pulls from the start only.
			if (totalPage > currentPage) {
				currentPage++;
				requestHttp(currentPage, false, false);
			} else {
				Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
				mCommunityGv.setMode(Mode.PULL_FROM_START);
				mCommunityGv.onRefreshComplete();
			}

		}

	}

	public void registerBroadcastReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(COMMUNITY_RECEIVER);

		if (communityBroadcastReceiver == null) {
			communityBroadcastReceiver = new CommunityBroadcastReceiver();
		}

		// Only broadcasts from senders holding ConstantsValues.BROADCAST_PERMISSION are delivered.
		mContext.registerReceiver(communityBroadcastReceiver, mIntentFilter,
				ConstantsValues.BROADCAST_PERMISSION, null);
	}

	private class CommunityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads "type" and "position" from the extras; a broadcast without a type is ignored.
			String type = intent.getExtras().getString("type");

			int position = intent.getExtras().getInt("position");
			if (type != null) {
				onCommunityItemClick(position, type);
			}
		}
	}

	private void onCommunityItemClick(int position, String type) {

		// Saved before the login check so the login result can replay this exact action.
		isGoodOrToModel = type;
		selectPosition = position;// save current position
		// An empty nickname is treated as not logged in.
		if (StringUtils.isEmpty(UserModel.getInstance().getNickname())) {
			ShopCustomDialog.Builder builder = new ShopCustomDialog.Builder(this);
			builder.setMessage("此模板需要微信登录才能使用");
			// The positive button only dismisses; the negative button starts the login.
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("微信登录",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.setMessage("请稍等...");
							progressDialog.show();
							dialog.dismiss();
							WXEntryActivity.isReceiver = "CommunityActvity";
							WXLogin();

						}
					});
			builder.create().show();
		} else {
			Community.CommunityModel communityModel = communityModelList
					.get(position);
			// Turns the template's imagelist JSON into a key-to-image map, or null when it cannot
			// be parsed.
			Map<String, Object> imgList = getMap(communityModel.imagelist);
			if (type != null && type.equals("imgModel")) {
				Gson gson = new Gson();
				EditInfo iEditInfo = gson.fromJson(communityModel.editInfo,
						EditInfo.class);
				// Each reply_icon and reply_images entry that is non-empty and has no "http" is
				// treated as a key into the map. An icon with no match becomes "", but an image
				// with no match keeps its key. For example, icon "a1" becomes the map's value for
				// "a1".
				if (iEditInfo.replys != null) {
					for (EditInfo.Replys replys : iEditInfo.replys) {
						String key = replys.reply_icon;
						if (!StringUtils.isEmpty(key) && !key.contains("http")) {
							if (imgList != null) {
								String str = (String) imgList.get(key);
								if (str == null) {
									str = "";
								}
								replys.reply_icon = str;
							} else {
								replys.reply_icon = "";
							}

						}

						int size = replys.reply_images.size();
						for (int i = 0; i < size; i++) {
							if (imgList != null) {
								String key_replyImages = replys.reply_images
										.get(i);
								if (!StringUtils.isEmpty(key_replyImages)
										&& !key_replyImages.contains("http")) {
									String str = (String) imgList
											.get(key_replyImages);
									if (!StringUtils.isEmpty(str)) {
										replys.reply_images.set(i, str);
									}
								}
							}

						}
					}
				}
				// The rewritten EditInfo is passed to ModelEditActivity as a Serializable.
				isUpload = true;
				Bundle bundle = new Bundle();
				bundle.putSerializable("editInfo", iEditInfo);
				skipActivity(bundle, ModelEditActivity.class);

			} else if (type != null && type.equals("good")) {
				requestGoodHttp(communityModel.template_id, position);
			}
		}

	}

	/**
	 * Copies the top-level keys as they are; nested objects and arrays stay as JSONObject or
	 * JSONArray values. Returns null on a parse error, and callers check for that.
	 */
	public Map<String, Object> getMap(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);

			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shows the dialog and posts what 2 with the result flag, the position, the server's
	 * template_id and its message.
	 */
	private void requestGoodHttp(final String template_id, final int position) {
		if (NetUtils.isConnected(this)) {
			showDialog(mContext, "正在加载……");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						TemplateGood templateGood = HttpUtils.getInstance()
								.setTemplateGood(template_id);

						Message message = new Message();
						Bundle data = new Bundle();
						data.putBoolean("template_result", templateGood.result);
						data.putInt("position", position);
						data.putString("template_id",
								templateGood.data.template_id);
						data.putString("message", templateGood.data.message);
						message.what = 2;
						message.setData(data);
						handler.sendMessage(message);
					} catch (Exception e) {
						// toasts must be shown on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeDialog();
								Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}

				}
			}).start();
		} else {
			Toast.makeText(mContext, "网络断开了", Toast.LENGTH_SHORT).show();
		}

	}

	public static final String TRANSACTION = "WX_LOGIN";

	/**
	 * Sends the auth request only when the WeChat package is installed; this screen then waits for
	 * a broadcast with ACTION_COMMUNITY.
	 */
	private void WXLogin() {
		if (WxUtils.isInstall(this, "com.tencent.mm")) {
			iwxapi = WXAPIFactory.createWXAPI(this, ConstantsValues.APP_ID,
					true);
			iwxapi.registerApp(ConstantsValues.APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			req.transaction = TRANSACTION;
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			iwxapi.sendReq(req);
		} else {
			// Dismisses the progress dialog opened by the login button, since no response will
			// come.
			progressDialog.dismiss();
			Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
		}

	}

	public final static String ACTION_COMMUNITY = "ACTION_CommunityActvity";// ---登录广播Action

	/**
	 * Dismisses the login progress dialog in both branches; only a non-null userinfo goes on to
	 * the handler as HANDLER_MSG_WXLOGIN.
	 */
	private BroadcastReceiver mWXBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_COMMUNITY)) {
				// 获取反馈内容
				UserInfoWX userInfoWX = (UserInfoWX) intent.getExtras()
						.getSerializable("userinfo");
				if (userInfoWX != null) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					handler.sendMessage(handler.obtainMessage(
							ModelActivity.HANDLER_MSG_WXLOGIN, userInfoWX));
				} else {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			}
		}
	};

	// ---动态注册微信广播
	public void registerWXBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_COMMUNITY);
		// Has the same permission requirement as the community receiver.
		registerReceiver(mWXBroadcastReceiver, myIntentFilter,
				ConstantsValues.BROADCAST_PERMISSION, null);
	}

	/**
	 * content is applied only when a new dialog is created; a dialog that already exists is shown
	 * again with its old message.
	 */
	public static void showDialog(Context context, String content) {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context,
					ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage(content);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
	}

	/**
	 * Nulls the reference after dismissing, so showDialog never reuses a dismissed dialog.
	 */
	public static void closeDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
