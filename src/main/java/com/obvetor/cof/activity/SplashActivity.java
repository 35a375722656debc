/*
 * Runs the startup screen. After layout injection it records app and device details in the shared
 * user model, then, if the network is up, starts three worker threads that fetch a device-token
 * result, an ad and version info. Each thread stores its result in a field and posts a message
 * code to the main-thread handler, which shows the ad, reveals the community button and may offer
 * an update. Accepting the update downloads an APK on another thread, which drives the progress
 * bar through message 3 and asks for installation through message 4. The package is installed only
 * if its package name and signatures match this app's.
 */
package com.obvetor.cof.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obvetor.cof.R;
import com.obvetor.cof.base.BaseActivity;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.custom.ui.ShopCustomDialog;
import com.obvetor.cof.engin.HttpUtils;
import com.obvetor.cof.model.AdModel;
import com.obvetor.cof.model.DevicetokenModel;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.model.VesionModel;
import com.obvetor.cof.utils.LiuriUtils;
import com.obvetor.cof.utils.MyFileUtil;
import com.obvetor.cof.utils.NetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class SplashActivity extends BaseActivity {

	public static final String TAG = SplashActivity.class.getName();
	/**
	 * Message codes that the fetch threads post to the handler; they differ from the bare codes 3
	 * (progress) and 4 (install), which the download thread posts into the same switch.
	 */
	private static final int HANDLER_MSG_VESION = 0x0E1;
	private static final int HANDLER_MSG_AD = 0x0E2;
	private static final int HANDLER_MSG_DEVICETOKEN = 0x0E3;
	private VesionModel version;
	private AdModel mAdModel;
	public static final String ACTION_NAME = "ACTION_SplashActivity";
	private Dialog mDownloadDialog;
	ProgressBar mProgress;
	/**
	 * Download percentage, written by the download thread and read by the handler on message 3.
	 */
	private int progress;
	/**
	 * Directory of the downloaded APK, set by the download thread and read again by installApk.
	 */
	private String mSavePath;
	private DevicetokenModel devicetokenModel;
	@ViewInject(R.id.act_community_btn)
	private Button mBtnCommunity;
	@ViewInject(R.id.splash_ad_layout)
	private LinearLayout ad_layout;
	
	@ViewInject(R.id.splash_ad_img)
	private ImageView ad_img;
	@ViewInject(R.id.splash_ad_cancel)
	private ImageView ad_cancel;
	
	
	/**
	 * The handler is created on the main thread, so every message is handled on the UI thread
	 * where views may be touched, including messages posted from worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_MSG_VESION: // 版本信息
				// The community button is revealed only when open_all is exactly "1"; a null
				// anywhere in the chain leaves it as the layout set it. CheckVersion runs in
				// either case.
				if(version != null&& version.data != null&&version.data.open_all != null)
				{
					if (version.data.open_all.equals("1"))
					{
						mBtnCommunity.setVisibility(View.VISIBLE);
					
					}
				}
				
				CheckVersion();
				break;
			case 3:
				mProgress.setProgress(progress);
				break;
			case 4:
				installApk();
				break;
			case HANDLER_MSG_AD: // 广告
				// The ad is shown only for a successful result with at least one list item, and
				// only the first item's image is loaded.
				if(null != mAdModel && mAdModel.getResult() && null != mAdModel.getData() && null != mAdModel.getData().getList() && mAdModel.getData().getList().size()>0)
				{
					ad_layout.setVisibility(View.VISIBLE);
					Glide.with(SplashActivity.this).load(mAdModel.getData().getList().get(0).getImage()).into(ad_img);
				}
				break;
			case HANDLER_MSG_DEVICETOKEN:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// setContentView must come before ViewUtils.inject, since the @ViewInject fields are
		// looked up in the inflated layout.
		setContentView(R.layout.activity_splash);
		ViewUtils.inject(this);
		initUser();
		// Deletes the files under the custom bitmap directory each time the view is set up.
		File f = new File(FileUtils.getCustomDir("bitmap"));

		MyFileUtil.deleteAllFiles(f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		File f = new File(FileUtils.getIconDir());
		MyFileUtil.deleteAllFiles(f);
	}
	
	/**
	 * Fills the inherited mUserModel with the installed version name, the fixed device string, the
	 * model name and the telephony device id; if the package lookup fails, the version stays an
	 * empty string.
	 */
	public void initUser()
	{
		// 版本号
				PackageManager mPackageManager = getPackageManager();
				String appVesion = "";
				try {
					appVesion = mPackageManager.getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				mUserModel.setAppversion(appVesion);
				// 设备
				mUserModel.setDevice("android");
				// 型号
				mUserModel.setPhonemodel(Build.MODEL);
				// uuid
				TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				
				mUserModel.setUuid(mTelephonyManager.getDeviceId());
				
				Log.i("Liuri", mUserModel.toString());
	}

	@Override
	protected void initData() {
		// Without a connection no request thread starts, so no handler message arrives and neither
		// the ad nor the update check runs; only a toast is shown.
		if (NetUtils.isConnected(SplashActivity.this)) {
			//每次启动一下
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The three requests run on separate threads and finish in any order. Each
						// stores its result in a field before posting, so the handler reads that
						// field only after its request has returned.
						devicetokenModel = HttpUtils.getInstance().submit_devicetoken();
						handler.sendMessage(handler.obtainMessage(HANDLER_MSG_DEVICETOKEN));
					} catch (Exception e) {
						// On failure this thread ends and no message reaches the handler.
						e.printStackTrace();
					}
				}
			}).start();
			//广告
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mAdModel = HttpUtils.getInstance().getAdInfo();
						handler.sendMessage(handler.obtainMessage(HANDLER_MSG_AD));
						Log.i("Liuri", mAdModel.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			//更新
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If vesion_update throws, no version message is posted and CheckVersion
						// is never reached.
						version = HttpUtils.getInstance().vesion_update();
						handler.sendMessage(handler.obtainMessage(HANDLER_MSG_VESION));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(SplashActivity.this, "网络连接未开启", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Model editing and community open other activities through skipActivity, and add_qq hands a
	 * web address to whatever app handles ACTION_VIEW.
	 */
	@OnClick({ R.id.act_community_btn, R.id.begin_design_btn, R.id.add_qq, R.id.begin_shop_btn })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.begin_design_btn: // 制作模型
			skipActivity(ModelActivity.class);
			break;
		case R.id.add_qq:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://jq.qq.com/?_wv=1027&k=kAwOh6");
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.act_community_btn:
			skipActivity(CommunityActvity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查更新
	 */
	private void CheckVersion() {

		// With version info present, an update prompt appears only when needupdate is exactly "1",
		// listing the current and latest versions when they are non-empty; with no version info,
		// the inherited progressDialog is shown instead.
		if (version != null) {
			try {

				if (version != null&& version.data != null&&version.data.needupdate != null&&version.data.needupdate.equals("1")) {
					ShopCustomDialog.Builder builder = new ShopCustomDialog.Builder(this);
					builder.setTitle("发现新版本");
					StringBuffer sb = new StringBuffer();
					if (!StringUtils.isEmpty(UserModel.getInstance().getAppversion()))
						sb.append("当前版本:" + UserModel.getInstance().getAppversion() + "\n");
					if (!StringUtils.isEmpty(version.data.version))
						sb.append("最新版本:" + version.data.version + "\n\n");
					sb.append("是否更新");
					builder.setMessage(sb.toString());
					// Accepting dismisses the prompt, then opens the download dialog and starts
					// the download thread.
					builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							showDownloadDialog();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			} catch (Exception e) {
				Toast.makeText(SplashActivity.this, "更新出现异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			progressDialog.show();
		}
	}

	/**
	 * Builds a dialog holding a screen-wide progress bar 12 pixels high, shows it, then starts the
	 * download; mProgress is assigned here, before the download thread can post message 3.
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.prograssbar_layout, null);
		mProgress = (ProgressBar) v.findViewById(R.id.my_progress);
		mProgress.setLayoutParams(new LinearLayout.LayoutParams(LiuriUtils.getScreenW(SplashActivity.this), 12));
		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * Checked after each chunk; the loop also stops when read returns 0 or less.
	 */
	private Boolean isDownload = false;
	/**
	 * 下载文件线程
	 * 
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// Runs only when external storage is mounted; otherwise nothing is downloaded and the
			// dialog is dismissed.
			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					// The APK is saved as download/COF.APK under external storage; mkdir creates
					// just that one directory level, and FileOutputStream replaces any existing
					// file.
					mSavePath = sdpath + "download";
					// The host is the server setting. The trailing space is part of the URL string as
					// given.
					String httpUrl = ConstantsValues.getServer() + "/download/COF1_1_3.apk ";

					URL url = new URL(httpUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "COF.APK");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// Progress example: with length 102400 and count 51200 after fifty
						// 1024-byte reads, (51200 / 102400) * 100 gives 50.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						handler.sendEmptyMessage(3);
						// A read of 0 or less ends the loop and posts message 4, so installation
						// is requested from the handler on the main thread, after the last
						// progress update.
						if (numread <= 0) {
							// 下载完成
							handler.sendEmptyMessage(4);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!isDownload);

					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * 安装APK
	 */
	private void installApk() {
		// Returns silently if no file was saved; a file that fails the package check is deleted
		// and a toast is shown instead of installing.
		File apkfile = new File(mSavePath, "COF.APK");
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			Toast.makeText(SplashActivity.this, "更新出现异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		// Reads the package name and signatures from both the archive and the installed app; a
		// missing piece, a different package name or a failed lookup returns false.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// The signatures are compared as sets, so order and duplicates do not matter, but both
			// must contain exactly the same signatures.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@OnClick({R.id.splash_ad_img,R.id.splash_ad_cancel})
	public void adOnclick(View v)
	{
		// The image opens the URL of the first ad item, the same item whose image the handler
		// loaded; cancel hides the whole ad layout.
		switch (v.getId()) {
		case R.id.splash_ad_img: // 广告
			
			Intent adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdModel.getData().getList().get(0).getUrl()));
			startActivity(adIntent);
			
			break;
		case R.id.splash_ad_cancel: // 取消广告
			
			ad_layout.setVisibility(View.GONE);
			break;
		}
	}

}
