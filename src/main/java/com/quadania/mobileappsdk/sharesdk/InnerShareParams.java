/*
 * Base holder for share content: text fields, one media item and a map of platform-specific
 * extras. setObjMedia files an arbitrary object into the matching typed field and records its kind
 * in objMediaType. The typed getters and the subclass parcel writer read only the field that this
 * code selects. Subclasses supply the Parcelable writing and reading.
 */
package com.quadania.mobileappsdk.sharesdk;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@Keep
public abstract class InnerShareParams implements Parcelable {


    /**
     * 分享的内容
     */
    protected String title;
    protected String text;
    protected String targetUrl;
    protected String videoUrl;
    /**
     * -1 means no recognised media has been set; otherwise it holds one of the MediaType codes.
     */
    protected int objMediaType = -1;//图片文件类型


    /**
     * 图片类型
     */
    protected Bitmap bitmap;
    protected File file;
    protected String netImgUrl;
    /**
     * Holds the last non-null object passed to setObjMedia, whatever its type, unlike the typed
     * fields below.
     */
    protected Object image;
    /**
     * -1 marks that no resource id is set; the parcel writer skips the id while it is -1.
     */
    protected int resId = -1;
    protected ArrayList<String> imgList;

    /**
     * Starts as an empty map so callers can add entries through getExtraMap without creating one.
     */
    protected HashMap<String, Object> more = new HashMap<>();  //平台特有的分类


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Returns the raw object given to setObjMedia, which may be of a type that no typed getter
     * exposes.
     */
    public Object getObjMedia() {
        return image;
    }

    /**
     * Picks the media field by runtime type: String is a network image URL, Integer a resource id,
     * and an ArrayList is cast unchecked to a list of strings. Null changes nothing; any other type
     * is only what getObjMedia returns. A previously set media field is not cleared, so only
     * objMediaType tells which field is current.
     */
    public void setObjMedia(Object objMedia) {
        if (objMedia != null) {
            this.image = objMedia;
            if (objMedia instanceof Bitmap) {
                this.bitmap = (Bitmap) objMedia;
                this.objMediaType = MediaType.TYPE_BITMAP;
            } else if (objMedia instanceof File) {
                this.file = (File) objMedia;
                this.objMediaType = MediaType.TYPE_FILE;
            } else if (objMedia instanceof String) {
                this.netImgUrl = (String) objMedia;
                this.objMediaType = MediaType.TYPE_NET_IMGURL;
            } else if (objMedia instanceof Integer) {
                this.resId = (int) objMedia;
                this.objMediaType = MediaType.TYPE_RES_ID;
            } else if (objMedia instanceof ArrayList){
                this.imgList = (ArrayList<String>) objMedia;
                this.objMediaType = MediaType.TYPE_IMG_LIST;
            }

        }

    }


    /**
     * Returns the live map, not a copy, so entries the caller adds become part of these params.
     */
    public HashMap<String, Object> getExtraMap() {
        return this.more;
    }


    public void setExtraMap(HashMap<String, Object> extraMap) {
        this.more = extraMap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public File getFile() {
        return file;
    }

    public String getNetImgUrl() {
        return netImgUrl;
    }


    public int getResId() {
        return resId;
    }


    public ArrayList<String> getImgList() {
        return imgList;
    }

    /**
     * Check this code before choosing a typed getter, since values left by an earlier setObjMedia
     * call can remain in the other fields.
     */
    public int getObjMediaType() {
        return objMediaType;
    }

    @Override
    public String toString() {
        // The media fields and the video URL are left out of this text.
        return "ShareParams{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", objMediaType='" + objMediaType + '\'' +
                ", extraMap='" + more.toString() + '}';
    }

    /**
     * Codes 1 to 5 stored in objMediaType; each one selects one typed field and one payload format
     * in the parcel.
     */
    @Keep
    public class MediaType {

        public static final int TYPE_BITMAP = 1;

        public static final int TYPE_FILE = 2;

        public static final int TYPE_NET_IMGURL = 3;

        public static final int TYPE_RES_ID = 4;

        public static final int TYPE_IMG_LIST = 5;


    }


}
