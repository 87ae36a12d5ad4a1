package com.quadania.mobileappsdk.common;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Stands for the game: keeps every message the SDK sends, and waits for one on the main looper. */
public class GameListenerRecorder implements IZTListener {
    public final List<Object[]> messages = new ArrayList<Object[]>();

    @Override
    public void onFinished(int what, int errcode, JSONObject json_obj) {
        messages.add(new Object[]{what, errcode, json_obj});
    }

    /** The last message with this number, running the main looper until it comes (10 s at most). */
    public Object[] await(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (int i = messages.size() - 1; i >= 0; i--) {
                if ((Integer) messages.get(i)[0] == what) {
                    return messages.remove(i);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what + " among " + messages.size());
    }
}
