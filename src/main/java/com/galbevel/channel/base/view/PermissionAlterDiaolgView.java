/*
 * Shows a non-cancelable dialog built from a named layout, fills in its title and text, and routes
 * each of its two buttons to its own callback. Resource ids are looked up by name through
 * ResourceUtil. Each button first dismisses the dialog and then runs its callback.
 */
package com.galbevel.channel.base.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbevel.channel.base.util.ResourceUtil;

public class PermissionAlterDiaolgView {


    /**
     * A null or empty title or content leaves the layout's own text in place. Both callbacks are
     * used on click, after create has returned, so they must be non-null. Any exception while
     * building or showing is only printed, and the caller gets no signal.
     */
    public static void create(Context context, String title, String content, final OnAlterDialogSure alterDialogSure, final OnAlterDialogExit alterDialogExit) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "gasdk_gup_channel_alterdialog"), null);
            final TextView mTitle = contentView.findViewById(ResourceUtil.getId(context, "gasdk_gup_permission_dialog_title"));
            final TextView mContent = contentView.findViewById(ResourceUtil.getId(context, "gasdk_gup_permission_dialog_content"));
            final Button btnSure = contentView.findViewById(ResourceUtil.getId(context, "gasdk_gup_permission_dialog_btnsure"));
            final Button btnExit = contentView.findViewById(ResourceUtil.getId(context, "gasdk_gup_permission_dialog_btnexit"));
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                mContent.setText(content);
            }
            final Dialog dialog = builder.create();
            // With both flags off, neither the back key nor a tap outside closes the dialog, so
            // within this code the two buttons are the only way to close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The view is set on the window after show() because AlertDialog installs its own
            // layout when first shown, and that layout would replace a view set earlier.
            dialog.getWindow().setContentView(contentView);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dimissDialog(dialog);
                    alterDialogSure.onAlterDialogSure();
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dimissDialog(dialog);
                    alterDialogExit.onAlterDialogExit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface OnAlterDialogSure {
        /**
         * 点击确认
         */
        void onAlterDialogSure();
    }

    public interface OnAlterDialogExit {

        void onAlterDialogExit();
    }


    /**
     * Only dismisses a dialog that is still showing.
     */
    private static void dimissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
