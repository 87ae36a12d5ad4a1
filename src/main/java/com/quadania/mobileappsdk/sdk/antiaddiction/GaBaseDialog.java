package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Base of the SDK's dialogs. It sets the optional background image of the dialog's layout; a
 * missing view or drawable leaves the layout as it is.
 */
@Keep
public class GaBaseDialog extends Dialog {

    public GaBaseDialog(Context context) {
        super(context);
    }

    public void initBottomSmallBg() {
        initBg("gasdk_base_id_main_lay_small_bg", "gasdk_base_main_ui_bg2");
    }

    public void initBottomBg() {
        initBg("gasdk_base_id_main_lay_bg", "gasdk_base_main_ui_bg");
    }

    /**
     * Closes the dialog once show() has put it up: a dismiss during onCreate, inside show(), does
     * nothing.
     */
    public void dismissOnceShown() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void initBg(String viewName, String drawableName) {
        try {
            View bg = findViewById(ResourceUtil.getId(getContext(), viewName));
            int drawableId = ResourceUtil.getDrawableId(getContext(), drawableName);
            if (bg != null && drawableId != 0) {
                bg.setBackgroundResource(drawableId);
            }
        } catch (Throwable t) {
        }
    }
}
