/*
 * Shows a full-screen, non-cancelable anti-addiction notice whose text and button behavior depend
 * on an integer type that setType stores before the dialog is first shown. On creation it picks a
 * landscape or portrait layout by name and sizes the root panel from the display metrics. It then
 * shows either the main prompt section or the channel section. The single button always dismisses
 * the dialog; for types other than 8 and 18 it then stores an auto-login flag, finishes the host
 * activity and kills the process.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

@Keep
public class GAAntiAddictionForceDialog extends GaBaseDialog {
    public static final String TAG = "GAAntiAddictionDialog";
    /**
     * Defaults to 3, so a dialog whose setType is never called takes the prompt branch in
     * onCreate, and its button ends the process.
     */
    private int type = 3;
    private Context context;

    /**
     * Window flags are set here because requestWindowFeature must come before any content is set,
     * which happens later in onCreate. With both cancel options off, the back key and taps outside
     * do not close the dialog; only the button or an outside call to dismiss does.
     */
    public GAAntiAddictionForceDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);	//设置dialog不显示标题栏
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applied on each onStart so the status and navigation bars are hidden again every time
        // the dialog becomes visible.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Only takes effect if called before the first show, because onCreate reads type once when the
     * dialog is first created.
     */
    public void setType(int type) {
        this.type = type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The layout is chosen by the SDK's landscape setting, not by the current display
        // orientation.
        if (IZTLibBase.getInstance().isLandscape()) {
            window.setContentView(ResourceUtil.getLayoutId(context,"gasdk_base_layout_antiaddiction_force"));
        } else {
            window.setContentView(ResourceUtil.getLayoutId(context,"gasdk_base_layout_antiaddiction_force_p"));
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager windowManager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        LinearLayout gasdk_base_id_antiaddiction_root_lin=findViewById(ResourceUtil.getId(context,"gasdk_base_id_antiaddiction_root_lin"));

        // Each branch sizes the panel from the long and short display sides, so the result does
        // not depend on which way the metrics report the screen. Landscape gives 80% of the long
        // side wide and 90% of the short side high, e.g. 2400x1080 gives 1920x972. Portrait gives
        // 94% of the short side wide and 65% of the long side high, e.g. 1080x2400 gives
        // 1015x1560.
        if (IZTLibBase.getInstance().isLandscape()) {
            if(dm.widthPixels>dm.heightPixels){
                gasdk_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.80), (int) (dm.heightPixels * 0.90)));
            }else{
                //反转
                gasdk_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.80), (int) (dm.widthPixels * 0.90)));
            }
        }else {
            if(dm.widthPixels>dm.heightPixels){
                gasdk_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.94), (int) (dm.widthPixels * 0.65)));
            }else{
                //反转
                gasdk_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.94), (int) (dm.heightPixels * 0.65)));
            }

        }
        Button gasdk_base_id_antiaddiction_btn_switch =findViewById(ResourceUtil.getId(context,"gasdk_base_id_antiaddiction_btn_switch")) ;
        gasdk_base_id_antiaddiction_btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismiss runs first so the shared showing flag is cleared; types 8 and 18 stop
                // there and leave the game running.
                if (8 == type || 18 == type) {
                    return;
                }
                // The auto-login flag is written before the activity is finished and the process
                // is killed. A failure to finish the activity is ignored, so the kill still
                // happens.
                ZTSharedPrefs.putPair(context,"ga_is_auto_login", true);
                try{
                    IZTLibBase.getInstance().getActivity().finish();
                }catch (Throwable e){}
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        });

        LinearLayout gasdk_base_id_antiaddiction_rl_channel =findViewById(ResourceUtil.getId(context,"gasdk_base_id_antiaddiction_rl_channel")) ;
        RelativeLayout gasdk_base_id_antiaddiction_rl_ga =findViewById(ResourceUtil.getId(context,"gasdk_base_id_antiaddiction_rl_ga")) ;

        // Types 3, 8, 18 and 13 show the main prompt section and type 12 shows the channel
        // section; any other type changes neither section's visibility.
        if (3 == type || 8 == type || 18 == type || 13 == type) {
            gasdk_base_id_antiaddiction_rl_ga.setVisibility(View.VISIBLE);
            gasdk_base_id_antiaddiction_rl_channel.setVisibility(View.GONE);
            TextView gasdk_base_id_antiaddiction_tv_prompt = findViewById(ResourceUtil.getId(context,"gasdk_base_id_antiaddiction_tv_prompt"));
            String formatHtml = "仅在<font color='%s'>周五、周六、周日和法定节假日</font><br>每日<font color='%s'>20时至21时</font>向未成年人<br>提供<font color='%s'>1小时</font>网络游戏服务";
            // The same resource value, read through getString, fills all three %s slots, so every
            // highlighted part of the HTML prompt uses one color.
            String content = context.getString(ResourceUtil.getColorId(context,"gasdk_base_color_antiaddiction_prompt_deepentext"));
            gasdk_base_id_antiaddiction_tv_prompt.setText(Html.fromHtml(String.format(formatHtml, content, content, content)));
            // For 8 and 18, whose click only closes the dialog, the button label is replaced with
            // an OK string resource.
            if (8 == type || 18 == type) {
                gasdk_base_id_antiaddiction_btn_switch.setText(ResourceUtil.getStringId(context,"gasdk_base_string_antiaddiction_ok"));
            }
        } else if (12 == type) {
            gasdk_base_id_antiaddiction_rl_ga.setVisibility(View.GONE);
            gasdk_base_id_antiaddiction_rl_channel.setVisibility(View.VISIBLE);
            TextView gasdk_base_id_antiaddiction_tv_channel_prompt = findViewById(ResourceUtil.getId(context,"gasdk_base_id_antiaddiction_tv_channel_prompt"));
            // A fixed prompt asking the player to finish real-name verification before continuing.
            String content = "请先完成实名认证，再继续游戏";
            gasdk_base_id_antiaddiction_tv_channel_prompt.setText(content);
        }
        initBottomBg();
    }

    @Override
    public void dismiss() {
        // GAAntiAddictionApi.isShowing is static state that is also cleared by the H5
        // anti-addiction dialog's dismiss.
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
    }
}
