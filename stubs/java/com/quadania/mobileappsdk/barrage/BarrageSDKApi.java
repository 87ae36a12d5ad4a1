/*
 * Stand-in for the danmaku (barrage) plugin (com.quadania.mobileappsdk.barrage, over a game's danmaku server, not
 * rebuilt). One room at a time, entered by map "roomId"; a line sent (map "content") goes to the room and, while
 * the barrage view is open, is shown in it as a plain text line over the game. Answers: message 81
 * {type:"barrage", msg:{action, roomId, ...}}, errcode -1 when not in a room.
 */
package com.quadania.mobileappsdk.barrage;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.Map;

import standin.Reply;

public class BarrageSDKApi {

    private static String room;
    private static TextView view;

    public static void enterBarrage(Map<String, String> map) {
        room = map.get("roomId");
        answer(room == null ? -1 : 0, "enter");
    }

    public static void exitBarrage(Map<String, String> map) {
        answer(room == null ? -1 : 0, "exit");
        room = null;
    }

    public static void openBarrageView(Map<String, String> map) {
        Activity activity = IZTLibBase.getInstance().getActivity();
        if (view == null) {
            view = new TextView(activity);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0x66000000);
            activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        answer(0, "open");
    }

    public static void closeBarrageView(Map<String, String> map) {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
        answer(0, "close");
    }

    public static void sendBarrageContent(Map<String, String> map) {
        String content = map.get("content");
        if (room != null && view != null) {
            view.setText(content);
        }
        answer(room == null ? -1 : 0, "send", "content", content, "shown", room != null && view != null);
    }

    private static void answer(int code, String action, Object... more) {
        Reply.send(code, "barrage", Reply.json(new Object[]{"action", action, "roomId", room}, more));
    }
}
