/*
 * Lazily creates the one shared record of device and user fields. Every field is null until its
 * setter runs, and HttpUtils reads appversion, device, phonemodel, uuid and openid from it as each
 * request is made, so those fields should be set first.
 */
package com.obvetor.cof.model;

/**
 * The current device and WeChat user, one per process.
 */
public class UserModel {

	private static UserModel instance;

	private String appversion;
	private String device;
	private String phonemodel;
	private String uuid;
	private String nickname;
	private String avatar;
	private String openid;

	private UserModel() {
	}

	/**
	 * synchronized makes first calls that arrive together all receive the same instance.
	 */
	public static synchronized UserModel getInstance() {
		if (instance == null) {
			instance = new UserModel();
		}
		return instance;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getPhonemodel() {
		return phonemodel;
	}

	public void setPhonemodel(String phonemodel) {
		this.phonemodel = phonemodel;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	@Override
	public String toString() {
		// Prints every field, showing unset ones as null, for logging.
		return "UserModel [appversion=" + appversion + ", device=" + device
				+ ", phonemodel=" + phonemodel + ", uuid=" + uuid
				+ ", nickname=" + nickname + ", avatar=" + avatar
				+ ", openid=" + openid + "]";
	}
}
