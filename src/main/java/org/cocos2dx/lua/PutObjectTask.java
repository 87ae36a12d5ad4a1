/*
 * Runs one upload on AsyncTask's background thread. It streams the file as a fixed-length PUT to a
 * store URL built from the bucket and key, and reports the bytes sent as it goes. It then reads
 * the reply as JSON, and onPostExecute hands it to the success or failure native on the main
 * thread. An exception becomes code -1 with the exception's text as the message.
 */
package org.cocos2dx.lua;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads BizServer's file to the cloud object store and tells the game through QCloudUtil's natives:
 * uploadProgress while it sends, then uploadSucceed with the object's URL or uploadFailed with the store's code
 * (or the HTTP status, -1 when the store was not reached) and message.
 */
public class PutObjectTask extends AsyncTask<BizServer, Long, JSONObject> {
    private static final String TAG = "PutObjectTask";

    /** SAMPLE: the whole file in one PUT. */
    public enum PUT_TYPE {
        SAMPLE
    }

    private final PUT_TYPE type;

    public PutObjectTask(PUT_TYPE type) {
        this.type = type;
    }

    @Override
    protected JSONObject doInBackground(BizServer... servers) {
        BizServer server = servers[0];
        HttpURLConnection connection = null;
        try {
            File file = new File(server.getSrcPath());
            // appendQueryParameter percent-encodes the bucket and key, so keys with spaces or
            // slashes stay intact in the query.
            String url = Uri.parse(BizServer.OBJECT_URL).buildUpon()
                    .appendQueryParameter("bucket", server.getBucket())
                    .appendQueryParameter("key", server.getFileId()).build().toString();
            Log.i(TAG, type + " upload " + file + " -> " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Fixed-length streaming sends the body as it is written instead of buffering it
            // whole. The bytes written must match file.length(), or the request fails into the
            // catch.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Authorization", server.getSign());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Each chunk publishes the running total against the file size. A 20000-byte
                    // file gives 8192, 16384, then 20000, each against 20000.
                    publishProgress(sent, file.length());
                }
                out.close();
            } finally {
                in.close();
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream. That stream may be
            // null; the loop's null check then leaves the answer empty.
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (body != null && (n = body.read(buffer)) > 0) {
                text.write(buffer, 0, n);
            }
            JSONObject answer = text.size() > 0 ? new JSONObject(text.toString("UTF-8")) : new JSONObject();
            // A non-200 status without a nonzero code in its body takes the status as its code. A
            // 403 with an empty body becomes {code:403}, and a 204 with an empty body becomes
            // {code:204}.
            if (status != HttpURLConnection.HTTP_OK && answer.optInt("code", 0) == 0) {
                answer.put("code", status);
            }
            return answer;
        } catch (Exception e) {
            Log.e(TAG, "upload failed", e);
            Map<String, Object> failure = new HashMap<String, Object>();
            failure.put("code", -1);
            failure.put("message", String.valueOf(e));
            return new JSONObject(failure);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        QCloudUtil.uploadProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        JSONObject data = answer.optJSONObject("data");
        // Success needs both code 0 and a data object. A missing code counts as -1, so an empty
        // body on a 200 fails with -1 and an empty message.
        if (answer.optInt("code", -1) == 0 && data != null) {
            QCloudUtil.uploadSucceed(data.optString("access_url"));
        } else {
            QCloudUtil.uploadFailed(answer.optInt("code", -1), answer.optString("message"));
        }
    }
}
