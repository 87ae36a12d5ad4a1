/* Stand-in for Tencent XG push's XGLocalMessage (outside code not served here): a local notification, what XGPushManager shows when. */
package com.tencent.android.tpush;

public class XGLocalMessage {
    String date;
    String hour;
    String min;
    String title;
    String content;
    int actionType;
    int ring;
    int vibrate;
    int lights;
    /**
     * Never read in this stub, though the XG SDK uses icon type and type when showing the
     * notification.
     */
    int iconType;
    int type;

    public void setDate(String date) { this.date = date; }

    public void setHour(String hour) { this.hour = hour; }

    public void setMin(String min) { this.min = min; }

    public void setTitle(String title) { this.title = title; }

    public void setContent(String content) { this.content = content; }

    public void setAction_type(int actionType) { this.actionType = actionType; }

    public void setRing(int ring) { this.ring = ring; }

    public void setVibrate(int vibrate) { this.vibrate = vibrate; }

    public void setLights(int lights) { this.lights = lights; }

    public void setIcon_type(int iconType) { this.iconType = iconType; }

    public void setType(int type) { this.type = type; }
}
