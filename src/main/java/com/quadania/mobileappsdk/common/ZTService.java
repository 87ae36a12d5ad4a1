/*
 * Static entry points that each take a map of string parameters and pass the request on to
 * platform services, shared user properties or optional plugins. Most plugin calls find their
 * target class by name through ReflectUtils, so the plugin does not have to be compiled in, but a
 * missing class or method throws at run time, and only some methods here catch that. Results that
 * come back later are sent through IZTLibBase.mInstanceLib.sendMessage with code 81 and a
 * ZTMessage. In that message, "type" names the request and "msg" holds a JSONObject with the data.
 * Voice calls and the notch query are posted to the activity's UI thread, so
 * IZTLibBase.mInstanceLib and its mActivity must be set before they are called.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.notchtools.core.NotchProperty;
import com.quadania.mobileappsdk.notchtools.core.OnNotchCallBack;
import com.blankj.utilcode.util.ReflectUtils;
import com.quadania.mobileappsdk.voiceplugin.api.GiantVoiceApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ZTService {

    /**
     * Log tag for this class; it is public and not final, so other code can change it.
     */
    public static String TAG = "ZTService";

    /**
     * The map is ignored. Returns without a reply when there is no activity; otherwise the notch
     * height is reported asynchronously as a "notch" message.
     */
    public static void getNotchInfo(Map<String, String> map) {
        if (IZTLibBase.mInstanceLib.mActivity == null) {
            Log.e(TAG, "mInstanceLib.mActivity null  ");
            return;
        }
        // Switches the activity to full screen without the status bar first; any failure is
        // swallowed so that the notch query below still runs.
        try {
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(IZTLibBase.getInstance().getActivity());
        } catch (Throwable t) {
        }
        // The notch lookup touches the window, so it is posted to the UI thread, and the reply is
        // sent from there or from the callback.
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ZTMessage msg = new ZTMessage();
                msg.errcode = 0;
                msg.put("type", "notch");
                final JSONObject jsonObject = new JSONObject();
                try {
                    ZTNotchTools.getFullScreenTools().fullScreenUseStatus(IZTLibBase.mInstanceLib.mActivity, new OnNotchCallBack() {
                        @Override
                        public void onNotchPropertyCallback(NotchProperty notchProperty) {
                            // The callback may fire after this method has returned, which is why
                            // msg and jsonObject are final captures shared with it.
                            Log.i(TAG, "notchPro = " + notchProperty.getNotchHeight());
                            // mInstanceLib is checked again here because the callback can run long
                            // after the check at the top of the method.
                            if (IZTLibBase.mInstanceLib != null) {
                                try {
                                    jsonObject.put("notchHeight", notchProperty.getNotchHeight());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                msg.put("msg", jsonObject);
                                IZTLibBase.mInstanceLib.sendMessage(81, msg);
                            }
                        }
                    });
                } catch (Throwable t) {
                    // If the lookup itself throws, a reply is still sent with notchHeight 0, so
                    // the caller gets an answer.
                    t.printStackTrace();
                    try {
                        jsonObject.put("notchHeight", 0);
                    } catch (Throwable t1) {
                        t1.printStackTrace();
                    }
                    msg.put("msg", jsonObject);
                    if (IZTLibBase.mInstanceLib != null) {
                        IZTLibBase.mInstanceLib.sendMessage(81, msg);
                    }
                }
            }
        });
    }

    /**
     * Reports whether the app may post notifications. On success the reply has errcode 0 and
     * "IsOpen" with the real flag; on any throw it has errcode -1 and "IsOpen" false.
     */
    public static void isNotificationOpened(Map<String, String> map) {
        if (IZTLibBase.getInstance().mActivity == null) {
            Log.e(TAG, "mInstanceLib.mActivity null  ");
            return;
        }
        final ZTMessage msg = new ZTMessage();
        final JSONObject jsonObject = new JSONObject();
        try {

            NotificationManagerCompat notification = NotificationManagerCompat.from(IZTLibBase.getInstance().mActivity);
            boolean isEnabled = notification.areNotificationsEnabled();
            msg.errcode = 0;
            msg.put("type", "isNotificationOpened");
            jsonObject.put("IsOpen", isEnabled);
            msg.put("msg", jsonObject);
            IZTLibBase.mInstanceLib.sendMessage(81, msg);
        } catch (Throwable t) {
            Log.e(TAG, "isNotificationOpened fail");
            msg.errcode = -1;
            msg.put("type", "isNotificationOpened");
            try {
                jsonObject.put("IsOpen", false);
            } catch (Throwable t1) {
                t1.printStackTrace();
            }
            msg.put("msg", jsonObject);
            if (IZTLibBase.mInstanceLib != null) {
                IZTLibBase.mInstanceLib.sendMessage(81, msg);
            }
        }
    }

    /**
     * Parses "MsgId" with Integer.valueOf. A missing or non-numeric id throws
     * NumberFormatException, which is logged, and no reply is sent. On success the parsed id is
     * echoed back as "noticeId".
     */
    public static void cancelNotification(Map<String, String> map) {
        try {
            ZTBaseUtils.cancelNotification(Integer.valueOf(map.get("MsgId")));

            ZTMessage msg = new ZTMessage();
            JSONObject jsonObject = new JSONObject();
            msg.errcode = 0;
            msg.put("type", "cancelNotification");
            jsonObject.put("noticeId", Integer.valueOf(map.get("MsgId")));
            msg.put("msg", jsonObject);
            IZTLibBase.mInstanceLib.sendMessage(81, msg);
        } catch (Exception e) {
            Log.e(TAG, "cancelNotification fail");
        }
    }

    /**
     * Calls getInstance on the payment class and then getPaidList with the whole map. Nothing is
     * caught here, so a missing class throws to the caller.
     */
    public static void getPaidList(Map<String, String> map) {
        ReflectUtils.reflect("com.gasdk.gup.payment.api.PayPlatformSdk").method("getInstance").method("getPaidList", map);
    }

    public static void getAlreadyPayList(Map<String, String> map) {
        ReflectUtils.reflect("com.gasdk.gup.payment.api.PayPlatformSdk").method("getInstance").method("getAlreadyPayList", map);
    }

    /**
     * Ad calls go through the ad plugin's getInstance singleton and pass the whole map; preload,
     * show and hide return nothing to the caller.
     */
    public static void preloadAds(Map<String, String> map) {
        Log.i(TAG, "preloadAds: ");
        ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi").method("getInstance").method("preloadAds", map);
    }

    public static void showAds(Map<String, String> map) {
        Log.i(TAG, "showAds: ");
        ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi").method("getInstance").method("showAds", map);
    }

    public static void hideAds(Map<String, String> map) {
        Log.i(TAG, "hideAds:");
        ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi").method("getInstance").method("hideAds", map);
    }

    /**
     * Returns the plugin's answer only when it is a Boolean; a null or any other type becomes
     * false.
     */
    public static Boolean isAdReady(Map<String, String> map) {
        Log.i(TAG, "isAdReady:");
        Object obj = ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi").method("getInstance").method("isAdReady", map).get();
        Boolean ret = false;
        if (obj instanceof Boolean) {
            ret = (Boolean) obj;
        }
        return ret;
    }

    /**
     * Calls the plugin's init with no arguments and ignores the map. An exception is logged as the
     * ad SDK being absent.
     */
    public static void initAd(Map<String, String> map) {
        try {
            Log.i("ad", "ad");
            ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi").method("getInstance").method("init");
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d(" no ad sdk.");
        }
    }

    /**
     * Stores "1" only when "gpInfo" is exactly the string "1"; any other value, or none, stores
     * "0" (for example "true" gives "0"). The same value is written both to the user info and, by
     * reflection, to the static mInstanceConfigInfo of IGADCBase so the two stores agree. A null
     * map does nothing. Exceptions are swallowed, so if the reflective write fails, the user-info
     * write has already happened.
     */
    public static void gpInfo(Map<String, String> map) {
        if (map != null) {
            try {
                Log.i(TAG, "gpInfo: " + map.get("gpInfo"));
                if ("1".equals(map.get("gpInfo"))) {
                    IZTLibBase.getUserInfo().set("config.gadc.is_gp", "1");
                    ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.other.IGADCBase").field("mInstanceConfigInfo").method("set", "config.gadc.is_gp", "1");
                } else {
                    IZTLibBase.getUserInfo().set("config.gadc.is_gp", "0");
                    ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.other.IGADCBase").field("mInstanceConfigInfo").method("set", "config.gadc.is_gp", "0");
                }
            } catch (Exception e) {
            }
        }
    }

    public static void querySkuDetailsAsync(Map<String, String> map) {
        ReflectUtils.reflect("com.gasdk.gup.payment.api.PayPlatformSdk").method("getInstance").method("querySkuDetailsAsync", map);
    }

    /**
     * Recording calls invoke static methods of the ScreenRecord class directly, with no
     * getInstance step, and pass the whole map.
     */
    public static void startRecord(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordBegin", map);
    }

    public static void stopRecord(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordStop", map);
    }

    public static void showRecordView(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("showRecordView", map);
    }

    public static void hideRecordView(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("hideRecordView", map);
    }

    /**
     * Same Boolean rule as isAdReady: anything but a Boolean result gives false.
     */
    public static boolean availableRecorder(Map<String, String> map) {
        Object obj = ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("availableRecorder", map).get();
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return false;
    }

    public static void playAssetVideo(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("playAssetVideo", map);
    }

    public static void GetRecordFileList(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("GetRecordFileList", map);
    }

    /**
     * Looks up the value named by the map's "key" entry. Any throw, such as from a null map,
     * returns the empty string set above.
     */
    public static String getValueByKey(Map<String, String> map) {
        Log.i(TAG, "getValueByKey:");
        String ret = "";
        try {
            ret = IZTLibBase.getUserInfo().get(map.get("key"));
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * Copies every entry into the user info except "type", which is skipped, and "openid", which
     * is stored under "accid". For example {type=x, openid=42, level=3} sets accid=42 and level=3.
     * A throw part way through keeps the entries already written.
     */
    public static void setValueByKey(Map<String, String> map) {
        Log.i(TAG, "setValueByKey:");
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if ("type".equals(entry.getKey())) {
                    continue;
                }
                if ("openid".equals(entry.getKey())) {
                    IZTLibBase.getUserInfo().set("accid", entry.getValue());
                    continue;
                }
                IZTLibBase.getUserInfo().set(entry.getKey(), entry.getValue());
            }
        } catch (Throwable t) {
            Log.i(TAG, "setValueByKey: " + t.getMessage());
        }
    }

    //录屏 暂停录制
    public static void pauseRecord(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenPauseRecord", map);
    }

    //录屏 继续录制
    public static void resumeRecord(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenResumeRecord", map);
    }

    //录屏 检测是否支持暂停录制
    public static boolean availablePauseRecorder(Map<String, String> map) {
        Object obj = ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("availablePauseRecorder", map).get();
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return false;
    }

    //弹幕插件入口
    public static void openBarrageView(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.barrage.BarrageSDKApi").method("openBarrageView", map);
    }

    //弹幕插件入口
    public static void closeBarrageView(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.barrage.BarrageSDKApi").method("closeBarrageView", map);
    }

    //弹幕插件入口
    public static void sendBarrageContent(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.barrage.BarrageSDKApi").method("sendBarrageContent", map);
    }


    public static void enterBarrage(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.barrage.BarrageSDKApi").method("enterBarrage", map);
    }

    public static void exitBarrage(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.barrage.BarrageSDKApi").method("exitBarrage", map);
    }

    /**
     * Each voice call is posted to the UI thread and returns at once. The map is declared final
     * only where the Runnable reads it.
     */
    public static void GiantVoice_bindIdentify(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().bindIndentify(map);
            }
        });
    }

    /**
     * The map is not used by calls such as uninit, resume and pause.
     */
    public static void GiantVoice_uninit(Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().uninit();
            }
        });
    }

    public static void GiantVoice_resume(Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().resume();
            }
        });
    }

    public static void GiantVoice_pause(Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().pause();
            }
        });
    }

    public static void GiantVoice_enterRoom(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().enterRoom(map);
            }
        });
    }

    public static void GiantVoice_exitRoom(Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().exitRoom();
            }
        });
    }


    public static void GiantVoice_enableMic(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().enableMic(map);
            }
        });
    }

    public static void GiantVoice_enableSpeaker(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().enableSpeaker(map);
            }
        });
    }

    public static void GiantVoice_addAudioBlockList(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().addAudioBlackList(map);
            }
        });
    }

    public static void GiantVoice_removeAudioBlockList(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().removeAudioBlackList(map);
            }
        });
    }

    public static void GiantVoice_setMicVolume(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().setMicVolume(map);
            }
        });
    }

    /**
     * Getter-style voice calls run on the UI thread, and their return value, if any, is dropped;
     * nothing is returned to this method's caller.
     */
    public static void GiantVoice_getMicVolume(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().getMicVolume();
            }
        });
    }

    public static void GiantVoice_setSpeakerVolume(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().setSpeakerVolume(map);
            }
        });
    }

    public static void GiantVoice_getSpeakerVolume(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().getSpeakerVolume();
            }
        });
    }

    public static void GiantVoice_getSendStreamLevel(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().getSendStreamLevel();
            }
        });
    }

    public static void GiantVoice_getRecvStreamLevel(final Map<String, String> map) {
        IZTLibBase.mInstanceLib.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantVoiceApi.getInstance().getRecvStreamLevel(map);
            }
        });
    }

    /**
     * Passes only the "tag" value to the push plugin singleton. A missing plugin or a null map is
     * caught and logged at verbose level.
     */
    public static void setPushTag(final Map<String, String> params) {
        try {

            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush").method("getInstance").method("setPushTag", params.get("tag"));
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "ZTService:setPushTag|Exception:" + e.getMessage());
        }
    }

    public static void deletePushTag(final Map<String, String> params) {
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush").method("getInstance").method("deletePushTag", params.get("tag"));
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "ZTService:deletePushTag|Exception:" + e.getMessage());
        }
    }

    /**
     * Builds a JSON string with model, device id, IP and MAC, plus an "idfa" entry that is always
     * empty on Android. If a getter throws, the fields added before it are kept, so the result can
     * be partial or "{}".
     */
    public static String getDeviceInfo(final Map<String, String> map) {
        JSONObject deviceJson = new JSONObject();
        try {
            //手机型号
            deviceJson.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
            //imei
            deviceJson.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            //ip
            deviceJson.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            //mac
            deviceJson.put("mac", ZTDeviceInfo.getInstance().getAppMac());

            //idfa iOS 字段 android 为空
            deviceJson.put("idfa", "");

        } catch (Throwable t) {
        }

        return deviceJson.toString();
    }

    /**
     * The whole map goes to ScreenRecord's static deleteAblumVideo; nothing is caught.
     */
    public static void deleteAblumVideo(Map<String, String> map) {
        ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("deleteAblumVideo", map);
    }

    /**
     * Sends only the "mail" value to the email model obtained through getSingle; failures are
     * logged.
     */
    public static void sendMailCode(Map<String, String> map) {
        try {

            ReflectUtils.reflect("com.gasdk.gup.mvpmodel.EmailNoUiModel").method("getSingle").method("sendMailCode", map.get("mail"));
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "ZTService:sendMailCode|Exception:" + e.getMessage());
        }
    }

    /**
     * Passes the whole map to the license check on the getInstance singleton; failures are logged.
     */
    public static void googleLicenseChecker(Map<String, String> map) {
        try {
            ReflectUtils.reflect("com.gasdk.gup.payment.gp.GpNBOUtil").method("getInstance").method("checkLicense", map);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "ZTService:googleLicenseChecker|Exception:" + e.getMessage());
        }
    }

}
