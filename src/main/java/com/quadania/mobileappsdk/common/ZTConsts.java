package com.quadania.mobileappsdk.common;

/**
 * Constants shared by the SDK's parts.
 */
public class ZTConsts {

    public static class Config {
        public static final String HTTPS = "https://";
        /** User-info switches, "1" = on. */
        public static final String CONFIG_USER_PRIVACY_SWITCH = "config.privacy.user_switch";
        public static final String CONFIG_CHILDREN_PRIVACY_SWITCH = "config.privacy.children_switch";
    }

    public static class SharePreferenceParams {
        /** Preference key of the SDK's UI language tag. */
        public static final String GASDK_BASE_LANGUAGE = "gasdk_base_language";
        public static final String GASDK_LANGUAGE_ZH = "zh-CN";
        /** Resource-name suffixes of the translated SDK strings. */
        public static final String GASDK_LANGUAGE_TW_SUFFIX = "_tw";
        public static final String GASDK_LANGUAGE_EN_SUFFIX = "_en";
        public static final String GASDK_LANGUAGE_JP_SUFFIX = "_jp";
        public static final String GASDK_LANGUAGE_KR_SUFFIX = "_kr";
    }
}
