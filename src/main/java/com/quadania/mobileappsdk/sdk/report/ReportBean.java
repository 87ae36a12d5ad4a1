/*
 * Holds one report submission as twelve string fields and carries it between Android components as
 * a Parcelable. writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds an
 * instance through the Parcel constructor, which reads them back in that same order. The getters
 * and setters are plain field access in between. A field never set still survives a round trip,
 * because its initial value is written like any other string.
 */
package com.quadania.mobileappsdk.sdk.report;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportBean implements Parcelable {
    /**
     * Every field starts as an empty string rather than null, so a fresh bean returns "" from each
     * getter until a setter stores something else, null included.
     */
    private String zone_id="";
    private String zone_name="";
    private String role_id="";
    private String role_name="";
    private String feedaccount="";
    private String feedtype="";
    private String feedcontent="";
    private String feedScreenshot="";
    private String feedImgaeMax="";
    /**
     * notify_type is the one field with a non-empty default, "0", and it is kept as text like the
     * others.
     */
    private String notify_type="0";
    private String target_openid="";
    private String target_role_id="";

    /**
     * Keeps every initializer default; callers fill the bean through the setters before parceling
     * it.
     */
    public ReportBean() {}

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Reordering, adding or
     * removing a field on one side only shifts every later value into the wrong field. A null that
     * was written comes back as null and replaces the default.
     */
    public ReportBean(Parcel in) {
        zone_id = in.readString();
        zone_name = in.readString();
        role_id = in.readString();
        role_name = in.readString();
        feedaccount = in.readString();
        feedtype = in.readString();
        feedcontent = in.readString();
        feedScreenshot = in.readString();
        feedImgaeMax = in.readString();
        notify_type = in.readString();
        target_openid = in.readString();
        target_role_id = in.readString();
    }

    /**
     * Parcelable needs this public static CREATOR, which the framework calls to rebuild a bean or
     * an array of beans when unparceling.
     */
    public static final Creator<ReportBean> CREATOR = new Creator<ReportBean>() {
        @Override
        public ReportBean createFromParcel(Parcel in) {
            return new ReportBean(in);
        }

        @Override
        public ReportBean[] newArray(int size) {
            return new ReportBean[size];
        }
    };

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getFeedaccount() {
        return feedaccount;
    }

    public void setFeedaccount(String feedaccount) {
        this.feedaccount = feedaccount;
    }

    public String getFeedtype() {
        return feedtype;
    }

    public void setFeedtype(String feedtype) {
        this.feedtype = feedtype;
    }

    public String getFeedcontent() {
        return feedcontent;
    }

    public void setFeedcontent(String feedcontent) {
        this.feedcontent = feedcontent;
    }

    public String getFeedScreenshot() {
        return feedScreenshot;
    }

    public void setFeedScreenshot(String feedScreenshot) {
        this.feedScreenshot = feedScreenshot;
    }

    public String getFeedImgaeMax() {
        return feedImgaeMax;
    }

    public void setFeedImgaeMax(String feedImgaeMax) {
        this.feedImgaeMax = feedImgaeMax;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getTarget_openid() {
        return target_openid;
    }

    public void setTarget_openid(String target_openid) {
        this.target_openid = target_openid;
    }

    public String getTarget_role_id() {
        return target_role_id;
    }

    public void setTarget_role_id(String target_role_id) {
        this.target_role_id = target_role_id;
    }

    @Override
    public int describeContents() {
        // 0 reports that the parcel holds no file descriptors; only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must stay identical to the read order in ReportBean(Parcel).
        parcel.writeString(zone_id);
        parcel.writeString(zone_name);
        parcel.writeString(role_id);
        parcel.writeString(role_name);
        parcel.writeString(feedaccount);
        parcel.writeString(feedtype);
        parcel.writeString(feedcontent);
        parcel.writeString(feedScreenshot);
        parcel.writeString(feedImgaeMax);
        parcel.writeString(notify_type);
        parcel.writeString(target_openid);
        parcel.writeString(target_role_id);
    }


}
