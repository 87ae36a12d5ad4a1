/*
 * Forwards ad and points calls to one ad implementation, whose class name is read from the
 * user-info key config.ad.apiImpl.class and instantiated by reflection when the singleton is
 * built. Each interface method first checks that the implementation exists. Show, hide and preload
 * also need IZTLibBase.getInstance() and run the implementation on that instance's activity UI
 * thread. isAdReady, queryPoints, spendPoints and getPluginVersion call it on the caller's thread.
 * Without an implementation, show, hide and preload report a failure through giantAdSendMessage,
 * which wraps an action code and a description in a GiantAds-typed ZTMessage.
 */
package com.quadania.mobileappsdk.adplugin.api;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.blankj.utilcode.util.ReflectUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GiantAds开放API
 */
public class GiantAdApi implements InterfaceAds{

    /**
     * Ad kind codes 0, 1 and 2; nothing in this class reads them, since request maps pass
     * unchanged to the implementation.
     */
    public static final class AdType {
        /**
         * 横幅
         */
        public static final int AD_TYPE_BANNER = 0;
        /**
         * 插屏
         */
        public static final int AD_TYPE_INTERSTITIAL = 1;
        /**
         * 视频
         */
        public static final int AD_TYPE_REWARDEDVIDEO = 2;
    }

    /**
     * Key and value strings for the Map<String, String> arguments; like AdType, they are only
     * carried through to the implementation inside the map.
     */
    public static final class MapKey {
        /**
         * 广告类型
         */
        public static final String MAP_AD_TYPE = "adType";

        /** 广告显示位置key  gravity */
        public static final String GRAVITY = "gravity";

        /** 广告显示在屏幕顶部key  top */
        public static final String GRAVITY_TOP = "top";

        /** 广告显示在屏幕底部key  bottom */
        public static final String GRAVITY_BOTTOM = "bottom";

        /**
         * 广告宽高
         */
        public static final String SIZE = "size";
    }

    /**
     * 加载成功
     */
    public static final int RESULT_CODE_AdsLoadSuccess = 0;
    /**
     * 加载失败
     */
    public static final int RESULT_CODE_AdsLoadFailed = 1;
    /**
     * 广告展示
     */
    public static final int RESULT_CODE_AdsShown = 2;
    /**
     * 视频完成
     */
    public static final int RESULT_CODE_AdsVideoComplete = 3;
    /**
     * 关闭广告
     */
    public static final int RESULT_CODE_AdsClosed = 4;
    /**
     * 广告点击
     */
    public static final int RESULT_CODE_AdsClicked = 5;
    /**
     * 广告视频播放失败
     */
    public static final int RESULT_CODE_AdsVideoPlayFailed = 6;
    /**
     * 积分兑换成功
     */
    public static final int RESULT_CODE_PointsSpendSucceed = 7;
    /**
     * 积分兑换失败
     */
    public static final int RESULT_CODE_PointsSpendFailed = 8;
    /**
     * 积分改变
     */
    public static final int RESULT_CODE_OfferWallOnPointsChanged = 9;
    /**
     * 应用内订单完成
     */
    public static final int RESULT_CODE_InAppPurchaseFinished = 10;




    /**
     * Value of the "type" field in every message built by giantAdSendMessage.
     */
    public static final String JSON_TYPE_ADS = "GiantAds";
    /**
     * Returns the eagerly created singleton; because ourInstance is built during class
     * initialization, the reflective lookup in the constructor runs once per class loader.
     */
    public static GiantAdApi getInstance() {
        return ourInstance;
    }

    private static final GiantAdApi ourInstance = new GiantAdApi();

    /**
     * Only the constructor assigns this, so it stays null for the life of the singleton when the
     * configured class cannot be found or created or does not implement InterfaceAds.
     */
    private InterfaceAds mIAds = null;

