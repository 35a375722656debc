package com.obvetor.cof.constants;

/**
 * WeChat app keys and the two server settings, read at the moment a request is made.
 */
public class ConstantsValues {

	public static final String APP_ID = "wx5f0c0f3a6d2b4e1c";
	public static final String AppSecret = "cof_app_secret";
	/** 应用内广播的权限，只有同签名的应用能收发 */
	public static final String BROADCAST_PERMISSION = "com.obvetor.cof.permission.BROADCAST";

	/** 应用服务器地址，无结尾斜杠 */
	public static String getServer() {
		// Read on every call, so a system property set at run time applies to the next request.
		return System.getProperty("cof.server", "http://d.appupdate.example");
	}

	/** 微信接口地址，无结尾斜杠 */
	public static String getWxApi() {
		return System.getProperty("cof.wxapi", "https://api.weixin.qq.com");
	}
}
