package com.quadania.mobileappsdk.common;

import android.content.Context;

/**
 * The SDK's id-by-name lookups: the channel library's ResourceUtil, plus the text of a string.
 */
public class ResourceUtil extends com.galbevel.channel.base.util.ResourceUtil {

    /**
     * The string's value, or null when the app has no string of that name.
     */
    public static String getStringForResName(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? null : context.getString(id);
    }
}
