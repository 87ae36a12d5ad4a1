/*
 * Shows a consent dialog with clickable links to service, privacy and, when enabled, children's
 * policy pages, a confirmation checkbox and, when the config lists permissions, one row per
 * permission. onCreate picks a layout from the config permission list and the orientation, then
 * runs initView to load resource arrays, link labels and views, initPrivate to build the linked
 * texts, and a list builder; initData then wires the two buttons. Agreeing needs the checkbox
 * ticked, stores a preference flag and calls agree(); disagreeing dismisses and calls disagree().
 * initView raises GAAntiAddictionApi.isShowing and dismiss lowers it.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GaBaseDialog;
import com.blankj.utilcode.util.RegexUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

/**
 * Every layout, view, string, array, color and drawable here is looked up by name at runtime
 * through ResourceUtil or getIdentifier, so each name used must exist in the host app's resources.
 */
@Keep
public class GAPrivacyDialog extends GaBaseDialog {
    /**
     * The constructor's context, used for resource lookups, inflation, toasts and the agreement
     * preference.
     */
    protected Context context;
    /**
     * Preference key set to true when the user agrees; this class only writes it.
     */
    public static final String GIANT_USER_AGREE_PRIVACY = "giant_user_agree_privacy";
    public static final String TAG = "GAPrivacyDialog";
    /**
     * Looked up in initView and given listeners in initData, so initView must run before initData
     * or the listener calls hit null references.
     */
    protected Button disAgreePrivacy, agreePrivacy;
    /**
     * Gates the agree button; its label text is the one built by the initPrivateBottom methods.
     */
    private CheckBox gasdk_base_id_privacy_check_box;
    private TextView gasdk_base_id_privacy_check_text, gasdk_base_id_tv_privacy_content_end;
    /**
     * Base policy URLs read in initView; every link handler appends "?channel_id=" and the current
     * platform before opening it.
     */
    private String privacy_rule_url;
    private String service_rule_url;
    private String privacy_kids_rule_url;

    private TextView gasdk_base_id_tv_privacy_content;
    private LinearLayout gasdk_base_id_private_permission_ll;

    /**
     * One-key default that onCreate always overwrites with the split config list before any row is
     * built.
     */
    String[] permissions = {"201"};
    /**
     * Parallel arrays from string-array resources: index i of images, contents and titles
     * describes the permission whose key is keys[i], so all four must keep the same length and
     * order.
     */
    private String[] images;
    private String[] contents;
    private String[] keys;
    private String[] titles;
    /**
     * Single result receiver; both button handlers check it for null.
     */
    private GAPrivacyResultCallBack gaPrivacyResultCallBack;
    /**
     * Visible link labels that each Top and Bottom builder locates inside its full sentence with
     * indexOf to place a clickable span.
     */
    private String serviceRule, privacyRule, childrenRule;


