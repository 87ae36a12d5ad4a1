package com.galbevel.channel.base.permission;

import android.content.Context;

import com.galbevel.channel.base.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The names a player reads for permissions: string gasdk_channel_permission_ + the permission's
 * last part in lower case (read_phone_state, ...), or the permission itself when there is none.
 */
public class PermissionChannels {

    /** One name each, in order, without repeats (read and write storage are one name). */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String key = permission.substring(permission.lastIndexOf('.') + 1).toLowerCase();
            int id = ResourceUtil.getStringId(context, "gasdk_channel_permission_" + key);
            String name = id == 0 ? permission : context.getString(id);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
