/*
 * Shares an image or a web link through the IWXAPI share API and returns one of the SHARE_* codes.
 * The constructor looks up the app ID for the current platform in the Lua config. Only when an ID
 * is found does it create and register the API and become the shared instance. The static share
 * methods build that instance on first use and return SHARE_INTERNAL when it can't be made. Each
 * share decodes an image file, shrinks a JPEG thumbnail toward 32 KiB and sends one request; a
 * successful share response passed to onResp is forwarded to native code.
 */
package org.cocos2dx.lua;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class WXSDKManager implements IWXAPIEventHandler {
    private AppActivity m_app = null;
    private IWXAPI m_api = null;
    /**
     * Set only by a constructor whose app ID lookup succeeded, so a non-null instance always has
     * an API.
     */
    private static WXSDKManager s_instance = null;

    public WXSDKManager(AppActivity app) {
        m_app = app;
        onCreate();
        if (null != m_api) { s_instance = this; }
    }

    /**
     * The app ID is looked up with the keys g_ShareConfig and AndroidWXAppID and the platform ID
     * as a string; with no entry, m_api stays null and sharing through this object returns
     * SHARE_UNSUPPORT.
     */
    public void onCreate() {
        String platform_name = "" + AppActivity.getPlatformID();
        Log.i("WXSDKManager", "getWXAppID:"+platform_name);
        
        String wx_id = Platform.getLuaValue3("g_ShareConfig", "AndroidWXAppID", platform_name);

        if (wx_id == null) {
            Log.w("WXSDKManager", "wxsdk not support! " + platform_name);
            return;
        }
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        m_api = WXAPIFactory.createWXAPI(m_app, wx_id, true);

        // 将应用的appId注册到微信
        m_api.registerApp(wx_id);
        Log.i("WXSDKManager", "isWXAppInstalled:"+m_api.isWXAppInstalled());
        Log.i("WXSDKManager", "getWXAppSupportAPI:"+m_api.getWXAppSupportAPI());
    }

    public IWXAPI getAPI() { return m_api; }

    public static WXSDKManager getInstance() {
        return s_instance;
    }

    public static native void onShareSuccess();
    /**
     * Result codes that callers of the static share methods receive.
     */
    static final int SHARE_NOERR = 0;
    static final int SHARE_UNKNOWN = 1;
    static final int SHARE_INTERNAL = 2;
    static final int SHARE_UNSUPPORT = 3;
    static final int SHARE_APPUNSUPPROT = 4;
    static final int SHARE_APPNOINSTALL = 5;
    static final int SHARE_APPVERSION = 6;

    private int _shareImage(final String path, final int scene) {
        if (m_api == null) {
            return SHARE_UNSUPPORT;
        }

        // A missing file, or an image that BitmapFactory can't decode, ends in the catch and
        // yields SHARE_INTERNAL.
        try {
            FileInputStream fs = new FileInputStream(path);
            Bitmap bmp = BitmapFactory.decodeStream(fs);
            fs.close();
            // Fits the thumbnail inside 320 by 240 while keeping the aspect ratio: 1280 by 960
            // scales by 0.25 to 320 by 240, and 640 by 960 scales by 0.25 to 160 by 240. The full
            // image itself is shared by its file path.
            float scale = Math.min(320f / bmp.getWidth(), 240f / bmp.getHeight());
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, (int)Math.ceil(bmp.getWidth() * scale), (int)Math.ceil(bmp.getHeight() * scale), true);
            bmp.recycle();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 80;
            // Lowers JPEG quality from 80 in steps of 5 until the thumbnail is under 32768 bytes.
            // If even quality 5 is too large, the loop stops when quality reaches 0 and the
            // quality 5 bytes are kept.
            while (quality > 0) {
                baos.reset();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos); // set thumb image quality
                if (baos.size() < (32 * 1024)) {
                    Log.i("WXSDKManager", "create thumbnail with quality:"+quality);
                    break;
                }
                quality -= 5;
            }
            thumbBmp.recycle();

            WXImageObject imageObj = new WXImageObject();
            imageObj.imagePath = path;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObj;

            msg.thumbData = baos.toByteArray();
            baos.close();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The current time in milliseconds is used as the transaction string for this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = scene; // SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneFavorite
            boolean ok = m_api.sendReq(req);
            Log.i("WXSDKManager", "sendReq:"+ok);
            // A refused request returns SHARE_APPNOINSTALL when the app isn't installed and
            // SHARE_UNKNOWN otherwise.
            return ok ? SHARE_NOERR : ( m_api.isWXAppInstalled() ? SHARE_UNKNOWN : SHARE_APPNOINSTALL );
        } catch (Exception e) {
            Log.e("WXSDKManager", "shareImage failed!", e);
            return SHARE_INTERNAL;
        }
    }

    private int _shareUrlInformation(final String path, final String url, final String title, final String description, final int scene)
    {
        if (m_api == null) {
            return SHARE_UNSUPPORT;
        }

        try {
            FileInputStream fs = new FileInputStream(path);
            Bitmap bmp = BitmapFactory.decodeStream(fs);
            fs.close();
            // Link thumbnails fit inside a 160 by 160 square, so 640 by 320 scales by 0.25 to 160
            // by 80. Quality here starts at 100 and drops by 5 as in the image share.
            float scale = Math.min(160f / bmp.getWidth(), 160f / bmp.getHeight());
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, (int)Math.ceil(bmp.getWidth() * scale), (int)Math.ceil(bmp.getHeight() * scale), true);
            bmp.recycle();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            while (quality > 0) {
                baos.reset();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos); // set thumb image quality
                if (baos.size() < (32 * 1024)) {
                    Log.i("WXSDKManager", "create thumbnail with quality:"+quality);
                    break;
                }
                quality -= 5;
            }
            thumbBmp.recycle();

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = description;
            msg.title = title;
            msg.mediaObject = webpage;
            msg.thumbData = baos.toByteArray();
            baos.close();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = scene; // SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneFavorite
            boolean ok = m_api.sendReq(req);
            Log.i("WXSDKManager", "sendReq:"+ok);
            return ok ? SHARE_NOERR : (m_api.isWXAppInstalled() ? SHARE_UNKNOWN : SHARE_APPNOINSTALL); 
        } catch (Exception e) {
            Log.e("WXSDKManager", "shareImage failed!", e);
            return SHARE_INTERNAL;
        }
    }

    /**
     * When no app ID is configured, the constructor leaves s_instance null, so each call builds a
     * new manager, tries again and returns SHARE_INTERNAL.
     */
    public static int shareImage(final String path, final int scene) {
        if (s_instance == null) { new WXSDKManager(AppActivity.instance()); }
        return (s_instance != null) ? s_instance._shareImage(path, scene) : SHARE_INTERNAL;
    }

    public static int shareUrlInformation(final String path, final String url, final String title, final String description, final int scene) {
        if (s_instance == null) { new WXSDKManager(AppActivity.instance()); }
        return (s_instance != null) ? s_instance._shareUrlInformation(path, url, title, description, scene) : SHARE_INTERNAL;
    }

    @Override
    public void onReq(final BaseReq req) {
        Log.i("WXSDKManager", "onReq:" + req.toString());
    }

    @Override
    public void onResp(final BaseResp resp) {
        Log.i("WXSDKManager", "onResp:" + resp.toString());
        // Only a share response with ERR_OK reaches native code; failures and other response types
        // are only logged.
        if (resp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp) resp;
            if (shareResp.errCode == BaseResp.ErrCode.ERR_OK) {
                onShareSuccess();
            }

        }
    }

}
