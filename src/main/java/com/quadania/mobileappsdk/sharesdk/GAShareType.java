/*
 * Holds integer codes for share content kinds and for login and share actions, plus two lookups
 * that turn codes into strings. getShareType turns a platform number into a platform name, and
 * getTypeByActionId turns a login action id into a numeric type code held in a string. Both return
 * an empty string for any input they do not list, so callers must treat "" as unmapped.
 */
package com.quadania.mobileappsdk.sharesdk;

import android.support.annotation.Keep;

@Keep
public final class GAShareType {

    /**
     * These content-kind codes are public static but not final, so any caller can reassign them at
     * runtime.
     */
    public static int GAShareTypeText = 1;
    public static int GAShareTypeImage = 2;
    public static int GAShareTypeWebPage = 3;
    public static int GAShareTypeVideo = 4;
    public static int GAShareTypeUploadShare = 5;
    public static int GAShareTypeScreenshot = 6;
    public static int GAShareTypeMiniProgram = 7;


    /**
     * Action ids are distinct values from 0 to 23; the lookup below compares against them
     * directly.
     */
    public static final int ACTION_QQ_LOGIN = 1;
    public static final int ACTION_QQ_SHARE = 2;
    public static final int ACTION_QZONE_SHARE = 3;

    public static final int ACTION_WX_LOGIN = 4;
    public static final int ACTION_WX_SHARE = 5;
    public static final int ACTION_WXMOMENTS_SHARE = 6;
    public static final int ACTION_WX_FAVORITE = 7;
    public static final int ACTION_WB_LOGIN = 8;
    public static final int ACTION_WB_SHARE = 9;
    public static final int ACTION_GP_LOGIN = 10;
    public static final int ACTION_FB_LOGIN = 11;
    public static final int ACTION_FB_SHARE = 12;
    public static final int ACTION_LINE_LOGIN = 13;
    public static final int ACTION_TWITTER_LOGIN = 14;
    public static final int ACTION_INS_LOGIN = 15;
    public static final int ACTION_GAMM_LOGIN = 16;
    public static final int ACTION_DOUYIN_LOGIN = 17;
    public static final int ACTION_DOUYIN_SHARE = 18;
    public static final int ACTION_LINE_SHARE = 19;
    public static final int ACTION_TWITTER_SHARE = 20;
    //企业微信
    public static final int ACTION_QW_LOGIN = 21;
    //taptap绑定
    public static final int ACTION_TAPTAP_LOGIN = 22;

    public static final int ACTION_ZTC_LOGIN = 23;
    public static final int ACTION_USER_INFO = 0;

    /**
     * The argument uses its own numbering, not the ACTION_ ids. For example, 1 gives
     * "MPlatformWX", while 9, anything below 1 and anything above 10 give "".
     */
    public static String getShareType(int platName){
        String pName = "";
        if (1 == platName){
            pName = "MPlatformWX";
        }
        else if (2 == platName){
            pName = "MPlatformWXMoments";
        }
        else if (3 == platName){
            pName = "MPlatformQQ";
        }
        else if (4 == platName){
            pName = "MPlatformQzone";
        }
        else if (5 == platName){
            pName = "MPlatformWB";
        }
        else if (6 == platName){
            pName = "MPlatformFB";
        }
        else if (7 == platName){
            pName = "MPlatformDY";
        }
        else if (8 == platName){
            pName = "MPlatformLINE";
        }
        else if (10 == platName){
            pName = "MPlatformTT";
        }

        return pName;
    }

    /**
     * Only ten login actions have a code; share actions, ACTION_USER_INFO and the INS, GAMM and
     * ZTC logins yield "". For example, ACTION_WX_LOGIN (4) returns "3".
     */
    public static String getTypeByActionId(int actionId){
        String type = "";
        if (GAShareType.ACTION_QQ_LOGIN == actionId){
            type = "4";
        }
        else if (GAShareType.ACTION_WX_LOGIN == actionId){
            type = "3";
        }

        else if (GAShareType.ACTION_LINE_LOGIN == actionId){
            type = "10";
        }
        else if (GAShareType.ACTION_FB_LOGIN == actionId){
            type = "6";
        }

        else if (GAShareType.ACTION_GP_LOGIN == actionId){
            type = "5";
        }

        else if (GAShareType.ACTION_TWITTER_LOGIN == actionId){
            type = "9";
        }
        else if (GAShareType.ACTION_DOUYIN_LOGIN == actionId){
            type = "12";
        }

        else if (GAShareType.ACTION_WB_LOGIN == actionId){
            type = "7";
        }

        else if (GAShareType.ACTION_QW_LOGIN == actionId){
            type = "17";
        }

        else if (GAShareType.ACTION_TAPTAP_LOGIN == actionId){
            type = "20";
        }
        return type;
    }

}
