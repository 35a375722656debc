package com.obvetor.cof.constants;

import java.io.Serializable;

/**
 * WeChat user profile, parsed by Gson from the userinfo answer.
 */
public class UserInfoWX implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Field names must match the JSON keys that Gson reads.
	 */
	public String nickname;
	public String headimgurl;
	public String openid;
}
