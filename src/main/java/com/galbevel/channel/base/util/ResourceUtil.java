/*
 * Looks up resource ids by name at runtime with Resources.getIdentifier; each method fixes one
 * resource type and searches the calling app's own package.
 */
package com.galbevel.channel.base.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so a misspelled
     * layoutName yields 0 rather than an error, and the same holds for every method here.
     */
    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName,  "layout", context.getPackageName());
    }

    public static int getAnimId(Context context, String animName) {
        return context.getResources().getIdentifier(animName,  "anim", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName,  "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName,  "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName,  "style", context.getPackageName());
    }

    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName,  "id", context.getPackageName());
    }


    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName,  "color", context.getPackageName());
    }

    /**
     * Each call resolves the name again, which is slower than a compiled R field, so ids used
     * repeatedly are worth caching.
     */
    public static int getRawId(Context context, String rawName) {
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }

    public static int getStyleableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
    }

    public static int getAttrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

}
