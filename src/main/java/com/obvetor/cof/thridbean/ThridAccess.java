package com.obvetor.cof.thridbean;

/**
 * WeChat's answer to the code-for-token exchange, parsed by Gson.
 */
public class ThridAccess {

	/**
	 * Named exactly as the JSON keys so Gson fills them. Only the token and openid have getters.
	 */
	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
