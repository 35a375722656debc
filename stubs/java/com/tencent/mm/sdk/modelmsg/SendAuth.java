/* Stand-in for the WeChat SDK (not served by any registry): the login request and its answer carrying the one-time code. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public static final String KEY_TOKEN = "_wxapi_sendauth_resp_token";
		public static final String KEY_STATE = "_wxapi_sendauth_resp_state";

		/** The login code, exchanged by the app for an access token. */
		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(KEY_TOKEN, code);
			bundle.putString(KEY_STATE, state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString(KEY_TOKEN);
			state = bundle.getString(KEY_STATE);
		}
	}
}
