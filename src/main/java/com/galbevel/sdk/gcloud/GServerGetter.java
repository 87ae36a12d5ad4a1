/*
 * Fetches a JSON server list over HTTP, picks one entry at random and reports its ip and port to a
 * listener. run() is a Runnable body: it optionally sleeps for delayTime, builds a GET query from
 * appName and appVer, and reads the whole response line by line into one string. It then parses
 * the response's "servers" array. Each failing stage (building the client, reading the stream,
 * parsing JSON, or an empty list) ends in one onError call with a message, and success ends in
 * onSuccess. The listener is called on whatever thread runs run(), with no switch to another
 * thread.
 */
package com.galbevel.sdk.gcloud;

import com.galbevel.sdk.gcloud.listener.IServerGetterListener;
import com.galbevel.sdk.net.GWebClient;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
*配置服务器获取
 */
public class GServerGetter implements Runnable
{
    /**
     * Default endpoint only; both constructors overwrite it with the httpsrv argument.
     */
    String httpServer = "http://config.example/voiceWeb/getconf.php";
    String appName;
    String appVer;
    JSONArray serverJsonArray;
    /**
     * Index chosen from serverJsonArray by the last successful parse; stays -1 until a non-empty
     * list has been read.
     */
    int curServerIndex = -1;
    IServerGetterListener listener = null;

    /**
     * Milliseconds to wait at the start of run(); 0 skips the wait entirely.
     */
    long delayTime = 0;

    public GServerGetter(String httpsrv, String clientName, String clientVer)
    {
        this.appName = clientName;
        this.appVer = clientVer;
        this.httpServer = httpsrv;
    }

    public GServerGetter(String httpsrv, String clientName, String clientVer, long delayTimeMillis)
    {
        this.appName = clientName;
        this.appVer = clientVer;
        this.httpServer = httpsrv;
        this.delayTime = delayTimeMillis;
    }

    public void setListener(IServerGetterListener listener) {
        this.listener = listener;
    }

    public void disconnect()
    {
        GCloudLog.d("---------------------强制关闭之前的连接---------------------");
    }

    @Override
    public void run()
    {
        GCloudLog.d("---------------------获取服务器地址---------------------");
        // An interrupt during the sleep is only printed, and the fetch still goes ahead.
        if(this.delayTime != 0)
        {
            try {
                Thread.sleep(this.delayTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // bException carries the outcome from one try stage to the next, so each later stage is
        // skipped once an earlier one fails; error keeps the exception printed in the failure
        // branch.
        boolean bException = true;
        Exception error = null;
        String strRtnJsonString = "";
        GWebClient client = null;

        try
        {
            try {

                StringBuilder builder = new StringBuilder();
                builder.append("?");
                builder.append("clientSys=");
                builder.append(appName);
                builder.append("&");
                builder.append("clientResVer=");
                builder.append(appVer);
                builder.append("&");
                builder.append("id=");
                // The current time as id gives every request a different URL, e.g.
                // ?clientSys=a&clientResVer=1&id=1700000000000.
                builder.append(System.currentTimeMillis());
                String url = httpServer + builder.toString();
                GCloudLog.d(url);
                client = new GWebClient(url);
                bException = false;
            } catch (Exception e) {
                bException = true;
                error = e;
            }

            if(!bException)
            {
                try {
                    client.openStream();

                    String strLine = null;

                    // Lines are appended with no newline between them, so the parser receives the
                    // body as one string.
                    while ((strLine = client.readLine()) != null) {
                        strRtnJsonString += strLine;
                    }

                    client.close();
                    // Nulling client after closing keeps the later close in the else branch and in
                    // the finally block from running on it again.
                    client =null;
                    bException = false;
                    GCloudLog.d("服务器配置：" + strRtnJsonString);
                    GCloudLog.d("---------------------获取服务器地址成功，开始解析---------------------");
                } catch (Exception e) {
                    bException = true;
                    error = e;
                }
            }

            if(bException)
            {
                if(this.listener != null)
                {
                    this.listener.onError("获取json服务器地址列表异常");
                }

                error.printStackTrace();
                GCloudLog.e("---------------------获取json服务器地址列表异常---------------------");
            }
            else
            {
                try {
                    if (client != null)
                    {
                        try {
                            client.close();
                        }
                        catch (Exception e)
                        {
                            GCloudLog.e("---------------------配置服务器据数流关闭异常---------------------");
                        }
                    }

                    // Throws JSONException if the body is not a JSON object or has no "servers"
                    // array, which sends control to the parse-failure branch.
                    JSONObject rtnJson = new JSONObject(strRtnJsonString);
                    serverJsonArray = rtnJson.getJSONArray("servers");

                    //取得随机的服务器列表中的服务器
                    Random rand = new Random(System.currentTimeMillis());

                    GCloudLog.d("serverJsonArray length:" + serverJsonArray.length());

                    if(serverJsonArray.length() > 0)
                    {
                        // nextInt(1000) yields 0..999, which is reduced modulo the list length;
                        // e.g. 742 with 3 servers selects index 1.
                        curServerIndex = rand.nextInt(1000) % serverJsonArray.length();

                        GCloudLog.d("curServerIndex is:" + curServerIndex);

                        JSONObject serverObj = serverJsonArray.getJSONObject(curServerIndex);

                        // getString and getInt throw JSONException when the chosen entry lacks ip
                        // or port, so that case also ends in the parse-failure onError.
                        String ip = serverObj.getString("ip");
                        int port = serverObj.getInt("port");

                        if(this.listener != null)
                        {
                            this.listener.onSuccess(ip, port);
                        }

                        GCloudLog.d("---------------------服务器地址解析成功:ip=" + ip + " port=" + port + "---------------------");
                    }
                    else
                    {
                        GCloudLog.d("---------------------服务器地址解析失败,没有获取到任何服务器地址---------------------");

                        if(this.listener != null)
                        {
                            this.listener.onError("服务器地址解析失败,没有获取到任何服务器地址");
                        }
                    }
                } catch (JSONException e) {

                    GCloudLog.d("---------------------服务器地址解析失败,请检查服务器配置文件---------------------");

                    if(this.listener != null)
                    {
                        this.listener.onError("服务器地址解析失败,请检查服务器配置文件");
                    }

                    e.printStackTrace();
                }
            }
        }
        finally
        {
            // Closes the client if reading failed before it was nulled, so the stream is released
            // whichever way the method leaves.
            if (client != null)
            {
                try {
                    client.close();
                }
                catch (Exception e)
                {
                    GCloudLog.e("---------------------配置服务器据数流关闭异常---------------------");
                }
            }
        }
    }
}
