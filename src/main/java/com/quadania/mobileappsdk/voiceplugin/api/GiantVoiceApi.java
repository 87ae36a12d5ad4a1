/*
 * Forwards voice calls to an implementation whose class name is read from user info under
 * "config.voice.apiImpl.class". The implementation is built once by reflection when the singleton
 * is created on the first getInstance call, so user info must be ready by then. Every interface
 * method first calls commonCheck, which logs the call name and returns -1 when no implementation
 * was loaded. In that case the method returns the string "-1". Otherwise it returns the
 * implementation's result unchanged.
 */
package com.quadania.mobileappsdk.voiceplugin.api;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.blankj.utilcode.util.ReflectUtils;

import java.util.Map;

public class GiantVoiceApi implements InterfaceRealVoice {
    private static final GiantVoiceApi ourInstance = new GiantVoiceApi();
    private static final String currentCls2Str = "GiantVoiceApi";
    /**
     * Stays null when the class cannot be found or built, or does not implement
     * InterfaceRealVoice. The constructor runs once, so the load is never retried.
     */
    private InterfaceRealVoice mIvoice = null;
    public static final String config_voice_key = "config.voice.key";
    public static final String config_voice_appid = "config.voice.appid";
    private static final String config_voice_imp_class = "config.voice.apiImpl.class";

    public static GiantVoiceApi getInstance() {
        return ourInstance;
    }

    private GiantVoiceApi() {
        try {
            // Uses the class's no-argument constructor. Any Throwable from lookup or construction
            // is caught below and leaves mIvoice null.
            Object obj = ReflectUtils.reflect(
                    IZTLibBase.getUserInfo().get(config_voice_imp_class)
            ).newInstance().get();
            // An object of some other type is dropped without a log.
            if (obj == null) {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG,currentCls2Str+":"+"GiantVoiceApi|" +
                        " You need config this ad's class.");
            } else if (obj instanceof InterfaceRealVoice) {
                mIvoice = (InterfaceRealVoice) obj;
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG,currentCls2Str + ":" +"GiantVoiceApi|" + "Exception:" + e.getMessage());
        }
    }


    private static final int ERROR_CODE_PLUGIN_IS_NULL = -1;
    private static final int ERROR_CODE_SUCCESS = 0;

    /**
     * Returns 0 when an implementation is present and -1 when it is not. The apiName only labels
     * the log lines.
     */
    public int commonCheck(String apiName) {
        int result = ERROR_CODE_SUCCESS;
        GiantSDKLog.getInstance().d(IZTLibBase.TAG,currentCls2Str+ ":" + apiName);
        if (mIvoice == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG,currentCls2Str+ ":" + apiName + "|mIvoice is null");
            result = ERROR_CODE_PLUGIN_IS_NULL;
        }
        return result;
    }

    /**
     * Returns the text "-1", the decimal form of ERROR_CODE_PLUGIN_IS_NULL, with no JSON wrapping.
     */
    public String getPluginIsNullJson() {
        return String.valueOf(ERROR_CODE_PLUGIN_IS_NULL);
    }

    @Override
    public String bindIndentify(Map<String, String> map) {
        String resultJson;
        if (commonCheck("bindIndentify") == ERROR_CODE_PLUGIN_IS_NULL) {
            resultJson = getPluginIsNullJson();
        } else {
            // Unlike the other methods, this one logs an extra line before delegating.
            GiantSDKLog.getInstance().d(IZTLibBase.TAG,currentCls2Str+ ":" + "bindIndentify|start init");
            resultJson = mIvoice.bindIndentify(map);
        }
        return resultJson;
    }

    @Override
    public String pause() {
        // This check-then-delegate pattern repeats in every method below, and each passes its own
        // label to commonCheck.
        if (commonCheck("Pause") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.pause();
    }

    @Override
    public String resume() {
        if (commonCheck("Resume") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.resume();
    }

    @Override
    public String uninit() {
        if (commonCheck("Uninit") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.uninit();
    }

    @Override
    public String enterRoom(Map<String, String> map) {
        // The map is passed on unchanged and is neither read nor checked here.
        if (commonCheck("EnterRoom") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.enterRoom(map);
    }

    @Override
    public String exitRoom() {
        if (commonCheck("ExitRoom") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.exitRoom();
    }

    @Override
    public String enableMic(Map<String, String> map) {
        // The label differs from the method name only in case, so logs show "EnableMic".
        if (commonCheck("EnableMic") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.enableMic(map);
    }

    @Override
    public String setMicVolume(Map<String, String> map) {
        if (commonCheck("SetMicVolume") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.setMicVolume(map);
    }

    @Override
    public String getMicVolume() {
        if (commonCheck("GetMicVolume") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.getMicVolume();
    }

    @Override
    public String enableSpeaker(Map<String, String> map) {
        if (commonCheck("EnableSpeaker") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.enableSpeaker(map);
    }

    @Override
    public String setSpeakerVolume(Map<String, String> map) {
        if (commonCheck("SetSpeakerVolume") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.setSpeakerVolume(map);
    }

    @Override
    public String getSpeakerVolume() {
        if (commonCheck("GetSpeakerVolume") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.getSpeakerVolume();
    }

    @Override
    public String addAudioBlackList(Map<String, String> map) {
        // Blacklist additions and removals both go straight to the implementation, and any return
        // value other than the "-1" fallback comes from it.
        if (commonCheck("AddAudioBlackList") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.addAudioBlackList(map);
    }

    @Override
    public String removeAudioBlackList(Map<String, String> map) {
        if (commonCheck("RemoveAudioBlackList") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.removeAudioBlackList(map);
    }

    @Override
    public String getSendStreamLevel() {
        if (commonCheck("GetSendStreamLevel") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.getSendStreamLevel();
    }

    @Override
    public String getRecvStreamLevel(Map<String, String> map) {
        // The map reaches the implementation as given, and a missing implementation gives "-1" as
        // in every other method.
        if (commonCheck("GetRecvStreamLevel") == ERROR_CODE_PLUGIN_IS_NULL) {
            return getPluginIsNullJson();
        }
        return mIvoice.getRecvStreamLevel(map);
    }
}
