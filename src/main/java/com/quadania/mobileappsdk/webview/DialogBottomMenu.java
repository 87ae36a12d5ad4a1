/*
 * Shows a full-width dialog at the bottom-left of the screen with two image buttons and reports
 * the choice to a BottomDialogCallBack. A tap on either button fires onClickLeft or onClickRight,
 * sets a flag and closes the dialog. Any other close, such as a back press or an outside touch,
 * reaches callBack.dismiss instead. A static timer drops taps that come too fast.
 */
package com.quadania.mobileappsdk.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

public class DialogBottomMenu extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView gasdk_base_id_image_camera;
    private ImageView gasdk_base_id_image_photo;

    /**
     * True only while the current close comes from a button tap, so that close skips
     * callBack.dismiss.
     */
    private boolean isButtonClicked = false;
    private BottomDialogCallBack callBack;

    private int getResourceId(String type, String res_name) {
        return context.getResources().getIdentifier(res_name, type, context.getPackageName());
    }

    public DialogBottomMenu(Context context, BottomDialogCallBack callBack) {
        super(context, ResourceUtil.getStyleId(context, "gasdk_base_main_dialog"));
        this.context = context;
        this.callBack = callBack;
        Window window = getWindow();
        // Left and bottom gravity with zero offsets pins the window to the bottom-left corner.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        window.setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View bottomDialogView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "gasdk_base_layout_dialog_bottommenu"), null);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        // Sets the minimum width to the display width, so the menu spans the screen even if the
        // layout is narrower.
        bottomDialogView.setMinimumWidth(point.x);
        setContentView(bottomDialogView);

        gasdk_base_id_image_camera = findViewById(ResourceUtil.getId(context, "gasdk_base_id_image_camera"));
        gasdk_base_id_image_photo = findViewById(ResourceUtil.getId(context, "gasdk_base_id_image_photo"));
        gasdk_base_id_image_photo.setOnClickListener(this);
        gasdk_base_id_image_camera.setOnClickListener(this);
    }


    @Override
    public void show() {
        // Cleared here so a dialog shown again after a button tap still reports a later plain
        // close to callBack.dismiss.
        isButtonClicked = false;
        super.show();
    }

    @Override
    public void dismiss() {
        if (!isButtonClicked) {
            if (callBack != null) {
                callBack.dismiss();
            }
        }
        super.dismiss();
    }

    /** 上次按钮点击时间 */
    private static long lastClickTime;

    /**
     * 是否为快速二次点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Static, so one 800 ms window is shared by every instance. For example, an accepted tap
        // at 5000 stores 5000. A tap at 5500 gives 500 and is dropped without moving the stamp. A
        // tap at 5900 gives 900 and is accepted. A zero or negative gap counts as not fast.
        if (0 < timeD && timeD < 800) {
            ZTGiantCommonUtils.ZTLog.d("主人，慢点儿敲......");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        if (isFastDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == ResourceUtil.getId(context, "gasdk_base_id_image_camera")) {
            if (callBack != null) {
                callBack.onClickLeft();
            }
        } else if (viewId == ResourceUtil.getId(context, "gasdk_base_id_image_photo")) {
            if (callBack != null) {
                callBack.onClickRight();
            }
        }
        // Set even when the view matched neither id, so this close also skips callBack.dismiss.
        isButtonClicked = true;
        dismiss();
    }


    /**
     * 回调接口
     */
    public interface BottomDialogCallBack {
        void dismiss();

        void onClickLeft();    //拍照

        void onClickRight();   //相册
    }


}
