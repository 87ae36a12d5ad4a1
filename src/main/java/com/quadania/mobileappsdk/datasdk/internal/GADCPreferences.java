/*
 * Persists the SDK's per-app values (ids, account and role data, page, level, battery, config ids,
 * timestamps and the name of the file being written) as string or long entries in one private
 * SharedPreferences file, reopened on every call through save, get and has methods. Most string
 * setters ignore null or empty input, so a stored value can be replaced through them but not
 * cleared, and getters fall back to "" or 0. Two private helpers read and rewrite a single
 * numbered line of a text file under the external storage root. The remaining static methods reach
 * into the host SDK's common classes by reflection and log and swallow any Throwable, so callers
 * get a default value rather than an error.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;

import static com.blankj.utilcode.util.ReflectUtils.reflect;

/**
 * All members are static and the class keeps no state of its own beyond the key constants; every
 * accessor goes through the shared preference file or through reflection.
 */
public class GADCPreferences implements GADCNoProguard {
    /**
     * Preference keys; changing any of these strings leaves values already stored under the old
     * key unreachable on existing installs.
     */
    private static final String ADID = "_adid_";
    private static final String CHANNELID = "_channelId_";
    private static final String OPENID = "_openId_";
    private static final String ACCOUNT = "_account_";
    private static final String CHARID = "_charid_";
    private static final String ZONEID = "_zoneid_";
    private static final String CHANNELDATA = "_channelData_";
    private static final String ACC_TYPE = "_acc_type_";
    private static final String LANGUAGE = "_language_";
    private static final String PAGE = "_page_";
    private static final String LEVEL = "_level_";
    private static final String BATTERY = "_battery_";
    private static final String APPID = "_appid_";
    private static final String CONFIGGAID = "_giantdcconfigid_";
    private static final String CONFIGMAC = "_giantdcconfigmac_";

    /**
     * Public, unlike the other keys, so other classes can address this entry directly.
     */
    public static final String OAID = "_oaid_";

    /**
     * Uses hyphens rather than underscores like the other keys; it holds the long written by
     * saveRefreshTime.
     */
    private static final String REFRESHBATTIME = "-refreshbattime-";
    private static final String APP_UNID = "_appinid_";//guid

    private final static String APP_LIST_TIME = "_apptime_";//获取applist的时间

    private final static String CUR_WRITE_FILE = "_cur_writting_file_";//当前正在写的文件名称

    /**
     * The exact spelling is the on-disk file name, so changing it would leave all previously
     * stored values behind.
     */
    private final static String PREFERNCE_FILE_NAME = "_GADC_SDK_PREFRENCE_";

