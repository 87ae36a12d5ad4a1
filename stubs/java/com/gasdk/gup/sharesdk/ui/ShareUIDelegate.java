/*
 * Stand-in for the share plugin's own share panel (com.gasdk.gup.sharesdk.ui): a list of the platforms; the one
 * picked shares through MShareSDK (the stand-in beside it), which answers the game.
 */
package com.gasdk.gup.sharesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gasdk.gup.sharesdk.MShareSDK;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.ArrayList;
import java.util.List;

public class ShareUIDelegate {

    private static final ShareUIDelegate INSTANCE = new ShareUIDelegate();

    public static ShareUIDelegate getInstance() {
        return INSTANCE;
    }

    public void shareWithUI(final Activity activity, final GAShareParams params, final int shareType) {
        final List<String> platforms = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            if (!GAShareType.getShareType(i).isEmpty()) {
                platforms.add(GAShareType.getShareType(i));
            }
        }
        new AlertDialog.Builder(activity)
                .setItems(platforms.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MShareSDK.getInstance().doShare(activity, platforms.get(which), params, shareType);
                    }
                })
                .show();
    }
}