    private GiantAdApi() {
        try {
            //获取配置的广告实现类
            String adsImplClass = IZTLibBase.getUserInfo().get("config.ad.apiImpl.class");
            // ReflectUtils builds the object through its no-argument constructor; any Throwable
            // from the lookup or the construction is caught below and logged, leaving mIAds null.
            Object obj = ReflectUtils.reflect(adsImplClass).newInstance().get();
            if (obj == null) {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:GiantAdApi| You need config this ad's class.");
            } else if (obj instanceof InterfaceAds) {
                mIAds = (InterfaceAds) obj;
            }
        } catch (Throwable t) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "GiantAdApi:GiantAdApi|Exception:" + t.getMessage());
        }

    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:init");
        if(mIAds == null){
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:init|mIAds is null");
            return;
        }
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:init|start init");
        mIAds.init();
    }

    /**
     * 加载并展示广告
     * @param map
     */
    @Override
    public void showAds(final Map<String, String> map) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:showAds");
        // With no implementation, a failure with action 2 is sent at once, before the IZTLibBase
        // check; if IZTLibBase is also null, giantAdSendMessage sends nothing.
        if(mIAds == null){
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:showAds|mIAds is null");
            giantAdSendMessage(2,"广告显示失败");
            return;
        }
        // Returns without any failure message, because the activity needed for the UI-thread post
        // comes from IZTLibBase.
        if (IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:showAds|IZTLibBase is null");
            return;
        }
        // The map is final so the Runnable can capture it; when called off the UI thread, this
        // method returns before the implementation's showAds has run.
        IZTLibBase.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:showAds|start showAds");
                mIAds.showAds(map);
            }
        });

    }

    /**
     * 关闭广告
     * @param map
     */
    @Override
    public void hideAds(final Map<String, String> map) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:hideAds");
        // Same checks and UI-thread post as showAds; a missing implementation is reported with
        // action 4.
        if(mIAds == null){
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:hideAds|mIAds is null");
            giantAdSendMessage(4,"广告关闭失败");
            return;
        }
        if (IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:hideAds|IZTLibBase is null");
            return;
        }
        IZTLibBase.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:hideAds|start hideAds");
                mIAds.hideAds(map);
            }
        });
    }

    /**
     * 加载广告
     * @param map
     */
    @Override
    public void preloadAds(final Map<String, String> map) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:preloadAds");
        // Same pattern as showAds; a missing implementation is reported with
        // RESULT_CODE_AdsLoadFailed, which is 1.
        if(mIAds == null){
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:preloadAds|mIAds is null");
            giantAdSendMessage(RESULT_CODE_AdsLoadFailed,"广告加载失败");
            return;
        }
        if (IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:preloadAds|IZTLibBase is null");
            return;
        }
        IZTLibBase.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:preloadAds|start preloadAds");
                mIAds.preloadAds(map);
            }
        });

    }

    /**
     * 询问广告是否完成加载
     * @param map
     * @return
     */
    @Override
    public Boolean isAdReady(Map<String, String> map) {
        // Unlike the show calls, this runs on the caller's thread and answers false, not a
        // message, when either the implementation or IZTLibBase is missing; otherwise the
        // implementation's boxed Boolean is returned as is.
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:isAdReady");
        if(mIAds == null){
            GiantSDKLog.getInstance().d(IZTLibBase.TAG,"GiantAdApi:isAdReady|mIAds is null");
            return false;
        }
        if (IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().d(IZTLibBase.TAG,"GiantAdApi:isAdReady|IZTLibBase is null");
            return false;
        }
        return mIAds.isAdReady(map);
    }

    @Override
    public float queryPoints() {
        // Falls back to 0 points without an implementation, and does not require IZTLibBase.
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:queryPoints");
        if(mIAds == null){
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:queryPoints|mIAds is null");
            return 0;
        }
        return mIAds.queryPoints();
    }

    @Override
    public void spendPoints(int amount) {
        // The amount goes through unchecked; with no implementation the spend is dropped and,
        // unlike preloadAds, no failure message is sent.
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:spendPoints");
        if(mIAds == null){
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:spendPoints|mIAds is null");
            return;
        }
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:spendPoints|start spendPoints");
        mIAds.spendPoints(amount);
    }

    @Override
    public String getPluginVersion() {
        // Without an implementation the framework version from IZTLibBase is returned instead;
        // otherwise the implementation's getPluginVersion is called twice, once for the log and
        // once for the result.
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:getPluginVersion");
        if(mIAds == null){
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,"GiantAdApi:getPluginVersion|mIAds is null");
            return IZTLibBase.getInstance().getFrameworkVersion();
        }
        GiantSDKLog.getInstance().v(IZTLibBase.TAG, "GiantAdApi:getPluginVersion|result:"+mIAds.getPluginVersion());
        return mIAds.getPluginVersion();
    }

    /**
     * Builds a message with errcode 0 and type GiantAds whose msg field is a JSON object such as
     * {"action":1,"actionDesc":"..."}, and sends it with code 81 only when IZTLibBase exists. If a
     * JSONException occurs, the message is still sent but may lack its msg field.
     */
    public static void giantAdSendMessage(int action,String actionDesc){
        GiantSDKLog.getInstance().d(IZTLibBase.TAG,"GiantAdApi:giantAdSendMessage");
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        msg.put("type", JSON_TYPE_ADS);
        JSONObject msgdata = new JSONObject();
        try {
            msgdata.put("action",action);
            msgdata.put("actionDesc",actionDesc);
            msg.put("msg",msgdata);
        } catch (JSONException e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "GiantAdApi:giantAdSendMessage|："+e.getMessage());
        }
        if (IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().sendMessage(81,msg);
        }
    }
}