    /**
     * Stores the id without an empty check, unlike most setters here; with SharedPreferences a
     * null value removes the entry, and apply() updates memory at once while writing to disk in
     * the background.
     */
    public static void saveAppUnidInternal(Context context, String appUnid) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(APP_UNID, appUnid).apply();
    }

    /**
     * Tests for the key itself, so an id stored as an empty string still counts as present, which
     * getAppUnidInternal alone cannot tell apart from absence.
     */
    public static boolean hasAppUnidInternal(Context context){
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.contains(APP_UNID);
    }

    public static String getAppUnidInternal(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(APP_UNID, "");
    }

    /**
     * getAppListTimeInternal returns 0 when nothing has been saved, and hasAppListTimeInternal is
     * the way to tell that apart from a stored 0.
     */
    public static void saveAppListTimeInternal(Context context, long last) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putLong(APP_LIST_TIME, last).apply();
    }

    public static long getAppListTimeInternal(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getLong(APP_LIST_TIME, 0);
    }

    public static boolean hasAppListTimeInternal(Context context){
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.contains(APP_LIST_TIME);
    }


    /**
     * Replaces the 1-based line lineNum of the named file under the external storage root with
     * str, creating the file if missing and rewriting the whole file. Synchronized on the class so
     * two calls cannot interleave their read and rewrite. Any exception is printed and not
     * rethrown, so callers cannot tell whether the write happened.
     */
    private static synchronized void writeOrReviseDataWithLine(Context context,
            int lineNum, String str,
            String fileName) {
        FileWriter fw = null;
        LineNumberReader lineNumberReader = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            lineNumberReader = new LineNumberReader(new FileReader(file));
            String temp = null;
            StringBuilder builder = new StringBuilder();
            boolean isCovered = false;
            temp = lineNumberReader.readLine();
            while (temp != null) {
                // getLineNumber counts the lines already returned, so right after the first
                // readLine it is 1; this is what makes lineNum 1-based.
                if (lineNum == lineNumberReader.getLineNumber()) {
                    // Replacing temp inside itself swaps the whole line for str.
                    temp = temp.replace(temp, str);
                    isCovered = true;
                }
                // Lines are re-joined with \n and no trailing newline, so a file ending in a
                // newline loses it and \r\n endings become \n.
                if (builder.length() > 0) {
                    builder.append("\n").append(temp);
                } else {
                    builder.append(temp);
                }
                temp = lineNumberReader.readLine();
            }
            if (!(builder.length() > 0 && isCovered)) {
                // For lineNum of 1 or less the loop does not run and str is appended directly.
                for (int i = 2; i <= lineNum; i++) {
                    builder.append("\n");
                }
                builder.append(str);
            }
            // false opens the writer in overwrite mode, truncating the file before the rebuilt
            // text is written.
            fw = new FileWriter(file, false);
            fw.write(builder.toString());
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again here covers the exception path; the reader is closed only here, after
            // the file has already been rewritten.
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns line lineNum (1-based) of the named file under external storage, or "" when the file
     * does not exist, lineNum is below 1, or reading fails, the failure being logged as a warning.
     * If the file has fewer than lineNum lines, readLine returns null at the end and null is
     * returned.
     */
    private static String readDataWithLine(Context context, int lineNum, String fileName) {
        String str = "";
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.exists()) {
            return str;
        }
        BufferedReader bufferedReader = null;
        LineNumberReader lineNumberReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            // The LineNumberReader wraps the BufferedReader, so both closes in finally reach the
            // same FileReader and the second one has no further effect.
            lineNumberReader = new LineNumberReader(bufferedReader);
            for (int i = 1; i <= lineNum; i++) {
                str = lineNumberReader.readLine();
            }
        } catch (Throwable e) {
            Log.w("GiantSdkDC", "GADCPreferences:readDataWithLine: file is  " + e.getMessage());
            str = "";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Stored without an empty check; after removeCurWriteName deletes the key, getCurWriteName
     * returns "" again.
     */
    public static void saveCurWriteName(Context context, String fileName) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(CUR_WRITE_FILE, fileName).apply();
    }

    public static String getCurWriteName(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(CUR_WRITE_FILE, "");
    }

    public static void removeCurWriteName(Context context){
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().remove(CUR_WRITE_FILE).apply();
    }

    /**
     * Writes even null or empty values, so passing null clears the stored id.
     */
    public static void saveAdId(Context context, String adId) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(ADID, adId).apply();
    }

    public static String getAdId(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(ADID, "");
    }

    public static void saveChannelId(Context context, String channelId) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(CHANNELID, channelId).apply();
    }

    public static String getChannelId(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(CHANNELID, "");
    }

    /**
     * Null or empty ids are ignored and the previous value stays; every string setter from here on
     * uses the same guard, so none of them can clear its key.
     */
    public static void saveOpenId(Context context, String openId) {
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(OPENID, openId).apply();
    }

    public static String getOpenId(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(OPENID, "");
    }

    public static void saveAccount(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(ACCOUNT, str).apply();
    }

    public static String getAccount(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(ACCOUNT, "");
    }

    public static void saveCharid(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(CHARID, str).apply();
    }

    public static String getCharid(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(CHARID, "");
    }

    public static void saveZoneid(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(ZONEID, str).apply();
    }

    public static String getZoneid(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(ZONEID, "");
    }

    /**
     * The text is stored as given; nothing here checks that it is valid JSON.
     */
    public static void saveChannelJson(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(CHANNELDATA, str).apply();
    }

    public static String getChannelJson(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(CHANNELDATA, "");

    }

    public static void saveAccType(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(ACC_TYPE, str).apply();
    }

    public static String getAccType(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(ACC_TYPE, "");
    }

    public static void saveLanguage(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(LANGUAGE, str).apply();
    }

    public static String getLanguage(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(LANGUAGE, "");
    }

    public static void savePage(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(PAGE, str).apply();
    }

    public static String getPage(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(PAGE, "");
    }

    public static void saveLevel(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(LEVEL, str).apply();
    }

    public static String getLevel(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(LEVEL, "");
    }

    /**
     * The level is kept as the caller's string, not parsed to a number.
     */
    public static void saveBattery(Context context, String bat_level) {
        if (TextUtils.isEmpty(bat_level)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(BATTERY, bat_level).apply();
    }

    public static String getBattery(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(BATTERY, "");
    }

    /**
     * getRefreshTime returns 0 when nothing is saved, which callers cannot tell apart from a
     * stored 0.
     */
    public static void saveRefreshTime(Context context, long systime) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putLong(REFRESHBATTIME, systime).apply();
    }

    public static long getRefreshTime(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getLong(REFRESHBATTIME, 0);
    }

    public static void saveAppId(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(APPID, str).apply();
    }

    public static String getAppId(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(APPID, "");
    }

    public static void saveConfigGAIDInternal(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(CONFIGGAID, str).apply();
    }

    public static String getConfigGAIDInternal(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(CONFIGGAID, "");
    }


    public static void saveConfigMacInternal(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(CONFIGMAC, str).apply();
    }

    public static String getConfigMacInternal(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(CONFIGMAC, "");
    }

    public static void saveOAId(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        perf.edit().putString(OAID, str).apply();
    }

    public static String getOAId(Context context) {
        SharedPreferences perf = context.
                getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
        return perf.getString(OAID, "");
    }

    /**
     * Calls the static getUserInfo of IZTLibBase by reflection, then get("dataUpload_Close") on
     * its result, and unwraps the value. Returns "0" when the class or a method is missing, any
     * call throws, or the value is not a String, which includes null.
     */
    public static String getDataUploadSwitch() {
        String value = "0";
        try {
            final String iLibBaseClazzName = "com.quadania.mobileappsdk.common.IZTLibBase";
            final String USER_DATA_UPLOAD_CLOSE = "dataUpload_Close";
            Object obj = reflect(iLibBaseClazzName)
                    .method("getUserInfo").method("get", USER_DATA_UPLOAD_CLOSE).get();
            if (obj instanceof String) {
                value = (String) obj;
            }
        } catch (Throwable e) {
            GADCLog.d(e, "cannot get dataupload_close");
        }
        return value;
    }

    /**
     * Defaults to false if ZTGiantTools is absent, the call throws, or it returns anything other
     * than a Boolean, so the boxed result is never null.
     */
    public static Boolean isOverseas() {
        Boolean value = false;
        try {
            Object obj = reflect("com.quadania.mobileappsdk.common.ZTGiantTools")
                    .method("isOverseas").get();

            if (obj instanceof Boolean) {
                value = (Boolean) obj;
            }
        } catch (Throwable e) {
            GADCLog.d(e, "cannot get isOverseas");
        }
        return value;
    }

    /**
     * Same reflective path as getUserInfo but calls set(key, value); failures are only logged, so
     * the caller never learns that the value was not stored.
     */
    public static void setUserInfo(String key, String value) {
        try {
            final String iLibBaseClazzName = "com.quadania.mobileappsdk.common.IZTLibBase";
            reflect(iLibBaseClazzName).method("getUserInfo").method("set", key, value);
        } catch (Throwable e) {
            GADCLog.d(e, "setUserInfo");
        }
    }

    /**
     * Returns "" rather than null when the entry is missing, is not a String, or reflection fails.
     */
    public static String getUserInfo(String key) {
        String value = "";
        try {
            final String iLibBaseClazzName = "com.quadania.mobileappsdk.common.IZTLibBase";
            Object obj = reflect(iLibBaseClazzName).method("getUserInfo").method("get", key).get();
            if (obj instanceof String) {
                value = (String) obj;
            }
        } catch (Throwable e) {
            GADCLog.d(e, "getUserInfo");
        }
        return value;
    }

    /**
     * Calls the static putPair(cxt, key, value) of ZTSharedPrefs by reflection rather than going
     * through this class's own accessors.
     */
    public static void setZTSharedPrefs(Context cxt, String key, String value) {
        try {
            reflect("com.quadania.mobileappsdk.common.ZTSharedPrefs").method("putPair", cxt, key, value);
        } catch (Throwable e) {
            GADCLog.d(e, "setZTSharedPrefs");
        }
    }

    /**
     * Converts the reflected result with toString() instead of unwrapping it with get() as the
     * other readers do; on any failure the "" default is kept.
     */
    public static String getZTSharedPrefs(Context cxt, String key) {
        String value = "";
        try {
            value = reflect("com.quadania.mobileappsdk.common.ZTSharedPrefs").method("getString", cxt, key).toString();
        } catch (Throwable e) {
            GADCLog.d(e, "getZTSharedPrefs");
        }
        return value;
    }
}
