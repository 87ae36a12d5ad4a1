/*
 * Shares the data SDK's instance and a key-value string configuration that any thread can use.
 */
package com.quadania.mobileappsdk.datasdk.other;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据SDK的基类：配置项（宿主SDK按名字写入，如 config.gadc.is_gp）与事件入口
 */
public abstract class IGADCBase {

    /**
     * Created with the class, so configuration can be set before any instance exists.
     */
    public static final ConfigInfo mInstanceConfigInfo = new ConfigInfo();

    protected static IGADCBase mInstance;

    /**
     * The SDK's instance once GADCSDKApi.instance(Context) has made it, else null.
     */
    public static IGADCBase getInstance() {
        return mInstance;
    }

    public abstract void onGAEvent(String eventId, String eventData);

    public static class ConfigInfo {
        private final Map<String, String> values = new HashMap<String, String>();

        /**
         * Both accessors lock the same object, so concurrent updates cannot corrupt the map; a
         * missing key gives null.
         */
        public synchronized String get(String key) {
            return values.get(key);
        }

        public synchronized void set(String key, String value) {
            values.put(key, value);
        }
    }
}
