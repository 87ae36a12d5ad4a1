/*
 * Stand-in for the push plugin (com.quadania.mobileappsdk.xgplugin, the maker's plugin over Tencent's XG push
 * service, a server that sends to many phones, not rebuilt). It keeps what the push service would keep for this
 * device: the game and channel it registered for, the bound account (alias), the tags, and the local
 * notifications, which it posts with the phone's NotificationManager. Answers: message 81 {type:<the call>,
 * msg:{...}}, errcode -1 when there is nothing to act on.
 * Local notification map: MsgId (int), title, content.
 */
package com.quadania.mobileappsdk.xgplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.quadania.mobileappsdk.common.IZTLibBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import standin.Reply;

public class XGPush {

    private static final XGPush INSTANCE = new XGPush();
    private static final String CHANNEL = "xgpush";
    private final Set<String> tags = new LinkedHashSet<String>();
    private final Map<Integer, JSONObject> notices = new HashMap<Integer, JSONObject>();
    private String registered;
    private String alias;

    public static XGPush getInstance() {
        return INSTANCE;
    }

    public void registerPush(Integer gameId, Integer channelId) {
        registered = gameId + "/" + channelId;
    }

    public void bindAccount(String account) {
        alias = account;
        Reply.send(registered == null ? -1 : 0, "bindAccount", Reply.json("alias", alias, "registered", registered));
    }

    public void setPushTag(String tag) {
        boolean added = tag != null && tags.add(tag);
        Reply.send(added ? 0 : -1, "setPushTag", Reply.json("tag", tag, "tags", new JSONArray(tags)));
    }

    public void deletePushTag(String tag) {
        boolean removed = tags.remove(tag);
        Reply.send(removed ? 0 : -1, "deletePushTag", Reply.json("tag", tag, "tags", new JSONArray(tags)));
    }

    public void addLocalNotification(Map<String, String> property) {
        int id = Integer.parseInt(property.get("MsgId"));
        JSONObject notice = Reply.json("MsgId", id, "title", property.get("title"), "content", property.get("content"));
        Context context = IZTLibBase.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(property.get("title")).setContentText(property.get("content")).build());
        notices.put(id, notice);
        Reply.send(0, "addLocalNotification", notice);
    }

    public void getNoticeInfo(Map<String, String> property) {
        JSONObject notice = notices.get(Integer.valueOf(property.get("MsgId")));
        Reply.send(notice == null ? -1 : 0, "getNoticeInfo", notice == null ? Reply.json("MsgId", property.get("MsgId")) : notice);
    }

    public void cancelNotification(int noticeId) {
        Context context = IZTLibBase.getInstance().getContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(noticeId);
        notices.remove(noticeId);
    }
}
