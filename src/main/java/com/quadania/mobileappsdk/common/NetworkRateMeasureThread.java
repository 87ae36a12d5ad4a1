/*
 * Measures the network on a background thread by running the system ping 10 times against each
 * host in pingUrlList. Each run is parsed into host, loss percentage and min/avg/max round-trip
 * times. When every host is done, run posts a message to a main-looper handler. That handler
 * builds JSON with the game id, channel id and ping rows, then sends it as event "pt.9001" through
 * the data SDK, which is found by reflection. Callers construct the thread with the host list and
 * call start(). A null list still sends the upload, just without a "ping" field.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.blankj.utilcode.util.ReflectUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络速率测量类
 *
 */
public class NetworkRateMeasureThread extends Thread {

    private static final String                   DATA_COLLECT_URL                = "http://stat.example/sdk/net-detect";
    private static final String                   GAME_RUN_COUNT_WITH_RATIO       = "network_speed_collect_count";
    private static final int                      NETWORK_CLASS_2_G               = 2;
    private static final int                      NETWORK_CLASS_3_G               = 3;
    private static final int                      NETWORK_CLASS_4_G               = 4;
    private static final int                      NETWORK_CLASS_UNKNOWN           = 5;
    // 网络上传数据消息队列内的message标志
    private static final int                      NETWORK_UPLOAD_DATA             = 100;
    // Wifi environment number
    private static final int                      NETWORK_WIFI                    = 1;

    // 网络相关debug数据时的tag
    private static final String                   TAG                             = "Network";

    // 应用上下文
    private Context                               mContext;

    /**
     * Bound to the main looper, so the upload runs on the UI thread after run has filled
     * pingResult. Any error in building or sending the upload is swallowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	try {
				switch (msg.what) {
				case NETWORK_UPLOAD_DATA:
                    // 向服务器发送ping值
                    JSONObject jObj = new JSONObject();
                    jObj.put("gameid", IZTLibBase.getUserInfo().get("game_id"));
                    jObj.put("channelid", IZTLibBase.getInstance().getPlatform() + "");
					// With a null list there are no rows to send. A row for a failed host is an
					// empty array.
					if(pingUrlList != null) {
                        jObj.put("ping", new JSONArray(ConvertToJSON.array2json(pingResult)));
                    }

                    GiantSDKLog.getInstance().d(TAG, "NETWORK_UPLOAD_DATA: "+jObj.toString());
					ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
							.method("instance", IZTLibBase.getInstance().getActivity())
							.method("event","pt.9001",jObj.toString(), 0, false);
					break;
				default:
					break;
				}
			} catch (Throwable e) {}
        }
    };

    private ArrayList<String>                     pingUrlList;
    // the ping result of all url defined by pingUrlList.
    // [0]: the host defined in pingUrlList.
    // [1]: the percentage of missing packages.
    // [2]: the minimum round-trip-time of all packages transfering.
    // [3]: the average round-trip-time of all packages transfering.
    // [4]: the maximum round-trip-time of all packages transfering.
    private String[][]                            pingResult;

    /**
     * 测试类构造方法
     *
     * @param context
     *            Context Handle of Android UI
     * @param pingUrlList
     *            List of URL waiting for ping.
     */
	public NetworkRateMeasureThread(Context context, ArrayList<String> pingUrlList) {
		super("InternetMeasureThread");
		// Only the application context is kept, so the thread does not hold on to an Activity.
		mContext = context.getApplicationContext();
		this.pingUrlList = pingUrlList;
		if(pingUrlList != null){
			// One five-slot row per host, which run replaces in list order.
			pingResult = new String[pingUrlList.size()][5];
		}
		else{
			pingResult = null;
		}
	}

    /**
     * 网络测试子线程处理函数
     */
	@Override
	public void run() {
		if (pingUrlList != null) {
			for (int i = 0; i < pingUrlList.size(); i++) {
				// Hosts are pinged one after another, so ten pings each make the thread last
				// roughly ten seconds per reachable host.
				pingResult[i] = executePing(pingUrlList.get(i));
			}
		}

		// 向消息队列内添加消息
		mHandler.removeMessages(NETWORK_UPLOAD_DATA);
		// Because pending uploads on this handler are removed first, only one upload message is
		// ever queued at a time.
		Message msg = new Message();
		msg.what = NETWORK_UPLOAD_DATA;
		mHandler.sendMessage(msg);
	}

    /**
     * 采用ping命令进行网络状态测量。
     *
     * @param url
     *            URL waiting for ping
     * @return Host, loss percentage and round-trip-times, or an empty array on failure.
     */
	private String[] executePing(String url) {
		String[] pingReturn = null;
		Process p = null;
		try {
			// Passing an argv array avoids shell parsing of the host string.
			p = Runtime.getRuntime().exec(
					new String[] {"/system/bin/ping", "-c", "10", url});
            GiantSDKLog.getInstance().d(TAG, "ping callback: " + p.waitFor());
            StringBuilder pingStr = new StringBuilder();

            // The first waitFor already blocked until ping exited, so this call returns the same
            // exit code. Output is read only when ping exited with 0.
            if (p.waitFor() == 0) {
                BufferedReader buf = new BufferedReader(new InputStreamReader(
                        p.getInputStream()));
                String strBuf;

                while ((strBuf = buf.readLine()) != null) {
                    pingStr.append(strBuf);
                }
                buf.close();
				GiantSDKLog.getInstance().d(TAG, "ping callback: " + pingStr.toString());

			   // Captures the loss percentage, then the min, avg, max and fourth figure from the
			   // summary "= a/b/c/d ms".
			   Pattern pattern = Pattern
			            .compile(".*?(\\d+%)\\spacket\\sloss.*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

				Matcher matcher = pattern.matcher(pingStr);
				String[] row = new String[5];
				while (matcher.find()) {

					// groupCount is 5, so group(0), the whole match, goes to row[0] and groups 1
					// to 4 (loss, min, avg, max) fill rows 1 to 4. The fifth group is not stored.
					// If there are several matches, the last one wins.
					for (int i = 0; i < matcher.groupCount(); i++) {
						row[i] = matcher.group(i);
					}
				}
				// row[0] is overwritten with the host. The "%" is stripped, so "0%" becomes "0".
				// If nothing matched, row[1] is null, the replace throws, and the method falls
				// through to the empty result.
				row[0] = url;
				row[1] = row[1].replace("%", "");
				pingReturn = row;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				p.destroy();
			}
		}

        // Callers always get a non-null array; it is empty when ping failed or could not be
        // parsed.
        if(pingReturn==null) {
            pingReturn = new String[0];
        }
		
		return pingReturn;
	}
}
