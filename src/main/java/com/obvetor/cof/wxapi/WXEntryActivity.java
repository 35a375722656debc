/*
 * Receives WeChat SDK callbacks for login and share requests and turns them into app broadcasts.
 * onCreate passes the launching intent to the SDK, which calls onResp with a result code and the
 * transaction tag. A share result is broadcast on action_wx_shard. A successful login runs two
 * POSTs in order: first the code is exchanged for an access_token and openid, then the profile is
 * fetched and broadcast as "userinfo". The static isReceiver chooses the action of every login
 * broadcast, and all broadcasts are limited to receivers that hold BROADCAST_PERMISSION.
 */
package com.obvetor.cof.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obvetor.cof.R;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.constants.UserInfoWX;
import com.obvetor.cof.thridbean.ThridAccess;
import com.obvetor.cof.utils.NetUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanlavia.lib.utils.StringUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private Activity mActivity;
	/**
	 * Static and public, and never written in this class: "ModelActivity" sends login results to
	 * ACTION_SplashActivity, and any other value sends them to ACTION_CommunityActvity.
	 */
	public static String isReceiver = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		mActivity = this;
		
		api = WXAPIFactory.createWXAPI(this, ConstantsValues.APP_ID, false);
		// handleIntent calls onReq or onResp on this instance; the entry layout stays on screen
		// until a result path calls finish.
		api.handleIntent(getIntent(), this);
		
	}
	
	
	@Override//微信发送的请求将回调到onReq方法 
	public void onReq(BaseReq req) {
		// No request type is handled, so requests coming from WeChat are ignored.
		switch (req.getType()) {
        default:
            break;
		}
	}
	
	//发送到微信请求的响应结果 
	/**
	 * 错误码：
	 * 返回码	说明
	 *   0	成功
	 *   -1 普通错误
	 *   -2 用户取消
	 *   -3 发送失败
	 *   -4 认证失败
	 *   -5 不支持
	 */
	@Override
	public void onResp(BaseResp resp) {
		
		// Each failure branch broadcasts a null "userinfo" so the waiting screen can leave its
		// login state, and then closes this activity. A failed share also tells the preview.
		if("shard".equals(resp.transaction) && resp.errCode != 0){
			Intent shard = new Intent("action_wx_shard");
			shard.putExtra("result", "分享失败");
			sendBroadcast(shard, ConstantsValues.BROADCAST_PERMISSION);
		}
		// The switch goes by errCode alone, so login and share failures go through the same
		// branches.
		switch (resp.errCode) {
		  
		// Cases -4, -2 and default send the same null result and close the activity; only the
		// toast text differs.
		case -4:
			Toast.makeText(getApplication(), "用户拒绝授权", Toast.LENGTH_SHORT).show();
			
			//告诉ModelActivity调用登录响应 暂时用广播
			Intent mIntent = null;
			if(isReceiver.equals("ModelActivity")){
				mIntent = new Intent("ACTION_SplashActivity");//传递一个intent过去
			}else{
				mIntent = new Intent("ACTION_CommunityActvity");//传递一个intent过去
			}
			Bundle bundle = new Bundle();  
			// 传递一个对象  
			bundle.putSerializable("userinfo", null);  
			mIntent.putExtras(bundle);  
			sendBroadcast(mIntent, ConstantsValues.BROADCAST_PERMISSION);  
			
			mActivity.finish();  
			
			break;
		case -2:
			Toast.makeText(getApplication(), "用户取消", Toast.LENGTH_SHORT).show();
			
			Intent mIntent_ = null;
			if(isReceiver.equals("ModelActivity")){
				mIntent_ = new Intent("ACTION_SplashActivity");//传递一个intent过去
			}else{
				mIntent_ = new Intent("ACTION_CommunityActvity");//传递一个intent过去
			}
			Bundle bundle_ = new Bundle();  
			// 传递一个对象  
			bundle_.putSerializable("userinfo", null);  
			mIntent_.putExtras(bundle_);  
			sendBroadcast(mIntent_, ConstantsValues.BROADCAST_PERMISSION);  
			
			mActivity.finish();  
			
			
			
			break;
		case 0:
			
			//发送到微信
			//用来判断是发送的SendAuth 还是 SendMeessageToWX
			if("shard".equals(resp.transaction)){
				// finish only schedules the close, so the broadcast after it is still sent.
				this.finish(); 
				
				Intent intent = new Intent("action_wx_shard");  
				
				intent.putExtra("result","分享成功");  
				  
				sendBroadcast(intent, ConstantsValues.BROADCAST_PERMISSION);  
				//分享不用等待回调
				mActivity.finish();  
			}
			
			// Only "WX_LOGIN" goes on to the token exchange, and the cast relies on a login
			// response being a SendAuth.Resp.
			if(resp.transaction.equals("WX_LOGIN")) {
				//登录
				String code = ((SendAuth.Resp) resp).code;
				GetAccess_token(code);
			} 
			break;
		default:
			Toast.makeText(getApplication(), "微信抽了", Toast.LENGTH_SHORT).show();
			
			Intent mIntent2 = null;
			if(isReceiver.equals("ModelActivity")){
				mIntent2 = new Intent("ACTION_SplashActivity");//传递一个intent过去
			}else{
				mIntent2 = new Intent("ACTION_CommunityActvity");//传递一个intent过去
			}
			Bundle bundle2 = new Bundle();  
			// 传递一个对象  
			bundle2.putSerializable("userinfo", null);  
			mIntent2.putExtras(bundle2);  
			sendBroadcast(mIntent2, ConstantsValues.BROADCAST_PERMISSION);  
			
			mActivity.finish();  
			
			break;
		}
	}



	/**
	 * First step of login: exchanges the one-time code for access_token and openid, then fetches
	 * the profile. Every failure path broadcasts a null "userinfo" and closes this activity.
	 */
	private void GetAccess_token(String code) {
		//auth App要访问的权限
		//openid App 属于此用户唯一标识
		if(NetUtils.isConnected(getApplicationContext())){
			// 2000 is the request timeout in milliseconds; a timeout arrives in onFailure.
			HttpUtils http = new HttpUtils(2000);
			
			RequestParams params = new RequestParams();
			// Form body of the code exchange: appid, secret, the one-time code and grant_type
			// authorization_code, posted to the path appended to ConstantsValues.getWxApi().
			params.addBodyParameter("appid", ConstantsValues.APP_ID);
			params.addBodyParameter("secret", ConstantsValues.AppSecret);
			params.addBodyParameter("code", code);
			params.addBodyParameter("grant_type", "authorization_code");
			http.send(HttpRequest.HttpMethod.POST, ConstantsValues.getWxApi() + "/sns/oauth2/access_token", params, new RequestCallBack<String>() {
			    @Override
			    public void onLoading(long total, long current, boolean isUploading) {
			        super.onLoading(total, current, isUploading);
			    }
			    
			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			    	String result = responseInfo.result;
					//返回的数据解析 
			    	if(!StringUtils.isEmpty(result)){
			    		//开始解析
			    		Gson gson = new Gson();
			    		// An error body carries no token and ends like a failed request.
			    		ThridAccess userWX = gson.fromJson(result, ThridAccess.class);
			    		// A non-empty access_token hands off to getUserWX, and the return skips
			    		// the failure call below.
			    		if(!StringUtils.isEmpty(userWX.getAccess_token())){
			    			getUserWX(userWX.getAccess_token(),userWX.getOpenid());
			    			return;
			    		}
			    	}
			    	// Calling onFailure directly with a null error reuses its toast, broadcast and
			    	// finish for unusable replies.
			    	onFailure(null, "微信登录失败");
			    }
			    
			    @Override
			    public void onFailure(HttpException error, String msg) {
			    	
			        // msg is the library's error text for network failures, or the fixed
			        // login-failed text passed from onSuccess.
			        Toast.makeText(getApplication(), msg,Toast.LENGTH_SHORT).show();
			        
			        //告诉ModelActivity调用登录响应 暂时用广播
			        
			        Intent mIntent = null;
			        if(isReceiver.equals("ModelActivity")){
			        	mIntent = new Intent("ACTION_SplashActivity");//传递一个intent过去
			        }else{
			        	mIntent = new Intent("ACTION_CommunityActvity");//传递一个intent过去
			        }
			        Bundle bundle = new Bundle();  
			        // 传递一个对象  
			        bundle.putSerializable("userinfo", null);  
			        mIntent.putExtras(bundle);  
			        sendBroadcast(mIntent, ConstantsValues.BROADCAST_PERMISSION);  
			        // finish here closes this activity itself, the same object that mActivity
			        // holds.
			        finish();
			    }
			});
		}else{
			// Offline, no request is sent, and this branch sends the same broadcast as onFailure.
			Toast.makeText(getApplication(), "当前无网络连接...", Toast.LENGTH_SHORT).show();
			Intent mIntent = null;
	        if(isReceiver.equals("ModelActivity")){
	        	mIntent = new Intent("ACTION_SplashActivity");//传递一个intent过去
	        }else{
	        	mIntent = new Intent("ACTION_CommunityActvity");//传递一个intent过去
	        }
	        Bundle bundle = new Bundle();  
	        // 传递一个对象  
	        bundle.putSerializable("userinfo", null);  
	        mIntent.putExtras(bundle);  
	        sendBroadcast(mIntent, ConstantsValues.BROADCAST_PERMISSION);  
	        finish();
		}
		
	}
	
	/**
	 * Second login step: posts the access_token and openid to /sns/userinfo and broadcasts the
	 * parsed UserInfoWX as "userinfo"; this is the only place a non-null profile is sent.
	 */
	private void getUserWX(String access_token,String openid){
		if(NetUtils.isConnected(getApplicationContext())){
			HttpUtils http = new HttpUtils(2000);
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("access_token", access_token);
			params.addBodyParameter("openid", openid);
			
			http.send(HttpRequest.HttpMethod.POST, ConstantsValues.getWxApi() + "/sns/userinfo", params, new RequestCallBack<String>() {
			    @Override
			    public void onLoading(long total, long current, boolean isUploading) {
			        super.onLoading(total, current, isUploading);
			    }
			    
			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			    	String result = responseInfo.result;
			    	if(result!=null&&!result.equals("")){
			    		//开始解析
			    		Gson gson = new Gson();
			    		Log.i("liuRi", "result:"+result);
			    		// The profile is sent only when it has an openid. An empty or error reply
			    		// ends like a failed request.
			    		UserInfoWX userinfo = gson.fromJson(result, UserInfoWX.class);
			    		//告诉ModelActivity调用登录响应 暂时用广播
			    		if(userinfo != null && !StringUtils.isEmpty(userinfo.openid)){
			    			Intent mIntent = null;
					        if(isReceiver.equals("ModelActivity")){
					        	mIntent = new Intent("ACTION_SplashActivity");//传递一个intent过去
					        }else{
					        	mIntent = new Intent("ACTION_CommunityActvity");//传递一个intent过去
					        }
					        Bundle bundle = new Bundle();  
					        // 传递一个对象  
					        bundle.putSerializable("userinfo", userinfo);  
					        mIntent.putExtras(bundle);  
					        sendBroadcast(mIntent, ConstantsValues.BROADCAST_PERMISSION);  
							finish();
							return;
			    		}
			    		
			    	}
			    	onFailure(null, "微信登录失败");
			    }
			    
			    // Unlike the code exchange's onFailure, this one shows no toast, so a failure here
			    // closes with only the broadcast.
			    @Override
			    public void onFailure(HttpException error, String msg) {
			    	//告诉ModelActivity调用登录响应 暂时用广播
		    		Intent mIntent2 = null;
			        if(isReceiver.equals("ModelActivity")){
			        	mIntent2 = new Intent("ACTION_SplashActivity");//传递一个intent过去
			        }else{
			        	mIntent2 = new Intent("ACTION_CommunityActvity");//传递一个intent过去
			        }
			        Bundle bundle2 = new Bundle();  
			        // 传递一个对象  
			        bundle2.putSerializable("userinfo", null);  
			        mIntent2.putExtras(bundle2);  
			        sendBroadcast(mIntent2, ConstantsValues.BROADCAST_PERMISSION);  
					finish();
			    }
			});
		}else{
			Toast.makeText(getApplication(), "当前无网络连接...", Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent(isReceiver.equals("ModelActivity") ? "ACTION_SplashActivity" : "ACTION_CommunityActvity");
			// The cast picks the Serializable overload of putExtra and gives the same null
			// "userinfo" extra as the Bundle form used elsewhere.
			mIntent.putExtra("userinfo", (UserInfoWX) null);
			sendBroadcast(mIntent, ConstantsValues.BROADCAST_PERMISSION);
			finish();
		}
		
	}
	
}
