/*
 * Sends GET requests on a background pool and reports the outcome through HttpCallback. requestGet
 * hands the work to HttpThreadPool. get builds the query, opens the connection, installs an SSL
 * socket factory and host verifier for HTTPS, and reads the body with streamToString. A 200
 * response whose JSON has code 0 goes to onSuccess, while other outcomes go to onFailed, with
 * server error text trimmed by getErrorJson. Logging goes through httpLog, which is gated by
 * isDebug.
 */
package com.galbevel.channel.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpManager
{
    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    private static final int DEFAULT_TIME_OUT = 15000;

    private static boolean isDebug = true;


    public interface HttpCallback 
    {
        public void onSuccess(String info);
        public void onFailed(String error, int code);
    }


    /**
     * Returns at once. The callback later runs on a pool thread, not the caller's thread, so any
     * UI work inside it has to be posted back.
     */
    public static void requestGet(final String requestUrl, final HashMap<String, String> paramsMap, final HttpCallback httpCallback) 
    {
        HttpThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() 
        {
            @Override
            public void run() 
            {
                get(requestUrl, paramsMap, httpCallback);
            }
        });
    }


    private static void get(String requestUrl, HashMap<String, String> paramsMap, HttpCallback httpCallback) 
    {
        HttpURLConnection conn = null;
        try 
        {
            StringBuilder stringBuilder = new StringBuilder();

            int i = 0;
            // Pairs are joined with & in the map's iteration order. Non-empty values are
            // URL-encoded as UTF-8, while empty or null ones are appended unencoded; for {a=1 2}
            // this gives a=1+2.
            for (String key : paramsMap.keySet())
            {
                if (i > 0) 
                {
                    stringBuilder.append("&");
                }
                if (!TextUtils.isEmpty(paramsMap.get(key))) 
                {
                    stringBuilder.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));
                } 
                else 
                {
                    stringBuilder.append(key + "=" + paramsMap.get(key));
                }
                i++;
            }
            // The query is appended directly to requestUrl, so the caller supplies whatever
            // separator comes before it.
            requestUrl = requestUrl + stringBuilder.toString();

            httpLog("请求地址requestGet  : " + requestUrl);

            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();

            //设置连接信息
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");

            if (conn instanceof HttpsURLConnection)
            {
                //获取SSLSocketFactory对象
                SSLSocketFactory ssl = HttpsSSLContext.createSSLSocketFactory();
                // When no factory can be built, the request fails with code -1 before connecting,
                // and the finally block still disconnects.
                if (ssl == null)
                {
                    Log.e("giant", "HttpsSSLContext create  sslSocketFactory is null...");
                    httpCallback.onFailed("请求异常终止,请检查网络", -1);
                    return;
                }

                //设置当前实例使用的SSLSoctetFactory
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl);
                //设置主机名验证器 ， 在握手期间如果 URL 的主机名和服务器的标识主机名不匹配，则验证机制可以回调此接口的 实现程序来确定是否应该允许此连接
                ((HttpsURLConnection) conn).setHostnameVerifier(new HttpsSafeHostVerifier(new String[]{"pay.sdk.vendor.example",
                        "channel.sdk.vendor.example", "beacon.vendor.example"}));
            }

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setConnectTimeout(DEFAULT_TIME_OUT);
            conn.setReadTimeout(DEFAULT_TIME_OUT);

            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
            {
                String result = streamToString(conn.getInputStream());

                httpLog("HttpManager requestGet callback code: 200 ,  info : " + result);

                if (!TextUtils.isEmpty(result)) 
                {
                    // A body that is not JSON, including the fallback text from streamToString,
                    // throws here and is reported by the catch block as a generic failure.
                    JSONObject jsonObject = new JSONObject(result);
                    // Success needs both a code field and a value of 0. A missing code or any
                    // other value is a failure, reported with HTTP status 200.
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 0) 
                    {
                        httpCallback.onSuccess(result);
                    } 
                    else {
                        httpCallback.onFailed(getErrorJson(jsonObject.optString("error")), conn.getResponseCode());
                    }
                }
            } 
            else 
            {
                httpCallback.onFailed(conn.getResponseMessage(), conn.getResponseCode());
                Log.e("giant", "HttpManager requestGet error , code =  " + conn.getResponseCode() + " " + conn.getResponseMessage());
            }

        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            try 
            {
                // getResponseCode can throw again here, hence the inner catch; when it does, no
                // callback is made.
                httpCallback.onFailed("请求异常终止,请检查网络", conn != null ? conn.getResponseCode() : -1);
            } 
            catch (IOException ioException) 
            {
                ioException.printStackTrace();
            }
        } 
        finally 
        {
            if (conn != null) 
            {
                // Runs on every path, including the early return in the SSL branch.
                conn.disconnect();
            }
        }
    }


    /**
     * Keeps the text from the first { onward so that a JSON part survives. For example,
     * bad:{"m":1} splits into bad: and "m":1} and becomes {"m":1}. Text without { is returned as
     * is, and empty or null text gives the default message.
     */
    private static String getErrorJson(String result) 
    {
        httpLog(" getErrorJson  result : " + result);

        String errorMsg = "数据获取异常";
        try
        {
            if (!TextUtils.isEmpty(result))
            {
                if (result.contains("{")) 
                {
                    String[] split = result.split("\\{", 2);
                    if (split.length >= 2) 
                    {
                        errorMsg = "{" + split[1];
                    }
                }
                else
                {
                    errorMsg = result;
                }
            }
            httpLog("获取错误信息  errorMsg ; " + errorMsg);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return errorMsg;
    }

    //    将InputStream转换成String
    private static String streamToString(InputStream in)
    {
        try 
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int len = 0;
            byte[] buff = new byte[1024];
            // Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes
            // with the platform default charset.
            while ((len = in.read(buff)) != -1)
            {
                out.write(buff, 0, len);
            }

            out.close();
            in.close();

            return new String(out.toByteArray());

        } 
        catch (Exception e)
        {
            Log.e("giant", "streamToString found exception : " + e.toString());
        }

        // Reached only when reading fails; callers receive this fixed message instead of a body.
        return "数据获取异常";
    }

    private static void httpLog(String msg) 
    {
        if (isDebug) 
        {
            Log.d("giant", msg);
        }
    }

}
