/* Stand-in for the WeChat SDK (not served by any registry): WeChat's answer to a request, carried in the extras of the Intent that starts the app's WXEntryActivity. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	/** Extra keys of a response in the Intent WeChat sends back. */
	public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
	public static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	/** Writes this response as WeChat would put it into the Intent's extras. */
	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_COMMAND_TYPE, getType());
		bundle.putInt(KEY_ERRCODE, errCode);
		bundle.putString(KEY_ERRSTR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	/** Reads the fields written by toBundle. */
	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERRCODE);
		errStr = bundle.getString(KEY_ERRSTR);
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
