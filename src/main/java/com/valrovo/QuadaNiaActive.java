/*
 * Drives a CD-key activation flow against two HTTP endpoints and reports each outcome to one
 * listener through a main-thread Handler. init stores the game, channel and user ids, the host
 * Activity and the listener in static fields that every later request reads, so it must run before
 * any query or activation; it also posts an init event. The status queries (isActived,
 * showActiveWindow, queryActiveURL) post the same parameters to the is-activated endpoint. When
 * the reply says activation is required, they notify the listener, open the activation screen, or
 * open the returned URL in a browser. doActive sends the entered key, and on success finishes the
 * Activities registered through addActivity before notifying.
 */
package com.valrovo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrovo.ztactiveplugin.IMZTActiveTListener;
import com.quadania.mobileappsdk.activeplugin.MZTMessage;
import com.valrovo.ztactiveplugin.ZTActiveView;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuadaNiaActive {

	private static final String QUADANIA_ACTIVE_VERSION = "1.0.3";

	private static final String activeURI = "http://plugin.cdkey-service.example/game-cdkey/active";
	private static final String needActiveURI = "http://plugin.cdkey-service.example/game-cdkey/is-activated";

	// 0 表示激活成功，-1表示失败，3本身已激活
	public static final int QUADANIA_ACTIVE_SERVER_NOT_RESPONDE = 0;
	/**
	 * Result codes passed as the first argument of the listener's onFinished; the Handler carries
	 * them as Message.what. Success is 0 and failure -1; the query paths send 2, 3, 4 or 7, init
	 * sends 5 and shouldClosed sends 6.
	 */
	public static final int QUADANIA_ACTIVE_SUCCESS = 0;
	public static final int QUADANIA_ACTIVE_FAILED = -1;
	public static final int QUADANIA_QUERY_CODEURL = 2;
	public static final int QUADANIA_NONEED_ACTIVE = 3;
	public static final int QUADANIA_NEED_ACTIVE = 4;
	public static final int QUADANIA_ACTIVE_INIT = 5;
	public static final int QUADANIA_ACTIVE_CLOSED = 6;
	public static final int QUADANIA_NO_URL = 7;
	
	
	public static final String ALERT_QUADANIA_ACTIVE_CLOSED = "";
	public static final String ALERT_QUADANIA_ACTIVE_FAILED = "";
	public static final String ALERT_QUADANIA_ACTIVE_SERVER_NOT_RESPONDE = "";
	public static final String ALERT_QUADANIA_ACTIVE_SUCCESS = "激活成功！";
	public static final String ALERT_QUADANIA_ACTIVE_INIT = "";
	public static final String ALERT_QUADANIA_QUERY_CODEURL = "";
	public static final String ALERT_QUADANIA_NONEED_ACTIVE = "";
	public static final String ALERT_QUADANIA_NEED_ACTIVE = "";
	public static final String ALERT_QUADANIA_NO_URL = "";

	/**
	 * Set by init and sent with each request; it stays null until init runs.
	 */
	private static String mGameId = null;

	private static QuadaNiaActive mInstance = null;

	/**
	 * Host Activity used for preferences, toasts and starting activities, so init must run before
	 * any request method.
	 */
	private static Activity mContext = null;
	/**
	 * Receives every result code posted through sendMessage; it is public, so it can be replaced
	 * without calling init.
	 */
	public static IMZTActiveTListener mListener = null;

	private static String mChannelId = null;

	private static String mUid = null;

	/**
	 * Last URL returned by a status query whose status was "1"; it stays empty until such a reply
	 * arrives.
	 */
	public static String get_active_url = "";

	public String getZTActiveVersion() {
		return QUADANIA_ACTIVE_VERSION;
	}

    /**
     * Activities to finish when activation succeeds or closeActiveWindow is called; addActivity
     * fills the list and close empties it.
     */
    private ArrayList<Activity> mActivities = new ArrayList<Activity>();
    
    public void addActivity(Activity a) {
		mActivities.add(a);
	}
    
    /**
     * Finishes each registered Activity, then clears the list so none is finished twice; any
     * exception is swallowed, and the list is then left uncleared.
     */
    public void close() {
    	try {

			if(null == mActivities || mActivities.size() <= 0) {
				return;
			}
			
			for (Activity activity : mActivities) {
				Log.i("giant", "finish ..... ");
				activity.finish();
			}
			
			mActivities.clear();

    	} catch(Exception e) {
    	}
    		
	}

	/**
	 * Bound to the main Looper, so listener callbacks run on the UI thread whichever thread posts
	 * the message.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void dispatchMessage(Message msg) {
			// Default dispatch runs first. The listener is then called only for messages whose obj
			// is an MZTMessage, and it gets that message's response text; other messages are
			// dropped without notice.
			super.dispatchMessage(msg);

			if(mListener != null && ((msg.obj) instanceof MZTMessage)) {
				MZTMessage message = (MZTMessage) msg.obj;
				String result = message.getResponse();

				mListener.onFinished(msg.what, result);
			}

		}
	};

	/**
	 * Posts the trimmed key with the stored ids and the saved account name; a null key throws
	 * before any request is made. Reply code "0" finishes the registered activities and reports
	 * success; any other code shows the server's "info" text as a toast, if present, and reports
	 * failure with the raw reply.
	 */
	public void doActive(String cdkey) {

		ZTGiantCommonUtils.ZTLog.i("doActive", "doActive 开始调用");

		cdkey = cdkey.trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String account = ZTSharedPrefs.getString(mContext, "account");

		params.put("game_id", mGameId);
		params.put("uid", mUid);
		params.put("channel_id", mChannelId);
		params.put("cdkey", cdkey);
		params.put("account", account);

		ZTGiantCommonUtils.ZTLog.d("active", activeURI + "?" + params.toString());

		// Reply-parsing errors and network failures end in onActiveError, and no result code is
		// posted for them.
		client.post(activeURI, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				ZTGiantCommonUtils.ZTLog.d("doActive", result);

				JSONObject json_obj;
				try {
					json_obj = new JSONObject(result);
					String code = json_obj.getString("code");

					if ("0".equals(code)) {
						// Closing comes first, so the activation screens are finished before the
						// listener hears of success.
						close();
						MZTMessage data = new MZTMessage(QUADANIA_ACTIVE_SUCCESS, result);						
						QuadaNiaActive.this.sendMessage(data);
					} else {

						// show toast when the activation fails
						String info = "";
						if (true == json_obj.has("info")) {
							info = json_obj.getString("info");
						}
						if (!TextUtils.isEmpty(info)) {
							Toast.makeText(mContext, info, 1000).show();
						}

						MZTMessage data = new MZTMessage(QUADANIA_ACTIVE_FAILED, result);							
						QuadaNiaActive.this.sendMessage(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onActiveError();
				}
			}

			@Override
			public void onFailure(Throwable error, String result) {
				if (!TextUtils.isEmpty(result)) {
					ZTGiantCommonUtils.ZTLog.d("active", result);
				}
				onActiveError();
			}
		});

	}

	/**
	 * Copies the result code into Message.what and keeps the MZTMessage itself as obj, which the
	 * Handler's type check needs.
	 */
	final public void sendMessage(MZTMessage msg) {
		Message message = new Message();
		message.what = msg.mWhat;
		message.obj = msg;

		if(mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Sends the same request as isActived. On code "0" with status "1" it opens the returned URL
	 * at once, then reports 2, or 7 when the URL is the empty string; any other status reports 3.
	 * A code other than "0" posts nothing.
	 */
	public void queryActiveURL() {
		ZTGiantCommonUtils.ZTLog.i("queryActiveURL", "获取激活码。。。");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String account = ZTSharedPrefs.getString(mContext, "account");

		params.put("game_id", mGameId);
		params.put("account", account);
		params.put("uid", mUid);
		params.put("channel_id", mChannelId);

		ZTGiantCommonUtils.ZTLog.d("active", needActiveURI + "?" + params.toString());

		client.post(needActiveURI, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					ZTGiantCommonUtils.ZTLog.d("queryActiveURL", result);

					JSONObject json_objJson;

					json_objJson = new JSONObject(result);

					String code = json_objJson.getString("code");

					if ("0".equals(code)) {
						String infoString = json_objJson.getString("info");
						// The "info" field holds a JSON object encoded as a string, so it is
						// parsed a second time.
						JSONObject info_json = new JSONObject(infoString);
						String status = info_json.getString("status");
						if ("1".equals(status)) {

							String urlString = info_json.getString("url");
							get_active_url = urlString;

							ZTGiantCommonUtils.ZTLog.d("active", urlString);


							// The browser is launched before the listener is notified, even for an
							// empty URL; showWebPage catches any exception from the launch.
							showWebPage(urlString);
							MZTMessage data = new MZTMessage(QUADANIA_QUERY_CODEURL, result);
							if(urlString != null && "".equals(urlString)) {
								data.mWhat = QUADANIA_NO_URL;
							}
							QuadaNiaActive.this.sendMessage(data);
						} else {
							MZTMessage data = new MZTMessage(QUADANIA_NONEED_ACTIVE, result);
							QuadaNiaActive.this.sendMessage(data);

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					onActiveError();
				}
			}

			@Override
			public void onFailure(Throwable error, String result) {
				if (!TextUtils.isEmpty(result)) {
					ZTGiantCommonUtils.ZTLog.d("active", result);

				}
				onActiveError();

			}
		});
	}

	private static void onActiveError() {
	}

	/**
	 * Returns the lowercase hex MD5 of the string's UTF-8 bytes, 32 characters for the 16-byte
	 * digest. If no MD5 provider exists, the input is returned unchanged; a null input throws.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (null != messageDigest) {
			byte[] byteArray = messageDigest.digest();
			if (null != byteArray) {
				StringBuilder md5StrBuff = new StringBuilder();
				for (int i = 0; i < byteArray.length; i++) {
					// toHexString drops leading zeros, so byte 0x0A gives "a", which is padded to
					// "0a", while 0xF3 gives "f3" unchanged. The 0xFF mask first turns negative
					// bytes into 0–255.
					if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
						md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
					else
						md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
				}
				str = md5StrBuff.toString();
			}
		}
		return str;
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent in whatever app handles it. For one specific game
	 * id it first appends the user's account, plus an MD5 signature of the account followed by a
	 * fixed key, as query parameters. Any exception, including one from a null URL or context, is
	 * caught and logged.
	 */
	public static void showWebPage(String url) {
		try {
			
			ZTGiantCommonUtils.ZTLog.i("showWebPage", "开始调用");

			// add for 5015 special deal st
			if (!TextUtils.isEmpty(mGameId) && mGameId.equals("5015")) {
				String account = IZTLibBase.getUserInfo().get("account");
				StringBuilder activeUrl = new StringBuilder();
				final String key = "YOUR_SIGN_KEY";

				// Builds url?account=A&sign=md5(A+key); the account is appended without URL
				// encoding, and only this path trims the URL.
				activeUrl.append(url.trim()).append("?").append("account").append("=").append(account).append("&")
						.append("sign").append("=").append(getMD5Str(account + key));

				url = activeUrl.toString();
				ZTGiantCommonUtils.ZTLog.d("activeurl", url);
			}
			// 5015 special deal end

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			mContext.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
			onActiveError();
		}
	}

	/**
	 * Lazily creates the one shared instance; all configuration lives in static fields, so
	 * separate instances would share it anyway.
	 */
	public static QuadaNiaActive getInstance() {
		if (null == mInstance) {
			mInstance = new QuadaNiaActive();
		}
		return mInstance;
	}

	/**
	 * Stores the configuration, clears the saved tip text, and posts code 5 with an empty response
	 * so the listener learns that init has finished.
	 */
	public void init(String gameId, String channelId, String uid, Activity ctx, IMZTActiveTListener listener) {
		mGameId = gameId;
		mChannelId = channelId;
		mUid = uid;
		mContext = ctx;
		mListener = listener;
		ZTSharedPrefs.putPair(mContext, "tip_info", "");
		ZTGiantCommonUtils.ZTLog.d("init", "quadania version" + QUADANIA_ACTIVE_VERSION);
		MZTMessage data = new MZTMessage(QUADANIA_ACTIVE_INIT, "");
		sendMessage(data);
	}

	/**
	 * Only posts code 6; unlike closeActiveWindow, it finishes nothing itself.
	 */
	public void shouldClosed() {
		ZTGiantCommonUtils.ZTLog.d("gaint", "should close view called");

		MZTMessage data = new MZTMessage(QUADANIA_ACTIVE_CLOSED, "");
		sendMessage(data);
	}

	/**
	 * Asks whether activation is required. Status "1" saves the URL and the "extra" text under
	 * "tip_info" and reports 4; any other status reports 3; a code other than "0" posts nothing.
	 * The tip is cleared first so a stale one does not survive a reply that sets none.
	 */
	public void isActived() {
		try {
			ZTSharedPrefs.putPair(mContext, "tip_info", "");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String account = ZTSharedPrefs.getString(mContext, "account");

			params.put("game_id", mGameId);
			params.put("account", account);
			params.put("uid", mUid);
			params.put("channel_id", mChannelId);

			ZTGiantCommonUtils.ZTLog.d("isActived", needActiveURI + "?" + params.toString());

			client.post(needActiveURI, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String result) {
					ZTGiantCommonUtils.ZTLog.d("isActived", "connection failed");
                                        onActiveError();

				}

				@Override
				public void onSuccess(String result) {
					ZTGiantCommonUtils.ZTLog.d("isActived", result);

					JSONObject json_objJson;
					try {
						json_objJson = new JSONObject(result);
						String code = json_objJson.getString("code");

						if ("0".equals(code)) {
							String infoString = json_objJson.getString("info");
							JSONObject info_json = new JSONObject(infoString);
							String status = info_json.getString("status");
							if ("1".equals(status)) {
								String url = info_json.getString("url");
								get_active_url = url;
								// A missing "extra" field throws here, which lands in the catch
								// and skips the report.
								String tip_info = info_json.getString("extra");
								ZTSharedPrefs.putPair(mContext, "tip_info", tip_info);

								ZTGiantCommonUtils.ZTLog.d("isActived", "show view need to active");

								MZTMessage data = new MZTMessage(QUADANIA_NEED_ACTIVE, result);
								QuadaNiaActive.this.sendMessage(data);

							} else {
								ZTGiantCommonUtils.ZTLog.d("isActived", "show view no need to active");

								MZTMessage data = new MZTMessage(QUADANIA_NONEED_ACTIVE, result);
								QuadaNiaActive.this.sendMessage(data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onActiveError();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			onActiveError();
		}
	}

	/**
	 * Finishes the registered activities without posting any result code.
	 */
	public void closeActiveWindow() {
		ZTGiantCommonUtils.ZTLog.d("closeActiveWindow", "关闭");
		close();

	}

	/**
	 * Sends the same query as isActived, but when activation is required it starts ZTActiveView
	 * instead of posting code 4. It clears the saved tip text before the request.
	 */
	public void showActiveWindow() {

		ZTGiantCommonUtils.ZTLog.d("showActiveWindow", "显示激活界面");
		ZTSharedPrefs.putPair(mContext, "tip_info", "");
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String account = ZTSharedPrefs.getString(mContext, "account");

			params.put("game_id", mGameId);
			params.put("account", account);
			params.put("uid", mUid);
			params.put("channel_id", mChannelId);

			ZTGiantCommonUtils.ZTLog.d("showActiveWindow", needActiveURI + "?" + params.toString());

			client.post(needActiveURI, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String result) {
					ZTGiantCommonUtils.ZTLog.d("showActiveWindow", "connection failed");
                                        onActiveError();
				}

				@Override
				public void onSuccess(String result) {
					ZTGiantCommonUtils.ZTLog.d("showActiveWindow", result);

					JSONObject json_objJson;
					try {
						json_objJson = new JSONObject(result);
						String code = json_objJson.getString("code");

						if ("0".equals(code)) {
							String infoString = json_objJson.getString("info");
							JSONObject info_json = new JSONObject(infoString);
							String status = info_json.getString("status");
							if ("1".equals(status)) {
								String url = info_json.getString("url");
								get_active_url = url;
								String tip_info = info_json.getString("extra");
								ZTSharedPrefs.putPair(mContext, "tip_info", tip_info);

								// The tip text and get_active_url are stored before the view is
								// started with the host context.
								Intent startIntent = new Intent(mContext, ZTActiveView.class);
								mContext.startActivity(startIntent);

							} else {
								ZTGiantCommonUtils.ZTLog.d("showActiveWindow", "show view no need to active");

								MZTMessage data = new MZTMessage(QUADANIA_NONEED_ACTIVE, result);
								QuadaNiaActive.this.sendMessage(data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onActiveError();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			onActiveError();
		}
	}

}
