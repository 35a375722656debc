/*
 * Base for screens: each registers in the activity stack on create and leaves it on destroy, and
 * subclasses supply initView then initData, which are called after the progress dialog exists, so
 * both may use it.
 */
package com.obvetor.cof.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.utils.AppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvetor.cof.model.UserModel;

/**
 * Activity基类：加入AppManager，建好进度框后依次调用initView、initData
 */
public abstract class BaseActivity extends Activity {

	/**
	 * One set of display options shared by every screen and, through BeanAdapter, by every list
	 * adapter.
	 */
	public static DisplayImageOptions options = ImageLoaderConfig.options();

	protected UserModel mUserModel = UserModel.getInstance();

	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载……");
		progressDialog.setCanceledOnTouchOutside(false);

		initView();
		initData();
	}

	protected abstract void initView();

	protected abstract void initData();

	@SuppressWarnings("unchecked")
	protected <T extends View> T $(int id) {
		return (T) findViewById(id);
	}

	/** 跳转，当前页面保留 */
	protected void skipActivity(Class<?> cls) {
		skipActivity(null, cls);
	}

	/** 带参数跳转，当前页面保留 */
	protected void skipActivity(Bundle bundle, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
