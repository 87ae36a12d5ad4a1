/*
 * Builds and shows a full-screen, non-cancelable dialog that explains why the app wants certain
 * permissions, keyed by short permission codes. The constructor first narrows the requested codes
 * through getShowPermissions. That method uses a remote user-info setting and a comma-separated
 * list kept in shared preferences, so that in batch mode codes already explained are not shown
 * again. The constructor then matches the remaining codes against three parallel string-array
 * resources to build the title and body text before show() is called, which lets show() skip the
 * dialog when nothing matched. Confirming, or skipping, ends in dismiss(), which hands control
 * back through PermissionDialogCallback.
 */
package com.galbevel.channel.base.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galbevel.channel.base.util.ResourceUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.common.ZTUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GASDKPermissionDialog extends Dialog {

    public static final String TAG = "GASDKPermissionDialog";
    //拆开权限弹框
    public static final String CONFIG_PERMISSION_ONCE = "config.permission.once";
    //保存权限对应配置
    public static final String UPDATE_PERMISSION_CONFIG = "update_permission_config";

    private Context context;

    private PermissionDialogCallback mCallback;

    private TextView gasdk_channel_id_permission_tv_title;
    private TextView gasdk_channel_id_permission_tv_content;

    /**
     * Stays true until updateView matches at least one code against keys; show() reads it to
     * decide whether to display the dialog or dismiss it at once.
     */
    private boolean noKey = true;

    /**
     * Parallel arrays loaded from resources: the code at keys[j] is shown with titles[j] in the
     * heading and contents[j] in the body, so the three must line up by position, and titles and
     * contents must be at least as long as keys.
     */
    private String[] titles;
    private String[] contents;
    private String[] keys;
    private List<String> permissionsList = new ArrayList<>();
    private String appName = "";
    private String tipsOne = "想访问您的";
    private String tipsTwo = "权限";

    /**
     * Filled by updateView inside the constructor and only turned into view text in onCreate, once
     * the views exist.
     */
    private StringBuilder title = new StringBuilder();
    private StringBuilder content = new StringBuilder();


    @Override
    protected void onStart() {
        super.onStart();
        // Hides the status and navigation bars each time the dialog starts, with a stable layout
        // so the content does not shift when the bars are hidden.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public GASDKPermissionDialog(Context activity, String[] permissions) {
        super(activity);
        this.context = activity;
        // Filtering happens before the text is built, so a code already recorded in batch mode
        // never reaches updateView.
        String[] showPermission = getShowPermissions(permissions);
        Log.d(TAG,"GASDKPermissionDialog,permissions:" + Arrays.toString(permissions));
        Log.d(TAG,"GASDKPermissionDialog,showPermission:" + Arrays.toString(showPermission));
        Collections.addAll(permissionsList,showPermission);
        // Runs in the constructor rather than onCreate so that noKey is settled before a caller
        // invokes show().
        initPromptView();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With back and outside touches disabled, the only ways out are the confirm button and the
        // no-key path in show(); both run dismiss() and therefore the callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(ResourceUtil.getLayoutId(context,"gasdk_channel_layout_dialog_permission"));
        try {
            // If the label lookup throws, appName keeps its empty default and the heading shows an
            // empty pair of quotes.
            appName = getAppName(getContext());
        } catch (Throwable ignored) {
        }
        gasdk_channel_id_permission_tv_title = findViewById(ResourceUtil.getId(context,"gasdk_channel_id_permission_tv_title"));
        gasdk_channel_id_permission_tv_content = findViewById(ResourceUtil.getId(context,"gasdk_channel_id_permission_tv_content"));
        // Lets a long body scroll inside its TextView when many permissions are listed.
        gasdk_channel_id_permission_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button next = findViewById(ResourceUtil.getId(context,"gasdk_channel_id_permission_btn_confirm"));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GASDKPermissionDialog.this.dismiss();
            }
        });

        // Example: with app label X and matched titles A and B, the heading reads the quoted X,
        // then tipsOne, then A、B, then tipsTwo.
        gasdk_channel_id_permission_tv_title.setText("\""+appName+"\""+ tipsOne + title.toString() + tipsTwo);
        gasdk_channel_id_permission_tv_content.setText(content.toString());

    }

    private void initPromptView() {
        Log.d(TAG,"initPromptView");
        tipsOne = context.getString(ResourceUtil.getStringId(context,"gasdk_channel_string_permission_tips_one"));
        tipsTwo = context.getString(ResourceUtil.getStringId(context,"gasdk_channel_string_permission_tips_two"));
        titles =getContext().getResources().getStringArray(getContext().getResources().getIdentifier("gasdk_channel_string_permission_title", "array", getContext().getPackageName()));
        contents =getContext().getResources().getStringArray(getContext().getResources().getIdentifier("gasdk_channel_string_permission_value", "array", getContext().getPackageName()));
        keys =getContext().getResources().getStringArray(getContext().getResources().getIdentifier("gasdk_channel_string_permission_name", "array", getContext().getPackageName()));
        updateView();
    }

    /**
     * Walks the codes in request order and, for each one, scans keys for equal entries; every
     * match appends its title and body, and separators are added only once something is already in
     * title. Codes with no match are left out, and a code listed twice is shown twice. Example:
     * codes [201, 202] both found in keys give title A、B and body a, newline, b.
     */
    private void updateView() {
        Log.d(TAG,"updateView");
        Log.d(TAG,"updateView,permissionsList:" + permissionsList.toString());
        title = new StringBuilder();
        content = new StringBuilder();
        if (null != permissionsList && permissionsList.size() > 0) {
            for (int i = 0; i < permissionsList.size(); i++) {
                String key = permissionsList.get(i);
                for (int j = 0; j < keys.length; j++) {
                    if (key.equals(keys[j])) {
                        noKey = false;
                        if (title.length() != 0) {
                            title.append("、");
                            content.append("\n");
                        }
                        title.append(titles[j]);
                        content.append(contents[j]);
                    }
                }
            }
        }
    }


    @Override
    public void dismiss() {
        // super.dismiss() runs before the callback, so the dialog is already closing when the
        // caller starts its system permission request.
        super.dismiss();
        Log.d(TAG,"dismiss");
        if (mCallback != null) {
            mCallback.onClickConfirmBtn();
        }
    }

    @Override
    public void show() {
        // When no code matched there is nothing to explain, but dismiss() still fires the
        // callback, so the caller's flow continues without an empty dialog appearing.
        if (noKey) {
            Log.d(TAG,"show no key");
            dismiss();
        } else {
            Log.d(TAG,"show");
            super.show();
        }
    }

    /**
     * Reads the application label from the package manager, and returns an empty string when the
     * own package cannot be found.
     */
    public static String getAppName(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns this so the call can be chained into show(). It must be set before show(), because
     * the no-key path calls the callback immediately.
     */
    public GASDKPermissionDialog setDialogCallback(PermissionDialogCallback dialogCallback) {
        this.mCallback = dialogCallback;
        return this;
    }


    public interface PermissionDialogCallback {
        void onClickConfirmBtn();
    }

    /**
     * Decides which codes the dialog should explain. The once value defaults to 1, so when the
     * user-info lookup throws, every requested code is returned; any other value, including an
     * empty one, switches to batch mode against the stored list.
     */
    public static String[] getShowPermissions(String[] permissions){
        Log.d(TAG,"getShowPermissions");
        String once = "1";

        try {
            ZTUserInfo userInfo = IZTLibBase.getUserInfo();
            once = userInfo.get(CONFIG_PERMISSION_ONCE);
        } catch (Throwable ignore) {
        }
        try {
            if (!TextUtils.isEmpty(once) && "1".equals(once)) {
                //单独请求
                Log.d(TAG,"getShowPermissions once == 1");
                return permissions;
            } else {
                //批量请求
                String local = getPermissionConfig();
                Log.d(TAG,"getShowPermissions local:" + local);
                //本地无配置,写入全部权限
                if (TextUtils.isEmpty(local)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String per:permissions) {
                        stringBuilder.append(per).append(",");
                    }
                    // Joins the codes with commas and trims the trailing one. Example: [201, 202]
                    // is stored as 201,202. An empty input makes substring(0, -1) throw, which the
                    // outer catch turns into returning the input unchanged.
                    updatePermissionConfig(stringBuilder.substring(0,stringBuilder.length()-1));
                    return permissions;
                }

                // Collects each requested code that is not in the stored list. If none is new, the
                // method returns a single empty code; it matches no key, so the dialog's show()
                // goes straight to the callback.
                StringBuilder stringBuilder = new StringBuilder();
                for (String per:permissions) {
                    // Membership is a comparison per stored item.
                    if (!Arrays.asList(local.split(",")).contains(per)) {
                        stringBuilder.append(per).append(",");
                    }
                }
                //如果添加新权限
                if (!TextUtils.isEmpty(stringBuilder.toString())) {
                    // New codes are prepended to the stored list, and the builder's trailing comma
                    // joins the two parts. Example: stored 201 and request [201, 202] store
                    // 202,201 and return [202].
                    updatePermissionConfig(stringBuilder.toString() + local);//添加权限
                    return stringBuilder.toString().split(",");
                }else{
                    //如果不需要额外添加权限,则直接返回;
                    return new String[]{""};
                }
            }
        } catch (Throwable ignore) {
        }
        // Reached when anything in the batch path throws, for example while writing preferences;
        // the request is then explained in full.
        return permissions;
    }

    /**
     * Any failure while reading preferences yields an empty string, which getShowPermissions
     * treats as no stored list and rewrites from scratch.
     */
    public static String getPermissionConfig() {
        String result = "";
        try{
            result = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), UPDATE_PERMISSION_CONFIG);
        } catch (Throwable ignore) {
        }
        return result;

    }

    /**
     * Unlike the getter, this does not catch failures; they propagate to getShowPermissions, whose
     * catch returns the full request.
     */
    public static void updatePermissionConfig(String config) {
        Log.d(TAG,"updatePermissionConfig config:" + config);
        ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), UPDATE_PERMISSION_CONFIG, config);
    }

}
