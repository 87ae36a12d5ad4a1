/*
 * Shows a full-screen, non-cancelable dialog that explains the permissions about to be requested,
 * and reports through GAPermissionManager.sendMsg when it closes. It takes the names to display,
 * already narrowed by GAPermissionManager, and the full request string, which is what gets
 * reported. In onCreate, initPromptView loads strings, arrays and views, wires the confirm button
 * and calls updateView. updateView matches the names against index-aligned resource arrays to
 * build the title and body, and closes the dialog when setup fails or nothing matches.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.antiaddiction.GaBaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用权限说明弹窗
 */

@Keep
public class GAPermissionDialog extends GaBaseDialog {

    private Context context;
    public static final String TAG="GAPermissionDialog";
    /**
     * The unfiltered comma-separated request; dismiss reports this whole string, not just the
     * names shown.
     */
    private String originalPermissions="";
    private List<String> permissionsList = new ArrayList<>();
    /**
     * keys, titles and contents are parallel arrays: entry i of titles and contents describes the
     * permission named keys[i].
     */
    private String[] contents;
    private String[] titles;
    private String[] keys;
    /**
     * 标题
     */
    private TextView gasdk_base_id_permission_tv_title;
    /**
     * 内容
     */
    private TextView gasdk_base_id_permission_tv_content;
    /**
     * 应用名称
     */
    private String appName = "";
    /**
     * 提示语1
     */
    private String tipsOne = "想访问您的";
    /**
     * 提示语2
     */
    private String tipsTwo="权限";
    /**
     * 构造函数
     */
    public GAPermissionDialog(@NonNull Context context,String[] permissions,String originalPermissions) {
        super(context);
        this.context=context;
        this.originalPermissions=originalPermissions;
        Collections.addAll(permissionsList, permissions);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside touches cannot close it, so only the confirm button and the
        // self-close paths end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Immersive mode is reapplied on every start, which hides the status and navigation bars
        // behind the dialog.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(ResourceUtil.getLayoutId(context,"gasdk_base_layout_dialog_permission"));
        try{
            // If this throws, appName stays empty; if getAppName returns null, the title reads
            // null between the quotes.
            appName=getAppName(getContext());
        }catch (Throwable e){

        }
        // If any resource or view lookup fails, the dialog closes as soon as show() has put it up
        // (a dismiss during onCreate does nothing), and that still reports back through dismiss.
        try{
            initPromptView();
        }catch (Throwable e){
            dismissOnceShown();
        }

        // Logged after setup, so it is also logged when the dialog is about to close itself.
        ZTBuriedPoint.sdkBuriedPointWithGameId("10009","");//弹出权限界面
        initBottomSmallBg();
    }

    /**
     * 初始化相关的控件
     */
    private void initPromptView() {

        // The localized tips replace the field defaults. An id that does not resolve makes
        // getString throw, which onCreate turns into a self-close.
        tipsOne=context.getString(ResourceUtil.getStringId(context,"gasdk_base_string_permission_tips_one"));
        tipsTwo=context.getString(ResourceUtil.getStringId(context,"gasdk_base_string_permission_tips_two"));


        // getIdentifier returns 0 when the array is absent from the app package, so getStringArray
        // throws and the dialog ends in the same self-close.
        titles = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("gasdk_base_string_permission_title", "array", getContext().getPackageName()));
        contents = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("gasdk_base_string_permission_value", "array", getContext().getPackageName()));
        keys = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("gasdk_base_string_permission_name", "array", getContext().getPackageName()));
        gasdk_base_id_permission_tv_title= findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_tv_title"));
        gasdk_base_id_permission_tv_content = findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_tv_content"));
        gasdk_base_id_permission_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button gasdk_base_id_permission_btn_confirm = findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_btn_confirm"));
        /**
         * 点击应用权限说明弹窗的“确定”按钮的监听事件
         */
        gasdk_base_id_permission_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the result is reported before the click event is logged.
                dismiss();
                ZTBuriedPoint.sdkBuriedPointWithGameId("11034","");//点击确认
            }
        });

        // This must run last, because it reads the arrays and views assigned above.
        updateView();
    }


    /**
     * 更新view展示
     */
    private void updateView() {
        // Stays true until a name matches, so an empty list also counts as no match.
        boolean noKeyMatched=true;
        StringBuilder title = new StringBuilder();
        StringBuilder content = new StringBuilder();

        if (permissionsList != null && permissionsList.size() > 0) {
            for (int j = 0; j < permissionsList.size(); j++) {
                String key = permissionsList.get(j);
                for (int i = 0; i < keys.length; i++) {
                    //SDK 和 云控都存在的权限进行展示
                    if (key.equals(keys[i])) {
                        noKeyMatched = false;
                        if (title.length() != 0) {
                            title.append("、");
                            content.append("\n");
                        }
                        // titles and contents must not be shorter than keys; an out-of-range index
                        // throws here and closes the dialog through the catch in onCreate.
                        title.append(titles[i]);
                        content.append(contents[i]);
                    }
                }
            }
        }
        // The title is the app name in double quotes, then tipsOne, the joined titles and tipsTwo.
        gasdk_base_id_permission_tv_title.setText("\""+ appName+"\""+tipsOne+ title+tipsTwo);
        gasdk_base_id_permission_tv_content.setText(content);
        if (noKeyMatched){//没有key 符合的
            // The text is still set above, but with nothing to explain, the dialog closes once it
            // is shown.
            dismissOnceShown();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reports after the window is gone, using the full request, so permissions filtered out
        // earlier are reported too.
        GAPermissionManager.sendMsg(originalPermissions);

    }

    /**
     * 获取应用名称
     *
     * @param context context
     * @return 应用名称
     */
    public static String getAppName(Context context) {
        // Returns the label of the running app. A NameNotFoundException leaves the empty string,
        // and null comes back only when getPackageInfo itself returns null.
        String applicationName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                return null;
            }
            applicationName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }
}
