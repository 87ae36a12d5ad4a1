/*
 * Stand-in for the screen-recording plugin (com.quadania.mobileappsdk.record, the maker's plugin over the phone's
 * screen capture and video encoder, a device's part): it keeps the recorder's state and its recordings, each a file
 * <start time>.mp4 in the app's files dir "records" that holds no picture. Recording needs Android 5 (screen
 * capture), pausing Android 7. Answers: message 81 {type:"ScreenRecord", msg:{action, code, ...}}, errcode -1 when
 * the state does not allow the action.
 */
package com.quadania.mobileappsdk.record;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;

import com.gasdk.gup.sharesdk.MShareSDK;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import standin.Reply;

public class ScreenRecord {

    private static String state = "idle";
    private static boolean viewShown;
    private static File recording;
    private static File last;
    private static long startedAt;

    public static void ScreenRecordInit() {
        state = "idle";
    }

    public static Boolean availableRecorder(Map<String, String> map) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Boolean availablePauseRecorder(Map<String, String> map) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void ScreenRecordBegin(Map<String, String> map) {
        if (!state.equals("idle") || !availableRecorder(map)) {
            answer(-1, "begin");
            return;
        }
        recording = new File(dir(), System.currentTimeMillis() + ".mp4");
        startedAt = SystemClock.elapsedRealtime();
        state = "recording";
        answer(0, "begin", "file", recording.getPath());
    }

    public static void ScreenPauseRecord(Map<String, String> map) {
        move("recording", "paused", "pause", availablePauseRecorder(map));
    }

    public static void ScreenResumeRecord(Map<String, String> map) {
        move("paused", "recording", "resume", availablePauseRecorder(map));
    }

    public static void ScreenRecordStop(Map<String, String> map) throws IOException {
        if (state.equals("idle")) {
            answer(-1, "stop");
            return;
        }
        recording.createNewFile();
        last = recording;
        state = "idle";
        answer(0, "stop", "file", last.getPath(), "duration", SystemClock.elapsedRealtime() - startedAt);
    }

    public static void showRecordView(Map<String, String> map) {
        viewShown = true;
        answer(0, "showRecordView");
    }

    public static void hideRecordView(Map<String, String> map) {
        answer(viewShown ? 0 : -1, "hideRecordView");
        viewShown = false;
    }

    public static void GetRecordFileList(Map<String, String> map) {
        JSONArray files = new JSONArray();
        File[] list = dir().listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            files.put(list[i].getPath());
        }
        answer(0, "GetRecordFileList", "files", files);
    }

    /** map "file": a recording's path. */
    public static void deleteAblumVideo(Map<String, String> map) {
        File file = new File(String.valueOf(map.get("file")));
        boolean ours = dir().equals(file.getParentFile()) && file.delete();
        answer(ours ? 0 : -1, "deleteAblumVideo", "file", file.getPath());
    }

    /** map "path": a video among the app's assets. */
    public static void playAssetVideo(Map<String, String> map) {
        boolean found;
        try {
            IZTLibBase.getInstance().getActivity().getAssets().open(String.valueOf(map.get("path"))).close();
            found = true;
        } catch (IOException e) {
            found = false;
        }
        answer(found ? 0 : -1, "playAssetVideo", "path", map.get("path"));
    }

    /** Shares the last recording through the share plugin. */
    public static void shareRecordVideo(int shareType, GAShareParams params) {
        if (last == null) {
            answer(-1, "shareRecordVideo");
            return;
        }
        params.setObjMedia(last);
        Activity activity = IZTLibBase.getInstance().getActivity();
        MShareSDK.getInstance().doShare(activity, GAShareType.getShareType(shareType), params, GAShareType.GAShareTypeUploadShare);
    }

    private static void move(String from, String to, String action, boolean available) {
        if (!state.equals(from) || !available) {
            answer(-1, action);
            return;
        }
        state = to;
        answer(0, action);
    }

    private static File dir() {
        File dir = new File(IZTLibBase.getInstance().getActivity().getFilesDir(), "records");
        dir.mkdirs();
        return dir;
    }

    private static void answer(int code, String action, Object... more) {
        Reply.send(code, "ScreenRecord", Reply.json(new Object[]{"action", action, "code", code, "state", state}, more));
    }
}
