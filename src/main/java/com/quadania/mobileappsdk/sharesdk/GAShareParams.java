/*
 * Carries share content across process or component boundaries by flattening it into a Parcel and
 * rebuilding it from one. writeToParcel and the Parcel constructor must keep the same field order:
 * four strings, the extra map, the media type code, then at most one media payload chosen by that
 * code. Android uses the creator to rebuild an instance from a received parcel.
 */
package com.quadania.mobileappsdk.sharesdk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Function : 分享参数
 */

@Keep
public class GAShareParams extends InnerShareParams {


    /**
     * Android looks up this static CREATOR field by name to unparcel the type, so it must stay
     * public and static.
     */
    public static final Creator<GAShareParams> CREATOR = new Creator<GAShareParams>() {
        @Override
        public GAShareParams createFromParcel(Parcel source) {
            return new GAShareParams(source);
        }

        @Override
        public GAShareParams[] newArray(int size) {
            return new GAShareParams[size];
        }
    };


    public GAShareParams() {
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.targetUrl);
        dest.writeString(this.videoUrl);
        // The extra map travels as one serialized HashMap, so each value placed in it must be
        // Serializable for this write to succeed.
        dest.writeSerializable(this.more);
        // The type code is written before the payload so the reading constructor knows which
        // single field to read next; when no branch below matches, nothing follows it.
        dest.writeInt(this.objMediaType);
        if (this.bitmap != null && this.objMediaType == MediaType.TYPE_BITMAP) {
            dest.writeParcelable(this.bitmap, flags);
        } else if (this.file != null && this.objMediaType == MediaType.TYPE_FILE) {
            dest.writeSerializable(this.file);
        } else if (!TextUtils.isEmpty(this.netImgUrl) && this.objMediaType == MediaType.TYPE_NET_IMGURL) {
            dest.writeString(this.netImgUrl);
        } else if (this.resId != -1 && this.objMediaType == MediaType.TYPE_RES_ID) {
            dest.writeInt(this.resId);
        } else if (this.imgList != null && this.objMediaType == MediaType.TYPE_IMG_LIST) {
            dest.writeStringList(this.imgList);
        }
    }

    /**
     * Reads in exactly the write order. The image field is not restored, so getObjMedia returns
     * null on the rebuilt copy while the typed getter (for example getBitmap for type 1) returns
     * the value.
     */
    protected GAShareParams(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.targetUrl = in.readString();
        this.videoUrl = in.readString();
        this.more = (HashMap<String, Object>) in.readSerializable();
        this.objMediaType = in.readInt();
        if (this.objMediaType == MediaType.TYPE_BITMAP) {
            this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        } else if (this.objMediaType == MediaType.TYPE_FILE) {
            this.file = (File) in.readSerializable();
        } else if (this.objMediaType == MediaType.TYPE_NET_IMGURL) {
            this.netImgUrl = in.readString();
        } else if (this.objMediaType == MediaType.TYPE_RES_ID) {
            this.resId = in.readInt();
        } else if (this.objMediaType == MediaType.TYPE_IMG_LIST) {
            this.imgList = in.createStringArrayList();
        }
    }
}
