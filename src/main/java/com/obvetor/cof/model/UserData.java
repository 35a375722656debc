/*
 * Holds a user's nickname, avatar and openid. The three-argument constructor replaces any value
 * StringUtils.isEmpty reports as empty with "", while the no-arg constructor leaves all three
 * null.
 */
package com.obvetor.cof.model;

import com.lanlavia.lib.utils.StringUtils;

public class UserData {

	public String nickname;
	public String avatar;
	public String openid;

	public UserData() {
	}

	public UserData(String nickname, String avatar, String openid) {
		this.nickname = StringUtils.isEmpty(nickname) ? "" : nickname;
		this.avatar = StringUtils.isEmpty(avatar) ? "" : avatar;
		this.openid = StringUtils.isEmpty(openid) ? "" : openid;
	}

	@Override
	public String toString() {
		return "UserData [nickname=" + nickname + ", avatar=" + avatar
				+ ", openid=" + openid + "]";
	}

}
