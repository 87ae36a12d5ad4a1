/*
 * Chooses the SDK's display language and applies it to Android resources. A language tag such as
 * "en-US" is matched by substring against a fixed set of prefixes and turned into a Locale. That
 * Locale is applied to a Context, and the tag is saved in shared preferences so later calls reuse
 * it. updateLanguage restores the saved tag, or a device-derived default, and on Android 7.0 and
 * above its returned Context must be used. getStringIdForSDKLanguage reads the same saved tag to
 * pick suffixed string resources.
 */
package com.quadania.mobileappsdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Locale;

/**
 * 动态控制加载语言
 */

public class LanguageUtils {


    private static String TAG = "LanguageUtil";

    /**
     * 设置语言
     *
     * @param context
     * @param language
     */
    public static Context selectLanguage(Context context, String language) {
        // Below 7.0 the resources of the given context are changed in place, and this same context
        // is returned.
        Context updateContext = context;

        //7.0 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // On 7.0 and above the original context is left as it is; callers must use the
            // returned context to see the new locale.
            updateContext = createConfigurationResources(context,language);
        }
        else{

            applyLanguage(context, language);
        }

        Log.d(TAG, "selectLanguage: " + language);
        //文件保存
        ZTSharedPrefs.putPair(context, ZTConsts.SharePreferenceParams.GASDK_BASE_LANGUAGE, language);