    /**
     * Removes the title bar and disables cancel by back key and by outside touch, so closing goes
     * through the buttons or an explicit dismiss.
     */
    public GAPrivacyDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Fully transparent window background so only the inflated layout's own background is
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Hides the status and navigation bars in immersive mode; the flags are set again on every
        // onStart so the dialog returns to fullscreen each time it starts.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Resolves the id name to a resource id, then casts the view to whatever type the assignment
     * expects; a type mismatch surfaces as a ClassCastException at the call site.
     */
    public <T> T findCastViewById(String id) {
        return (T) findViewById(ResourceUtil.getId(context, id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Splits the configured list on a literal pipe, so "201|203" gives the keys "201" and
        // "203".
        permissions = RegexUtils.getSplits(IZTLibBase.getUserInfo().get("config.permission.list"), "\\|");
        // Uses the no-permission layout when the split yields nothing or the config value is
        // empty; this path builds texts but no permission list.
        if (permissions == null || permissions.length == 0 || TextUtils.isEmpty(IZTLibBase.getUserInfo().get("config.permission.list"))) {//没申请任何权限,显示无权限布局
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            setContentView(ResourceUtil.getLayoutId(context, "gasdk_base_layout_privacy_no_permission"));
            initView();
            initPrivate();
        } else {

            // Landscape sets the layout on the window and sizes an inner box from the display
            // metrics; portrait uses a separate layout and item layout.
            if(IZTLibBase.getInstance().isLandscape()){

                Window window = getWindow();
                window.setContentView(ResourceUtil.getLayoutId(context, "gasdk_base_layout_privacy"));
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager windowManager = getWindow().getWindowManager();
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Makes the window fill the screen so the inner box can be sized as a fraction of
                // it.
                lp.height = WindowManager.LayoutParams.FILL_PARENT;
                lp.width = WindowManager.LayoutParams.FILL_PARENT;
                window.setAttributes(lp);

                // Its new params are LinearLayout.LayoutParams, so this view's parent in the
                // landscape layout must be a LinearLayout.
                RelativeLayout gasdk_base_id_main_lay_small_bg = findViewById(ResourceUtil.getId(context, "gasdk_base_id_main_lay_small_bg"));

                // Sizes the box from the long side: for 2400x1080 pixels it becomes 1920 wide and
                // 972 high, and swapped metrics 1080x2400 give the same 1920x972; the int casts
                // truncate fractions.
                if (dm.widthPixels > dm.heightPixels) {
                    gasdk_base_id_main_lay_small_bg.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.8),
                            (int) (dm.heightPixels * 0.9)));
                } else {
                    gasdk_base_id_main_lay_small_bg.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.8),
                            (int) (dm.widthPixels * 0.9)));
                }


                // initView must come first because initPrivate and initPermissionList read the
                // labels, views and arrays it loads.
                initView();
                initPrivate();
                initPermissionList();
            }else{
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                setContentView(ResourceUtil.getLayoutId(context, "gasdk_base_layout_privacy_p"));
                initView();
                initPrivate();
                initPPermissionList();
            }
        }
        // Runs after every branch because it attaches listeners to the buttons initView looked up.
        initData();
        initBottomSmallBg();
    }

    /**
     * Static, so the 800 ms window is shared by every dialog instance in the process.
     */
    private static long lastClickTime;

    /**
     * Returns true for a click less than 800 ms after the last accepted click; e.g. accepted at
     * 1000, a click at 1500 (500 ms) is rejected and lastClickTime stays 1000, a click at 1900
     * (900 ms) is accepted and becomes the new reference.
     */
    public static boolean isFastDoubleClick() {
        boolean flag = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;


        // A zero difference counts as accepted because the lower bound is exclusive; the first
        // click after start also passes because lastClickTime starts at 0.
        if (0 < timeD && timeD < 800) {
            flag = true;
            GiantSDKLog.getInstance().d("主人，慢点儿敲......");
        } else {
            lastClickTime = time;
            flag = false;
        }
        return flag;
    }

    protected void initData() {
        // Disagree dismisses before calling back, so isShowing is already false inside disagree();
        // it has no double-click guard and writes no preference.
        disAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (gaPrivacyResultCallBack != null)
                    gaPrivacyResultCallBack.disagree();
            }
        });

        agreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejected fast clicks do nothing at all, not even the unchecked-box toast.
                if (!isFastDoubleClick()) {
                    // An unchecked box keeps the dialog open and only shows a toast asking the
                    // user to read the policies.
                    if (!gasdk_base_id_privacy_check_box.isChecked()) {
                        //提示需要阅读
                        ToastUtils.showToast(context, ResourceUtil.getStringId(context, "gasdk_base_string_need_private_read"), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The preference is written before agree() runs, so the callback can already
                    // read the stored consent.
                    dismiss();
                    ZTSharedPrefs.putPair(context, GIANT_USER_AGREE_PRIVACY, true);
                    if (gaPrivacyResultCallBack != null)
                        gaPrivacyResultCallBack.agree();
                }
            }
        });
    }

    /**
     * Loads the four permission arrays, the buttons, the two text views, the checkbox, three URLs
     * and three link labels; it also marks the dialog as showing.
     */
    protected void initView() {
        GAAntiAddictionApi.isShowing = true;
        // getIdentifier resolves the array by name in the app package; a missing name yields id 0,
        // which getStringArray cannot resolve.
        titles = getContext().getResources().
                getStringArray(getContext().getResources().getIdentifier("gasdk_base_string_permission_title", "array", getContext().getPackageName()));
        //读取权限内容
        contents = getContext().getResources().
                getStringArray(getContext().getResources().getIdentifier("gasdk_base_string_permission_value", "array", getContext().getPackageName()));
        keys = getContext().getResources().
                getStringArray(getContext().getResources().getIdentifier("gasdk_base_string_permission_name", "array", getContext().getPackageName()));
        images = getContext().getResources().
                getStringArray(getContext().getResources().getIdentifier("gasdk_base_string_permission_icon", "array", getContext().getPackageName()));

        disAgreePrivacy = findCastViewById("gasdk_base_privacy_dis_agree");
        agreePrivacy = findCastViewById("gasdk_base_privacy_agree");


        gasdk_base_id_tv_privacy_content = findCastViewById("gasdk_base_id_tv_privacy_content");
        gasdk_base_id_privacy_check_box = findCastViewById("gasdk_base_id_privacy_check_box");
        gasdk_base_id_privacy_check_text = findCastViewById("gasdk_base_id_privacy_check_text");

        // Link labels and URLs are read here once; the Top and Bottom builders rely on these
        // fields being set.
        service_rule_url = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_service_rule_url"));
        privacy_rule_url = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_privacy_rule_url"));
        privacy_kids_rule_url = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_privacy_child_url"));
        serviceRule = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_privacy_user_policy"));
        privacyRule = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_privacy_policy"));
        childrenRule = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_kids_policy"));

    }

    //初始化权限列表
    public void initPermissionList() {
        // Fetches the container and end text view for the landscape layout, whose container's
        // layout params must be FrameLayout params for the cast below.
        gasdk_base_id_private_permission_ll = findCastViewById("gasdk_base_id_private_permission_ll");
        gasdk_base_id_tv_privacy_content_end = findCastViewById("gasdk_base_id_tv_privacy_content_end");


        // For each configured key in order, scans keys and adds a row for every matching index;
        // e.g. ["203","201"] gives the "203" row then the "201" row, unknown keys add nothing and
        // a repeated key adds a repeated row.
        for (int j = 0; j < permissions.length; j++) {
            String key = permissions[j];
            for (int i = 0; i < keys.length; i++) {
                if (key.equals(keys[i])) {
                    initItem(i);
                }
            }
        }
        // With fewer than six rows the container is centred in its FrameLayout; six or more keep
        // the gravity from the layout file.
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) gasdk_base_id_private_permission_ll.getLayoutParams();
        if (gasdk_base_id_private_permission_ll.getChildCount() < 6) {
            mLayoutParams.gravity = Gravity.CENTER;
        }
    }
    //初始化权限列表
    public void initPPermissionList() {
        // Same as initPermissionList but for the portrait layout, inflating rows with the portrait
        // item layout.
        gasdk_base_id_private_permission_ll = findCastViewById("gasdk_base_id_private_permission_ll");
        gasdk_base_id_tv_privacy_content_end = findCastViewById("gasdk_base_id_tv_privacy_content_end");


        for (int j = 0; j < permissions.length; j++) {
            String key = permissions[j];
            for (int i = 0; i < keys.length; i++) {
                if (key.equals(keys[i])) {
                    initPItem(i);
                }
            }
        }
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) gasdk_base_id_private_permission_ll.getLayoutParams();
        if (gasdk_base_id_private_permission_ll.getChildCount() < 6) {
            mLayoutParams.gravity = Gravity.CENTER;
        }
    }
    /**
     * Both switches must equal "1" for three links (service, privacy, children); only the user
     * switch "1" gives two links; anything else, including a missing value, gives the single
     * privacy link with channel texts.
     */
    public void initPrivate() {
        String config_user_privacy_switch = IZTLibBase.getUserInfo().get(ZTConsts.Config.CONFIG_USER_PRIVACY_SWITCH);
        String config_children_privacy_switch = IZTLibBase.getUserInfo().get(ZTConsts.Config.CONFIG_CHILDREN_PRIVACY_SWITCH);
        if (!TextUtils.isEmpty(config_user_privacy_switch) && "1".equals(config_user_privacy_switch)) {
            if (!TextUtils.isEmpty(config_children_privacy_switch) && "1".equals(config_children_privacy_switch)) {
                initPrivateTop3();
                initPrivateBottom3();
            } else {
                initPrivateTop2();
                initPrivateBottom2();
            }
        } else {
            initPrivateTop1();
            initPrivateBottom1();
        }
    }


    /**
     * Fills the top content view with the channel sentence, making only the privacy label
     * clickable.
     */
    public void initPrivateTop1() {
        String totalAgreePrivacy = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_privacy_channel_content"));
        // Takes the first occurrence of the label; for "Please read Privacy Policy" and label
        // "Privacy Policy" the span covers 12 to 26, and the resource sentence must contain the
        // label because indexOf returns -1 otherwise and setSpan rejects a negative start.
        int highLightStartIndex = totalAgreePrivacy.indexOf(privacyRule);
        SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the privacy page with the platform appended as the channel_id query
                // parameter.
                IZTLibBase.getInstance().openBaseWeb(privacy_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                // Keeps the default link styling, then drops the underline and applies the policy
                // color.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex, highLightStartIndex + privacyRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan onClick; the transparent
        // highlight avoids a colored flash on tap.
        gasdk_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        gasdk_base_id_tv_privacy_content.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        gasdk_base_id_tv_privacy_content.setText(colorText);
    }


    /**
     * Two-link version of the top text: the service and privacy labels each get their own
     * clickable span opening their own page.
     */
    public void initPrivateTop2() {
        String totalAgreePrivacy = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_privacy_content"));

        int[] highLightStartIndex = new int[2];
        // Each label is located independently, so both must appear in the sentence; if one label
        // also occurs inside the other, indexOf may point at the wrong place.
        highLightStartIndex[0] = totalAgreePrivacy.indexOf(serviceRule);
        highLightStartIndex[1] = totalAgreePrivacy.indexOf(privacyRule);
        SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(service_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[0], highLightStartIndex[0] + serviceRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(privacy_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[1], highLightStartIndex[1] + privacyRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        gasdk_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        gasdk_base_id_tv_privacy_content.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        gasdk_base_id_tv_privacy_content.setText(colorText);
    }


    /**
     * Three-link version of the top text, adding a children's policy span that opens the
     * children's URL.
     */
    public void initPrivateTop3() {
        String totalAgreePrivacy = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_privacy_content_children"));

        int[] highLightStartIndex = new int[3];
        highLightStartIndex[0] = totalAgreePrivacy.indexOf(serviceRule);
        highLightStartIndex[1] = totalAgreePrivacy.indexOf(privacyRule);
        // The children label must also occur in this sentence, under the same first-occurrence
        // rule as the others.
        highLightStartIndex[2] = totalAgreePrivacy.indexOf(childrenRule);

        SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(service_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[0], highLightStartIndex[0] + serviceRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(privacy_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[1], highLightStartIndex[1] + privacyRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(privacy_kids_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[2], highLightStartIndex[2] + childrenRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        gasdk_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        gasdk_base_id_tv_privacy_content.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        gasdk_base_id_tv_privacy_content.setText(colorText);
    }

    /**
     * Builds the checkbox label instead of the top content, with one privacy link, mirroring
     * initPrivateTop1.
     */
    public void initPrivateBottom1() {
        String totalAgreePrivacy = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_private_bottom_channel_read"));
        int highLightStartIndex = totalAgreePrivacy.indexOf(privacyRule);
        SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);

        colorText.setSpan(new ClickableSpan() {
                              @Override
                              public void onClick(View widget) {
                                  IZTLibBase.getInstance().openBaseWeb(privacy_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
                              }

                              @Override
                              public void updateDrawState(final TextPaint ds) {
                                  super.updateDrawState(ds);
                                  ds.setUnderlineText(false);
                                  ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
                              }

                          }

                , highLightStartIndex, highLightStartIndex + privacyRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gasdk_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());
        gasdk_base_id_privacy_check_text.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        gasdk_base_id_privacy_check_text.setText(colorText);
    }

    /**
     * Two-link checkbox label mirroring initPrivateTop2, using the bottom sentence resource.
     */
    public void initPrivateBottom2() {
        String totalAgreePrivacy = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_private_bottom_read"));

        int[] highLightStartIndex = new int[2];
        highLightStartIndex[0] = totalAgreePrivacy.indexOf(serviceRule);
        highLightStartIndex[1] = totalAgreePrivacy.indexOf(privacyRule);


        SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(service_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[0], highLightStartIndex[0] + serviceRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(privacy_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[1], highLightStartIndex[1] + privacyRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gasdk_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());
        gasdk_base_id_privacy_check_text.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        gasdk_base_id_privacy_check_text.setText(colorText);
    }


    /**
     * Three-link checkbox label mirroring initPrivateTop3, using the bottom children sentence
     * resource.
     */
    public void initPrivateBottom3() {
        String totalAgreePrivacy = context.getString(ResourceUtil.getStringId(context, "gasdk_base_string_private_bottom_read_children"));
        int[] highLightStartIndex = new int[3];
        highLightStartIndex[0] = totalAgreePrivacy.indexOf(serviceRule);
        highLightStartIndex[1] = totalAgreePrivacy.indexOf(privacyRule);
        highLightStartIndex[2] = totalAgreePrivacy.indexOf(childrenRule);

        SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(service_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[0], highLightStartIndex[0] + serviceRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(privacy_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[1], highLightStartIndex[1] + privacyRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        colorText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IZTLibBase.getInstance().openBaseWeb(privacy_kids_rule_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform());
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gasdk_base_color_privacy_policy")));
            }

        }, highLightStartIndex[2], highLightStartIndex[2] + childrenRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gasdk_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());
        gasdk_base_id_privacy_check_text.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        gasdk_base_id_privacy_check_text.setText(colorText);
    }

    /**
     * Inflates one landscape row for the permission at index position in the parallel arrays and
     * appends it to the container, so the container must be fetched before this is called.
     */
    public void initItem(int position) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "gasdk_base_layout_permission_list_item"), null);
        ImageView gasdk_base_id_permission_item_iv = view.findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_item_iv"));
        TextView gasdk_base_id_permission_item_tv_title = view.findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_item_tv_title"));
        TextView gasdk_base_id_permission_item_tv_content = view.findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_item_tv_content"));


        // The images entry is a drawable resource name, resolved to an id through ResourceUtil.
        gasdk_base_id_permission_item_iv.setImageResource(ResourceUtil.getDrawableId(context, images[position]));
        gasdk_base_id_permission_item_tv_title.setText(titles[position]);
        gasdk_base_id_permission_item_tv_content.setText(contents[position]);
        gasdk_base_id_private_permission_ll.addView(view);
    }

    /**
     * Portrait counterpart of initItem, differing only in the inflated item layout.
     */
    public void initPItem(int position) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "gasdk_base_layout_permission_list_item_p"), null);
        ImageView gasdk_base_id_permission_item_iv = view.findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_item_iv"));
        TextView gasdk_base_id_permission_item_tv_title = view.findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_item_tv_title"));
        TextView gasdk_base_id_permission_item_tv_content = view.findViewById(ResourceUtil.getId(context, "gasdk_base_id_permission_item_tv_content"));


        gasdk_base_id_permission_item_iv.setImageResource(ResourceUtil.getDrawableId(context, images[position]));
        gasdk_base_id_permission_item_tv_title.setText(titles[position]);
        gasdk_base_id_permission_item_tv_content.setText(contents[position]);
        gasdk_base_id_private_permission_ll.addView(view);
    }

    /**
     * Clears the shared showing flag raised in initView, whichever path closes the dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
    }


    /**
     * Stores one callback; a later call replaces the earlier one.
     */
    public void registerLoginCallback(GAPrivacyResultCallBack mGAPrivacyResultCallBack) {
        this.gaPrivacyResultCallBack = mGAPrivacyResultCallBack;
    }

    /**
     * agree() is called after the dialog closes and consent is stored; disagree() after the dialog
     * closes.
     */
    public interface GAPrivacyResultCallBack {
        void agree();

        void disagree();
    }
}
