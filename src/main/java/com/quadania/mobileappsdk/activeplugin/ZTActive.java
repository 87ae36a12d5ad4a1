/*
 * Drives a game account activation flow against a remote activation service through one lazily
 * created shared instance. The host calls initWithGameId first to store the game id, orientation
 * and Activity context, then checkActived to store user, channel and account and ask the
 * is-activated endpoint, whose answer goes out as message 48. ZTActiveView registers itself
 * through addActivity and calls doActive with the entered code; a success reply closes every
 * registered screen and sends message 49. Server failures go through onFailure and getToastInfo,
 * which turn the error body into a toast text with a numeric suffix.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.loopj.android.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZTActive {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ZTActive mInstance = null;
	/**
	 * Static context used by showActiveView, showWebPage and every toast; it stays null until
	 * initWithGameId sets it.
	 */
	private static Activity mContext = null;
	private String mGameId = null;
	private String mChannelId = null;
	private String mUid = null;
	/**
	 * Starts as an empty string rather than null, so it is sent as empty if doActive runs before
	 * checkActived.
	 */
	private String account = "";
	private boolean isLandscape;
	private boolean islog = true;
	/**
	 * Activation screens that are still open; close finishes each one and then empties the list.
	 */
	private ArrayList<Activity> mActivities = new ArrayList<Activity>();
	/**
	 * Static and empty until an is-activated reply with status "1" stores its url; while empty,
	 * queryActiveURL only logs.
	 */
	public static String get_active_url = "";
	
	public String getZTActiveVersion(){
		return ZTActiveConstants.QUADANIA_ACTIVE_VERSION;
	}
	
	public boolean isLandscape(){
		return isLandscape;
	}
	
	public void isDebugMode(){
		islog = true;
	}
	
	/**
	 * Reads the flag from the shared library base instance, not from this class.
	 */
	public boolean getDebugMode(){
		return IZTLibBase.getInstance().getDebugMode();
	}
	
	public void addActivity(Activity activity){
		mActivities.add(activity);
	}
	
	public static ZTActive getInstance(){
		if(mInstance == null){
			mInstance = new ZTActive();
		}
		return mInstance;
	}
	
	/**
	 * 初始化，设置横竖屏方向和之后方法调用中使用的上下文
	 * @param ctx 传入调用处当前上下文
	 * @param gameId 游戏产品ID
	 * @param isLandscape 是否是横屏游戏
	 */
	public void initWithGameId(Activity ctx,String gameId,boolean isLandscape){
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:initWithGameId--"+"quadania version"+ZTActiveConstants.QUADANIA_ACTIVE_VERSION);
		this.isLandscape = isLandscape;
		this.mGameId = gameId;
		// Assigns the static context through this, so the most recent init call replaces it for
		// all callers.
		this.mContext = ctx;
		if(TextUtils.isEmpty(gameId))
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:initWithGameId--"+"gameId不能为空");;
		if(TextUtils.isEmpty(gameId))
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:initWithGameId--"+"gameId不能为空");;
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:initWithGameId--"+"gameId:"+gameId+"isLandscape:"+isLandscape);

	}

	/**
	 * 检查是否需要激活，结果通过消息48返回
	 * @param userId
	 * @param channelId  渠道id
	 * @param account  账号
	 */
	public void checkActived(String userId,String channelId,String account){
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:checkActived--"+"userId:"+userId+",channelId:"+channelId+",account:"+account);
		this.mChannelId = channelId;
		this.mUid = userId;
		this.account = account;
		if(TextUtils.isEmpty(userId))
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:checkActived--"+"userId不能为空");;
		if(TextUtils.isEmpty(channelId))
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:checkActived--"+"channelId不能为空");;
		if(TextUtils.isEmpty(account))
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:checkActived--"+"account不能为空");;
		// The empty checks above only log, so the request still goes out with empty values.
		userIsActivated();		
	}
	
	/**
	 * 打开获取激活码的网站
	 */
	public void queryActiveURL(){
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:queryActiveURL--"+"url:"+get_active_url);
        if(TextUtils.isEmpty(get_active_url)){
        	GiantSDKLog.getInstance().i("GiantActive", "请联系sdk配置该游戏的获取激活码的网址！");
        }else{
        	showWebPage(get_active_url);        	
        }
	}

	/**
	 * 显示激活页
	 */
	public void showActiveView(){
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:showActiveView");
		// Needs the context set by initWithGameId.
		Intent showWindowIntent = new Intent(mContext, com.quadania.mobileappsdk.activeplugin.ZTActiveView.class);
		mContext.startActivity(showWindowIntent);
	}
	
	/**
	 * 直接关闭激活页
	 */
	public void closeActiveView(){
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:closeActiveView");
		close();
	}
	
	
	/**
	 * 做激活操作
	 */
	public void doActive(String cdkey){
		GiantSDKLog.getInstance().i("GiantActive", "ZTActive:doActive");
		// cdkey must not be null; the trimmed value is what the server receives.
		String s = cdkey.trim();
		RequestParams params = new RequestParams();
		params.put("game_id", mGameId);
		params.put("uid", mUid);
		params.put("channel_id", mChannelId);
		params.put("cdkey", s);
		params.put("account", account);
		Map<String,Object> headerMap = new HashMap<String, Object>();
		headerMap.put("X-SDK-Version",ZTActiveConstants.QUADANIA_ACTIVE_VERSION);
		// The Host header names the same host that both endpoint URLs are built from.
		headerMap.put("Host",ZTActiveConstants.NEEDACTIVEURIHOST);

		((ZTPostBuilder)((ZTPostBuilder) ZTHttpService.post().url(ZTActiveConstants.activeURI))
				.addParams(params))
				.addHeader(headerMap)
				.enqueue(new ZTDefaultAsynCallback(){

					@Override
					public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
						super.onSuccess(ztHttpBaseBean);
						try {
							String response = ztHttpBaseBean.rawResponse;
							GiantSDKLog.getInstance().d("GiantActive", "ZTActive:doActive--"+" response:"+response);
				    		JSONObject json_obj = new JSONObject(response);
				    		String code = json_obj.getString("code");
				    		// Codes "0" and "4" both count as success: screens are closed and
				    		// message 49 carries errcode 0 with the whole reply. Any other code
				    		// only shows the server's info text, if present, and sends no message.
				    		if("0".equals(code)||"4".equals(code)){
				    			ZTActive.this.close();

								ZTMessage msg = new ZTMessage();
								msg.errcode = 0;
								msg.setJson_obj(json_obj);
								IZTLibBase.getInstance().sendMessage(49, msg);
				    		}else {
								String info = "";
								if (json_obj.has("info")) {
									info = json_obj.getString("info");
									GiantSDKLog.getInstance().d("GiantActive", "ZTActive:doActive--" + " info:" + info);
								}
								if (!TextUtils.isEmpty(info)) {
									ZTToast.showShort(mContext, info);
								}
							}
						} catch (Exception e) {
							// A body that is not JSON or has no "code" field ends here: a toast is
							// shown and no message is sent.
							GiantSDKLog.getInstance().d("GiantActive", "ZTActive:doActive--"+"exception:"+e.getMessage());
							ZTToast.showShort(mContext, ZTActiveConstants.SuccessJSONException);
						}
					}

					@Override
					public void onServerFailure(int code, String error) {
						super.onServerFailure(code, error);
						GiantSDKLog.getInstance().d("GiantActive", "ZTActive:doActive--"+"request error,code:"+code+",error:"+error);
						// The toast text is built by onFailure. No message goes out on failure.
						ZTActive.this.onFailure(error);
					}
				});
	}
	
	private void userIsActivated(){
		GiantSDKLog.getInstance().i("GiantActive", "ZTActive:userIsActivated()");
		// Final so the callback can change it; errcode stays 1 unless the reply has code "0" and
		// status "1".
		final ZTMessage msg = new ZTMessage();
		msg.errcode = 1;
		// A value of "1" under this user-info key skips the request and reports message 48 with
		// errcode 1 at once.
		String isActive = IZTLibBase.getUserInfo().get("checkActived_Close");
		if("1".equals(isActive)){
			GiantSDKLog.getInstance().i("GiantActive", "ZTActive:userIsActivated -- "+ "The on-off is off");
			IZTLibBase.getInstance().sendMessage(48, msg);
		}else {
			try {
				RequestParams params = new RequestParams();
				params.put("game_id", mGameId);
				params.put("account", account);
				params.put("uid", mUid);
				params.put("channel_id", mChannelId);
				Map<String,Object> headerMap = new HashMap<String, Object>();
				headerMap.put("X-SDK-Version",ZTActiveConstants.QUADANIA_ACTIVE_VERSION);
				headerMap.put("Host",ZTActiveConstants.NEEDACTIVEURIHOST);;
				((ZTPostBuilder)
						((ZTPostBuilder) ZTHttpService.post()
								.url(ZTActiveConstants.NEEDACTIVEURI))
								.addParams(params))
								.addHeader(headerMap)
								.enqueue(new ZTDefaultAsynCallback() {
							@Override
							public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
								super.onSuccess(ztHttpBaseBean);

								try {
									String response = ztHttpBaseBean.rawResponse;
									GiantSDKLog.getInstance().d("GiantActive", "ZTActive:userIsActivated-- " + " response:" + response);
									JSONObject json_objJson = new JSONObject(response);
									String code = json_objJson.getString("code");
									// The info field holds a JSON string that is parsed again. For
									// example, code "0" with info {"status":"1","url":"u"} sets
									// errcode 0 and stores "u", while code "2" leaves errcode 1.
									if ("0".equals(code)) {
										String infoString = json_objJson.getString("info");
										JSONObject info_json = new JSONObject(infoString);
										String status = info_json.getString("status");
										if ("1".equals(status)) {
											String url = info_json.getString("url");
											get_active_url = url;
											msg.errcode = 0;
											GiantSDKLog.getInstance().d("GiantActive", "ZTActive:userIsActivated-- " + " url:" + url);
										}
									}

									// Message 48 goes out for every reply that parses, whatever
									// its code, carrying the full reply JSON.
									msg.setJson_obj(json_objJson);
									IZTLibBase.getInstance().sendMessage(48, msg);

								} catch (Exception e) {
									GiantSDKLog.getInstance().d("GiantActive", "ZTActive:userIsActivated--" + "exception:" + e.getMessage());
									// On a parse error no message 48 is sent, so the caller only
									// sees the toast.
									ZTToast.showShort(mContext, ZTActiveConstants.SuccessJSONException);

								}
							}

							@Override
							public void onServerFailure(int code, String error) {
								super.onServerFailure(code, error);
								GiantSDKLog.getInstance().d("GiantActive", "ZTActive:userIsActivated--" + "request error,code:" + code + ",error:" + error);
								ZTActive.this.onFailure(error);
							}
						});
			} catch (Exception e) {
				// Catches failures while building or queueing the request; nothing is reported to
				// the caller.
				GiantSDKLog.getInstance().d("GiantActive", "ZTActive:userIsActivated:outside--" + "exception:" + e.getMessage());
			}
		}
			
	}
	
	/**
	 * Static, so it relies on the static context. Failures such as no app being able to open the
	 * URL are caught and logged.
	 */
	private static void showWebPage(String url){
		try {
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:showWebPage-- "+ " url:" + url);
			Intent webpageIntent = new Intent(Intent.ACTION_VIEW);
			webpageIntent.setData(Uri.parse(url));
			mContext.startActivity(webpageIntent);
		} catch (Exception e) {
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:showWebPage--"+"exception:"+e.getMessage());
		}
	}
	/**
	 * 通知内部页面关闭
	 */
	public void shouldClosed(){
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:shouldClosed");
		ZTMessage msg = new ZTMessage();
		msg.errcode = 0;
		// Only posts message 50 with errcode 0; the screens stay open until close or
		// closeActiveView runs.
		IZTLibBase.getInstance().sendMessage(50, msg);
	}
	
	/**
	 * 关闭当前全部页面
	 */
	public void close() {
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:close");
		try {
			if (mActivities != null && mActivities.size() > 0) {
				for (Activity activity : mActivities) {
					GiantSDKLog.getInstance().i("GiantActive", "ZTActive:close--finish");
					activity.finish();
				}
				// Cleared after all screens finish, so a second close does nothing until new
				// screens register.
				mActivities.clear();
			}
		} catch (Exception e) {
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:close--"+"exception:"+e.getMessage());
		}
	}
	
	/**
	 * Picks the toast text from the failure body. Examples: "" shows FailContentNull;
	 * "timeout(10002)" does not start with "{" and ends with ")", so it is shown unchanged;
	 * {"detail":"x","status":500} becomes "x(10500)"; "timeout" fails to parse and the catch turns
	 * it into "timeout(10001)".
	 */
	private void onFailure(String content){
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:onFailure--"+"content:"+content);
		try {
			if(TextUtils.isEmpty(content)){
				ZTToast.showShort(mContext,ZTActiveConstants.FailContentNull);
			}else if(content.startsWith("{")==false&&content.endsWith(")")){
				ZTToast.showShort(mContext,getToastInfo(content, -1));
			}else{
				JSONObject json = new JSONObject(content);
				String detail = json.toString();
				int status = -1;
				if(json.has("detail")){
					detail = json.getString("detail");
				}
				if(json.has("status")){
					status = json.getInt("status");
				}
				ZTToast.showShort(mContext,getToastInfo(detail, status));
			}
		} catch (Exception e) {
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:onFailure--"+"exception:"+e.getMessage());
			ZTToast.showShort(mContext,getToastInfo(content, -1));
		}
	}
	
	/**
	 * A code of -1 becomes "001" and any other code is written in decimal after "(10", so 404
	 * gives "(10404)". Content longer than 50 characters is replaced by the generic exception
	 * text. Text that already contains "(" and ends with ")" is kept as it is; otherwise the
	 * suffix is added.
	 */
	private String getToastInfo(String content,int code){
		GiantSDKLog.getInstance().d("GiantActive", "ZTActive:getToastInfo--"+"content:"+content+",code:"+code);
		String s="";
		try {
			String mcode = code==-1?"001":code+"";
			if(TextUtils.isEmpty(content)){
				s = ZTException.getExceptionStr()+"(10"+mcode+")";
			}else{
				if(content.length()>50){
					content = ZTException.getExceptionStr();
				}
				if(content.contains("(") && content.contains(")") && content.endsWith(")")){
					s = content;
				}else{
					s = content+"(10"+mcode+")";
				}
			}
		} catch (Exception e) {
			GiantSDKLog.getInstance().d("GiantActive", "ZTActive:getToastInfo--"+"exception:"+e.getMessage());
			s = ZTActiveConstants.getToastInfoException;
		}
		return s;
	}
}