        return updateContext;
    }


    // 7.0及以上版本
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale= getLocale(language);
        // createConfigurationContext builds a new context from this configuration.
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }


    /**
     * 应用语言
     * 适用于Android7.0以下版本
     *
     * @param context
     * @param language
     */
    private static void applyLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale locale = getLocale(language);
        // Within selectLanguage this method is reached only below 7.0, where the else branch
        // updates the shared Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, dm);
        }
    }

    /**
     * Tests run in this order by substring, so a tag containing "zh-CN" wins over later matches;
     * for example, "ja-JP" gives Locale.JAPAN. A Korean tag must use the "kr-" prefix, which
     * getDefaultLanguage produces from "ko-". Any other tag, such as "fr-FR", falls to Simplified
     * Chinese in the domestic build and to English overseas.
     */
    private static Locale getLocale(String language) {
        Locale locale;
        if (language.contains("zh-CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.contains("zh-TW")) {
            locale = Locale.TAIWAN;
        } else if (language.contains("en-")) {
            locale = Locale.ENGLISH;
        } else if (language.contains("ja-")) {
            locale = Locale.JAPAN;
        } else if (language.contains("kr-")) {
            locale = Locale.KOREA;
        }
        //其他语言：国内版选择简体中文，海外版选择英文
        else {
            if (!ZTGiantTools.isOverseas()){
                locale = Locale.SIMPLIFIED_CHINESE;
            }
            else{
                locale = Locale.ENGLISH;
            }
        }

        return locale;
    }

    /**
     * 初始化语言
     *
     * @param context
     */
    public static Context updateLanguage(Context context) {
        String curLanguage = ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.GASDK_BASE_LANGUAGE);
        // An empty or missing saved value falls back to the device-based default, which
        // selectLanguage then saves.
        if (curLanguage == null || TextUtils.isEmpty(curLanguage)){
            curLanguage = getDefaultLanguage();
            Log.e(TAG, "updateLanguage: null");
        }

        return selectLanguage(context, curLanguage);
    }

    /**
     * Looks up a string resource by name, adding a per-language suffix: zh-CN uses the bare name
     * and the other listed languages use their suffix constant. If nothing matches or the language
     * is unlisted, the domestic build uses the bare name and the overseas build uses the English
     * suffix. The result can still be 0 when that resource does not exist either.
     */
    public static int getStringIdForSDKLanguage(Context context, String name)
    {
        String curLanguage = ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.GASDK_BASE_LANGUAGE);
        if(TextUtils.isEmpty(curLanguage))
            curLanguage = getDefaultLanguage();
        int id = 0;

        try
        {
            if(curLanguage.contains("zh-CN")) //中文
            {
                id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            }
            else if(curLanguage.contains("zh-TW")) //繁体
            {
                id = context.getResources().getIdentifier(name + ZTConsts.SharePreferenceParams.GASDK_LANGUAGE_TW_SUFFIX, "string", context.getPackageName());
            }
            else if(curLanguage.contains("en-")) //英文
            {
                id = context.getResources().getIdentifier(name + ZTConsts.SharePreferenceParams.GASDK_LANGUAGE_EN_SUFFIX, "string", context.getPackageName());
            }
            else if(curLanguage.contains("ja-")) //日文
            {
                id = context.getResources().getIdentifier(name + ZTConsts.SharePreferenceParams.GASDK_LANGUAGE_JP_SUFFIX, "string", context.getPackageName());
            }
            else if(curLanguage.contains("kr-")) //韩文
            {
                id = context.getResources().getIdentifier(name + ZTConsts.SharePreferenceParams.GASDK_LANGUAGE_KR_SUFFIX, "string", context.getPackageName());
            }

            // getIdentifier returns 0 when no resource by that name exists.
            if(id == 0)
            {
                if(!ZTGiantTools.isOverseas())
                    id = context.getResources().getIdentifier(name, "string", context.getPackageName());
                else
                    id = context.getResources().getIdentifier(name + ZTConsts.SharePreferenceParams.GASDK_LANGUAGE_EN_SUFFIX, "string", context.getPackageName());
            }
        }
        catch (Throwable throwable)
        {
            Log.d("giant",throwable.getMessage());
            // Any error falls back to the unsuffixed name.
            id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        }

        return id;
    }

    /**
     * The domestic build gets the fixed Chinese constant. Overseas, the device's first locale
     * becomes a tag, and Chinese and Korean variants are rewritten to the forms that getLocale and
     * the resource lookup expect. Other tags, such as "en-US", pass through unchanged.
     */
    public static String getDefaultLanguage(){

        String curLanguage = "";
        if (!ZTGiantTools.isOverseas()){
            // 非海外版本默认是中文
            curLanguage = ZTConsts.SharePreferenceParams.GASDK_LANGUAGE_ZH;
        }else{
            try {
                    Locale locale = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = LocaleList.getDefault().get(0);
                } else {
                    locale = Locale.getDefault();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    curLanguage = locale.toLanguageTag();
                } else {
                    curLanguage = locale.getLanguage() + "-" + locale.getCountry();
                }

                Log.e(TAG,"" + curLanguage);
                // Script subtags are checked before region, so "zh-Hant-HK" becomes "zh-TW" and
                // "zh-Hans-CN" becomes "zh-CN". A tag with no script, such as "zh-HK", reaches the
                // region test below.
                if(curLanguage.contains("zh-Hans")) //中文简体 zh-HANS--zh-CN
                {
                    curLanguage = "zh-CN"; //中文
                }
                else if(curLanguage.contains("zh-Hant")) //中文繁体 zh-HANT--zh-TW
                {
                    curLanguage = "zh-TW"; //繁体
                }
                else if(curLanguage.contains("ko-")) //韩文 ko-KR
                {
                    // Converted to the "kr-" prefix because getLocale and the resource lookup
                    // match "kr-", not "ko-".
                    curLanguage = "kr-KO"; //韩文
                }
                else if(curLanguage.contains("zh-")) //其他中文地区
                {
                    if(curLanguage.contains("-TW") || curLanguage.contains("-HK") || curLanguage.contains("-MO"))
                        curLanguage = "zh-TW";
                    else
                        curLanguage = "zh-CN";
                }
            } catch (Throwable throwable) {
                // On error the value assigned so far is returned, which may be "".
                throwable.printStackTrace();
            }

        }
        return curLanguage;

    }
}
