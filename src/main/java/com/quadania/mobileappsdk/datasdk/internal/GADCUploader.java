/*
 * Sends collected data to a remote collector over HTTPS POST and keeps what fails to send on disk.
 * For form requests, a map is joined into key=value pairs with "&", the whole string is encrypted
 * with GADCAESUtils, and the cipher text is URL-encoded as the single field "data".
 * uploadSingleContent and uploadFile hand work to GADCThreadPool and only when GADCNetWork reports
 * a connection. Content that cannot be sent is written as JSON through GADCFile; an uploaded file
 * is deleted only when the server accepts it. doMpayRecomm and dologinSearch run on the caller's
 * thread, and their responses update preferences or fire events.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.internal.https.GADCSSLContext;
import com.quadania.mobileappsdk.datasdk.internal.https.GADCSafeHostVerifier;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class GADCUploader {

    /**
     * The four endpoints are HTTPS, so each request takes the HttpsURLConnection branch below,
     * which sets a custom socket factory and a verifier that accepts only the collector host.
     */
    private static final String HOST_CONTENT = "https://collector.example/dm/collectV3";
    private static final String HOST_FILE = "https://collector.example/dm/multiCollect";
    private static final String HOST_MPAYRECOMM = "https://collector.example/dataapi/mpayRecommV3";
    private static final String HOST_LOGINSEARCH = "https://collector.example/dataapi/loginSearchV3";

    /**
     * In milliseconds (60 s), used for both connect and read on content and file uploads;
     * doMpayRecomm and dologinSearch use 10 s inline instead.
     */
    private static final int TIME_OUT = 60 * 1000;
    private static final String CHARSET = "UTF-8";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String FILE_CONTENT_TYPE = "multipart/form-data";


    /**
     * When there is no connection nothing happens and the file stays where it is. Throwables are
     * swallowed so the pool thread survives; because doUploadFile deletes only on success, a
     * failed upload leaves the file in place for a later call.
     */
    public static void uploadFile(final Context context, final File file) {
        if (GADCNetWork.isConnected(context)) {
            GADCThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        GADCLog.d("【" + file.getAbsolutePath() + "】" + "size is " + file.length() + "， uploadFile...");
                        doUploadFile(file);
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
        }
    }

    /**
     * Offline, the content is persisted at once without any network attempt. Online, the upload
     * runs on the pool, and doUploadSingleContent persists the content itself on its failure
     * paths, so the caller never has to check a result.
     */
    public static void uploadSingleContent(final Context context, final Map<String, String> content) {
        if (!GADCNetWork.isConnected(context)) {
            GADCLog.i("current network is unconnected, write content into file.");
            writeIntoFileFailed(context, content);
        } else {
            GADCThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        doUploadSingleContent(context, content);
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
        }
    }

    /**
     * Builds the plaintext query in map iteration order, URL-encoding only the values of
     * extra_data and base_data and appending all others raw. For example, {a=1, extra_data="x y"}
     * gives "a=1&extra_data=x+y", which is then encrypted and encoded again as a whole. Returns
     * true only on HTTP 200 with a response code of 0.
     */
    private static boolean doUploadSingleContent(Context context, Map<String, String> content) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : content.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            String key = entry.getKey();
            result.append(key);
            result.append("=");
            // A null key throws here, outside the try below, and the exception ends the method
            // before anything is sent or saved.
            if (key.equals("extra_data") || key.equals("base_data")) {
                try {
                    // String.valueOf turns a null value into "null" before encoding.
                    result.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
                } catch (UnsupportedEncodingException e) {
                    result.append(entry.getValue());
                }
            } else {
                result.append(entry.getValue());
            }
        }
        try {
            final URL url = new URL(HOST_CONTENT);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLSocketFactory sslSocketFactory = GADCSSLContext.createSSLSocketFactory();
                if (sslSocketFactory == null) {
                    GADCLog.e("sslSocketFactory is null...");
                    // The content is saved to the file, as on the failure paths below.
                    writeIntoFileFailed(context, content);
                    return false;
                }
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) conn).setHostnameVerifier(new GADCSafeHostVerifier(new String[]{
                        "collector.example"
                }));
            }
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", FORM_CONTENT_TYPE);

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            // The query is encrypted first, then URL-encoded so that characters in the cipher
            // text, such as "+" and "=", survive form decoding as one value.
            outputStream.write(("data=" + URLEncoder.encode(GADCAESUtils.encrypt(result.toString()), CHARSET)).getBytes(CHARSET));
            outputStream.flush();
            outputStream.close();

            // A non-200 status, and a 200 whose body carries a nonzero code, both fall through to
            // the save below, just like an exception.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                UploadSuccessBean successBean = parseUploadBean(conn.getInputStream());
                if (successBean.code == 0) {
                    GADCLog.i("content upload success");
                    return true;
                } else {
                    GADCLog.e("content upload success " + successBean.msg);
                }
            }
        } catch (final MalformedURLException e) {
            GADCLog.e(e, "upload content error.");
        } catch (Exception e) {
            GADCLog.e(e, "upload content error.");
        }
        // Reached by every failed request that gets past the socket factory check, so the map is
        // kept as a JSON line instead of being lost.
        writeIntoFileFailed(context, content);
        return false;
    }

    /**
     * Converts the map with GADCMap2Json and writes it through GADCFile. Errors are only logged,
     * so a failure while saving never adds a second exception to a path that is already failing.
     */
    private static void writeIntoFileFailed(Context context, Map<String, String> content) {
        try {
            GADCFile.write(context, GADCMap2Json.mapS2Json(content));
        } catch (Exception e) {
            GADCLog.e(e, "write new line into file error in writeIntoFileFailed");
        }
    }

    /**
     * Being static synchronized, it locks GADCUploader.class, so pool threads upload one file at a
     * time. The multipart body is written by hand: a boundary line, part headers, a blank line,
     * the raw file bytes, then the closing delimiter.
     */
    private synchronized static boolean doUploadFile(File file) {
        // A random UUID serves as the boundary; the header below and the markers in the body must
        // use this same value, or the server cannot split the parts.
        final String BOUNDARY = UUID.randomUUID().toString().toUpperCase();
        String PREFIX = "--";// 前缀
        try {
            String LINE_END = "\r\n"; // 换行
            URL url = new URL(HOST_FILE);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLSocketFactory sslSocketFactory = GADCSSLContext.createSSLSocketFactory();
                if (sslSocketFactory == null) {
                    GADCLog.e("sslSocketFactory is null...");
                    return false;
                }
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) conn).setHostnameVerifier(new GADCSafeHostVerifier(new String[]{
                        "collector.example"
                }));
            }
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", FILE_CONTENT_TYPE + ";boundary=" + BOUNDARY);

            // With a null or missing file, no body is written or sent, and the method ends by
            // returning false.
            if (file != null && file.exists()) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);

                // The part is always named dmfile and labelled file.zip, whatever the real file
                // name is.
                sb.append("Content-Disposition: form-data; name=\"dmfile\"; filename=\""
                        + "file.zip" + "\"" + LINE_END);
                sb.append("Content-Type: application/zip; charset=" + CHARSET + LINE_END);
                sb.append(LINE_END);
                // These header lines are ASCII, so the platform default charset of getBytes()
                // gives the same bytes as UTF-8.
                dos.write(sb.toString().getBytes());

                InputStream is = new FileInputStream(file);
                // The file is copied in 1 KB chunks, and the finally closes the input stream even
                // when a write to the connection fails.
                byte[] bytes = new byte[1024];
                int len = 0;
                try {
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }
                // The CRLF ends the part data, and the terminator follows: with a boundary B, the
                // body ends with "\r\n--B--\r\n".
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                dos.close();

                // A non-200 status returns false through the final line, and a nonzero code
                // returns false here; in both cases the file is kept.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    UploadSuccessBean successBean = parseUploadBean(conn.getInputStream());
                    if (successBean.code == 0) {
                        file.delete(); // delete if upload successful
                        GADCLog.i("【" + file.getAbsolutePath() + "】" + "upload success");
                        return true;
                    } else {
                        GADCLog.e("【" + file.getAbsolutePath() + "】" + "upload success" + successBean.msg);
                        return false;
                    }
                }
            }
        } catch (final MalformedURLException e) {
            GADCLog.e(e, "upload file【 " + file.getAbsolutePath() + "】error.");
        } catch (Exception e) {
            GADCLog.e(e, "upload file【 " + file.getAbsolutePath() + "】error.");
        }
        return false;
    }

    /**
     * Reads the whole body line by line, rejoined with "\n", and parses it as JSON. Because optInt
     * yields 0 when "code" is absent, a JSON object without a code compares equal to success. A
     * body that is not JSON gives code -1 and msg "failed", which every caller treats as a
     * rejection.
     */
    private static UploadSuccessBean parseUploadBean(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, CHARSET));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append("\n");
        }
        reader.close();
        UploadSuccessBean bean;
        try {
            JSONObject successObj = new JSONObject(builder.toString());
            bean = new UploadSuccessBean(successObj.optInt("code"), successObj.optString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            bean = new UploadSuccessBean(-1, "failed");
        }
        return bean;
    }

    /**
     * Holds the server's verdict; callers treat only code 0 as accepted and only log msg.
     */
    public static class UploadSuccessBean implements Serializable {
        public int code;
        public String msg;

        public UploadSuccessBean(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * mpayRecomm 请求，成功时按 openid 保存返回结果
     */
    public static boolean doMpayRecomm(Context context, Map<String, String> content) {
        // Unlike the content upload, every value is URL-encoded here before encryption. The
        // request blocks the caller for up to 10 s to connect plus 10 s to read, and Android
        // forbids network calls on the main thread, so callers must already be on a worker thread.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : content.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            String key = entry.getKey();
            result.append(key);
            result.append("=");
            try {
                result.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
            } catch (Throwable e) {
                result.append(entry.getValue());
            }
        }
        GADCLog.d("GADCSDKApi:doMpayRecomm-" + result.toString());
        try {
            final URL url = new URL(HOST_MPAYRECOMM);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLSocketFactory sslSocketFactory = GADCSSLContext.createSSLSocketFactory();
                if (sslSocketFactory == null) {
                    GADCLog.e("sslSocketFactory is null...");
                    return false;
                }
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) conn).setHostnameVerifier(new GADCSafeHostVerifier(new String[]{
                        "collector.example"
                }));
            }
            // These timeouts are shorter than TIME_OUT because the caller waits for the result.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", FORM_CONTENT_TYPE);

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.write(("data=" + URLEncoder.encode(GADCAESUtils.encrypt(result.toString()), CHARSET)).getBytes(CHARSET));
            outputStream.flush();

            // Response lines are joined with no separator, which is harmless for JSON but drops
            // any line breaks inside strings.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GADCLog.i("doMpayRecomm success ");
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                GADCLog.d("doMpayRecomm success " + builder.toString());
                JSONObject successObj = new JSONObject(builder.toString());
                // Success needs "code" present and equal to 0; if "result" is then missing or not
                // an object, getJSONObject throws and the catch reports code 3000.
                if(successObj.has("code") && successObj.optInt("code") == 0){
                    JSONObject payresult = successObj.getJSONObject("result");
                    // The preference holds one JSON object keyed by openid. If the stored value is
                    // missing or unparsable, a fresh object replaces it. For example, stored
                    // {"u1":{…}} with openid u2 becomes {"u1":{…},"u2":{…}}, while a repeated
                    // openid overwrites its old entry.
                    String mpayrecomm_page_result = GADCPreferences.getZTSharedPrefs(context, "mpayrecomm_page_result");
                    JSONObject jsonObject;
                    try{
                        jsonObject = new JSONObject(mpayrecomm_page_result);
                    }catch (Throwable ex){
                        jsonObject = new JSONObject();
                    }
                    String openid = content.get("openid");
                    // With an empty or absent openid nothing is added, yet the prefs are rewritten
                    // unchanged and the method still returns true.
                    if(!TextUtils.isEmpty(openid)){
                        jsonObject.put(openid,payresult);
                    }
                    GADCPreferences.setZTSharedPrefs(context,"mpayrecomm_page_result",jsonObject.toString());
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any throwable, JSON errors included, is logged and then reported as an event
            // carrying code 3000.
            GADCLog.e(e, "doMpayRecomm  error.");
            reportError(context, "3000", e);
        }
        return false;
    }

    /**
     * 上报异常
     */
    private static void reportError(Context context, String code, Throwable e) {
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put("msg", e.getMessage());
            extraJson.put("code", code);
            GADCSDKApi.instance(context).event("pt.2001", extraJson.toString(), 1, true);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * loginSearch 请求，根据返回结果上报 pt_1010 或 1010 事件
     * @param content  上报的参数
     * @param eventData 事件上报的参数
     */
    public static boolean dologinSearch(Context context, Map<String, String> content, String eventData) {
        // Values are encoded the same way as in doMpayRecomm, and the same caller-thread and
        // timeout rules apply.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : content.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            String key = entry.getKey();
            result.append(key);
            result.append("=");
            try {
                result.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
            } catch (Throwable e) {
                result.append(entry.getValue());
            }
        }
        GADCLog.d("GADCSDKApi:dologinSearch-" + result.toString());
        try {
            final URL url = new URL(HOST_LOGINSEARCH);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLSocketFactory sslSocketFactory = GADCSSLContext.createSSLSocketFactory();
                if (sslSocketFactory == null) {
                    GADCLog.e("sslSocketFactory is null...");
                    return false;
                }
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) conn).setHostnameVerifier(new GADCSafeHostVerifier(new String[]{
                        "collector.example"
                }));
            }
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", FORM_CONTENT_TYPE);

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.write(("data=" + URLEncoder.encode(GADCAESUtils.encrypt(result.toString()), CHARSET)).getBytes(CHARSET));
            outputStream.flush();

            // The outcome is passed on only through events, and the method returns false on every
            // path. An outer code 0 with a result code of 1 fires pt_1010; an outer code 0 with
            // any other result code fires 1010; any other outer code fires nothing.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GADCLog.i("dologinSearch success ");
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                GADCLog.d("dologinSearch success " + builder.toString());
                JSONObject successObj = new JSONObject(builder.toString());
                if(successObj.has("code") && successObj.optInt("code") == 0){
                    // A missing or non-object "result" throws here and is reported under code
                    // 3001.
                    JSONObject loginResult = successObj.getJSONObject("result");
                    if(loginResult.has("code") && loginResult.optInt("code") == 1){
                        IGADCBase.getInstance().onGAEvent("pt_1010",eventData);
                        return false;
                    }
                    IGADCBase.getInstance().onGAEvent("1010",eventData);
                }
                return false;
            }
        } catch (Throwable e) {
            GADCLog.e(e, "dologinSearch  error.");
            // Code 3001 separates loginSearch failures from the mpayRecomm failures reported as
            // 3000.
            reportError(context, "3001", e);
        }
        return false;
    }
}
