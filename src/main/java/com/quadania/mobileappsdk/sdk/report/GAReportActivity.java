/*
 * Runs a report form as an Android activity. onCreate binds views and wires the send-code, submit
 * and close buttons, then initData fills fields from the ReportBean extra and decides which
 * sections show. Images reach mList through showFileChooser, which first asks for camera and
 * storage permissions, then openCamera or openGallery; onActivityResult stores the picture in the
 * cache folder, compressing large ones, and rebuilds the strip. report() checks the visible fields
 * and, when notify_type is "0", first switches to the phone verification section, then posts the
 * text fields, the screenshot and each image in one multipart request. sendSMS requests a code and
 * starts a countdown on the send button, and onDestroy cancels the timer and the loading dialog
 * and clears the stored screenshot.
 */
package com.quadania.mobileappsdk.sdk.report;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.UriUtils;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostFormBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.sdk.view.CleanEditText;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ImageUtils;
import com.quadania.mobileappsdk.webview.DialogBottomMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Report form started with a ReportBean under "ReportData". It collects a target, a category and
 * content, up to maxSelectPicNum images, an optional screenshot and optional SMS verification,
 * and posts them as one multipart form.
 */
@Keep
public class GAReportActivity extends Activity {
    public static final String TAG = "GAReportActivity";
    private static final int REQ_CAMERA = 10001;
    private static final int REQ_CHOOSE = 10002;
    /**
     * 1048576 bytes (1 MiB): a camera shot or gallery copy larger than this is passed to
     * ImageUtils.compressBitmap before it joins mList.
     */
    private static final long IMAGE_MAX = 1048576;
    /**
     * Static, so every instance of this activity in the process shares the 5-second submit
     * throttle kept by isFastDoubleClick.
     */
    private static long lastClickTime;
    /**
     * Upper bound on picked images, 3 until initData replaces it with feedImgaeMax; at 0 the image
     * section is hidden.
     */
    private int maxSelectPicNum = 3;
    private LinearLayout gasdk_base_id_report_lin_content;
    private LinearLayout gasdk_base_id_report_lin_content_type;
    private LinearLayout gasdk_base_id_report_lin_img;
    private LinearLayout gasdk_base_id_report_lin_name;
    private LinearLayout gasdk_base_id_report_lin_type;
    private CleanEditText gasdk_base_id_report_et_content;
    private CleanEditText gasdk_base_id_report_et_mobile;
    private Spinner gasdk_base_id_report_sp_content;
    private Spinner gasdk_base_id_report_sp_type;
    private EditText gasdk_base_id_report_et_sms;
    private Button gasdk_base_id_report_btn_submit;
    private ImageView gasdk_base_id_report_img_close;
    private CleanEditText gasdk_base_id_report_tv_name;
    private TextView gasdk_base_id_report_tv_send_smscode;
    private LinearLayout gasdk_base_id_report_lin_verify;

    /**
     * Set only when user info carries a Base64 feedScreenshot; it is the decoded JPEG, posted as
     * screenshot[] if the file exists at submit time.
     */
    private File screenFile = null;
    private String zone_id = "";
    private String zone_name = "";
    private String role_id = "";
    private String role_name = "";
    /**
     * When "1", the target-name row is hidden, so its empty check in report is skipped and
     * target_role_name is not posted.
     */
    private String feedaccount = "0";
    /**
     * Comma-separated sub-types; when non-empty, the type row is shown with one spinner entry per
     * item, and the selected one is posted as sub_name.
     */
    private String feedtype = "";
    /**
     * Comma-separated content choices; when non-empty, a spinner replaces the free-text content
     * row.
     */
    private String feedcontent = "";
    private String feedScreenshot = "";
    /**
     * Text form of the image limit, parsed by Integer.valueOf in initData; non-numeric text throws
     * there, and onCreate's catch leaves the rest of initData undone.
     */
    private String feedImgaeMax = "";
    private SpinnerBaseAdapter adapterType;
    private SpinnerBaseAdapter adapterContent;
    private LinearLayout gasdk_base_id_report_gv_img;
    /**
     * Destination path chosen by openCamera or openGallery before the picker starts and read back
     * in onActivityResult; each launch overwrites it, so only the latest request's path is kept.
     */
    private volatile String mImageFilePath;

    private static final int REQUEST_PERMISSION = 1000;
    private static final int REQUEST_CAMERA_SELECT = 1001;
    private static final int REQUEST_GALLERY_SELECT = 1002;

    /**
     * Chosen image files in display and upload order; onActivityResult appends, delete icons
     * remove by index, and initImageList and report read it.
     */
    private volatile List<File> mList;
    /**
     * Countdown bound to the send-code text, replaced on each successful code request and
     * cancelled in onDestroy.
     */
    public GupCountTimer mGupCountTimer;

    /**
     * Looks a view up by resource name through ResourceUtil and casts it to the type the
     * assignment expects; the cast is unchecked, so a wrong target type fails with
     * ClassCastException at the caller.
     */
    public <T> T findCastViewById(String id) {
        return (T) findViewById(ResourceUtil.getId(this, id));
    }

    /**
     * Created lazily by showDialog, reused for later requests, and cancelled and cleared in
     * onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Only "0" forces the verification step in report, but any value other than "1" posts phone,
     * sms_code and notify_type "0".
     */
    private String notify_type = "0";//0 短信验证，默认为0
    /**
     * Copied from the bean and posted unchanged with target_role_id.
     */
    private String target_openid = "";
    private String target_role_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the window no longer finishes the activity.
        setFinishOnTouchOutside(false);
        // Notch and full-screen setup is optional; any failure is ignored so the form still opens.
        try {
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
        } catch (Throwable t) {

        }
        // The layout is resolved by name at runtime through ResourceUtil rather than through R
        // constants.
        setContentView(ResourceUtil.getLayoutId(this, "gasdk_base_layout_report"));

        // Orientation follows the library's landscape flag; without an instance it falls back to
        // SCREEN_ORIENTATION_BEHIND, except on API 26, where it is left unchanged.
        if (IZTLibBase.getInstance() != null) {
            if (IZTLibBase.getInstance().isLandscape()) {
                ActivityUtils.setRequestedOrientation(this, true);
            } else {
                ActivityUtils.setRequestedOrientation(this, false);
            }
        } else {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            }
        }


        // All views are bound before initData runs, since initData toggles their visibility and
        // sets adapters.
        gasdk_base_id_report_sp_content = findCastViewById("gasdk_base_id_report_sp_content");
        gasdk_base_id_report_sp_type = findCastViewById("gasdk_base_id_report_sp_type");
        gasdk_base_id_report_lin_name = findCastViewById("gasdk_base_id_report_lin_name");
        gasdk_base_id_report_lin_type = findCastViewById("gasdk_base_id_report_lin_type");
        gasdk_base_id_report_lin_content = findCastViewById("gasdk_base_id_report_lin_content");
        gasdk_base_id_report_lin_content_type = findCastViewById("gasdk_base_id_report_lin_content_type");
        gasdk_base_id_report_lin_img = findCastViewById("gasdk_base_id_report_lin_img");
        gasdk_base_id_report_lin_img = findCastViewById("gasdk_base_id_report_lin_img");
        gasdk_base_id_report_lin_verify = findCastViewById("gasdk_base_id_report_lin_verify");
        gasdk_base_id_report_gv_img = findCastViewById("gasdk_base_id_report_gv_img");
        gasdk_base_id_report_tv_name = findCastViewById("gasdk_base_id_report_tv_name");
        gasdk_base_id_report_et_sms = findCastViewById("gasdk_base_id_report_et_sms");
        gasdk_base_id_report_et_mobile = findCastViewById("gasdk_base_id_report_et_mobile");
        gasdk_base_id_report_et_content = findCastViewById("gasdk_base_id_report_et_content");
        gasdk_base_id_report_tv_send_smscode = findCastViewById("gasdk_base_id_report_tv_send_smscode");
        // The send-code text acts as a button that requests an SMS code for the number typed in
        // the mobile field.
        gasdk_base_id_report_tv_send_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });
        gasdk_base_id_report_btn_submit = findCastViewById("gasdk_base_id_report_btn_submit");
        // Submit runs the whole check-and-post sequence in report(), including the switch to the
        // verification section.
        gasdk_base_id_report_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
        gasdk_base_id_report_img_close = findCastViewById("gasdk_base_id_report_img_close");
        gasdk_base_id_report_img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mList must exist before initImageList, which iterates it; with an empty list the first
        // build shows only the add tile.
        mList = new ArrayList<>();
        initImageList();

        // Any failure while reading the bean or parsing the limit is only printed, leaving the
        // form with its default fields.
        try {
            initData();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        initBottomSmallBg();
    }

    /**
     * Rebuilds the whole image strip. It adds one tile per selected file, each with a delete icon,
     * plus one "add" tile while fewer than maxSelectPicNum files are chosen. With a limit of 3,
     * two files give three tiles, the last being "add"; three files give no "add" tile.
     */
    public void initImageList() {
        //添加已选择图片
        if (gasdk_base_id_report_gv_img.getChildCount() > 0) {
            // Tiles are rebuilt from scratch on every change, so old ones are removed first.
            gasdk_base_id_report_gv_img.removeAllViews();
        }
        for (int i = 0; i < mList.size(); i++) {
            View convertView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "gasdk_base_layout_report_imge_item"), null);
            ImageView gasdk_base_id_report_iv_item = convertView.findViewById(ResourceUtil.getId(this, "gasdk_base_id_report_iv_item"));
            ImageView gasdk_base_id_report_iv_item_del = convertView.findViewById(ResourceUtil.getId(this, "gasdk_base_id_report_iv_item_del"));
            // Each rebuild decodes every chosen file again through ImageUtils.getBitmap.
            gasdk_base_id_report_iv_item.setImageBitmap(ImageUtils.getBitmap(mList.get(i)));
            gasdk_base_id_report_iv_item_del.setVisibility(View.VISIBLE);
            // The tag stores the list index; with three files, deleting the second removes index
            // 1, and the rebuild renumbers the old third file to index 1.
            gasdk_base_id_report_iv_item_del.setTag(i);
            gasdk_base_id_report_iv_item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // intValue() turns the index into a primitive int, so List.remove(int)
                        // removes by position rather than remove(Object) searching for an Integer.
                        mList.remove(Integer.valueOf(v.getTag().toString()).intValue());
                        initImageList();
                    } catch (Throwable t) {

                    }
                }
            });
            gasdk_base_id_report_gv_img.addView(convertView);
        }
        // The add tile appears while the count is below the limit; with a limit of 0 the section
        // is hidden anyway.
        if (mList.size() < maxSelectPicNum) {
            View convertView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "gasdk_base_layout_report_imge_item"), null);
            ImageView gasdk_base_id_report_iv_item = convertView.findViewById(ResourceUtil.getId(this, "gasdk_base_id_report_iv_item"));
            ImageView gasdk_base_id_report_iv_item_del = convertView.findViewById(ResourceUtil.getId(this, "gasdk_base_id_report_iv_item_del"));
            gasdk_base_id_report_iv_item_del.setVisibility(View.GONE);
            gasdk_base_id_report_iv_item.setImageResource(ResourceUtil.getDrawableId(this, "gasdk_base_image_default"));
            gasdk_base_id_report_iv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the add tile starts the permission check and then the
                    // camera-or-gallery menu.
                    showFileChooser();
                }
            });
            gasdk_base_id_report_gv_img.addView(convertView);
        }
    }


    /**
     * Sets the optional small background drawable when both the view and the drawable resolve; a
     * drawable id of 0 is skipped and any error is ignored.
     */
    public void initBottomSmallBg() {
        try {
            View id_main_lay_small_bg = findViewById(ResourceUtil.getId(this, "gasdk_base_id_main_lay_small_bg"));
            if (id_main_lay_small_bg != null) {
                int drawableId = ResourceUtil.getDrawableId(this, "gasdk_base_main_ui_bg2");
                if (drawableId != 0) {
                    id_main_lay_small_bg.setBackgroundResource(drawableId);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Hides every form row and shows only the verification row; the hidden views keep their text,
     * which report still reads and posts.
     */
    private void openVerify() {
        gasdk_base_id_report_lin_name.setVisibility(View.GONE);
        gasdk_base_id_report_lin_type.setVisibility(View.GONE);
        gasdk_base_id_report_lin_content.setVisibility(View.GONE);
        gasdk_base_id_report_lin_content_type.setVisibility(View.GONE);
        gasdk_base_id_report_lin_img.setVisibility(View.GONE);
        gasdk_base_id_report_lin_img.setVisibility(View.GONE);
        gasdk_base_id_report_lin_verify.setVisibility(View.VISIBLE);
        try {
            // Prefills the phone with the decrypted stored value when it is not empty; any failure
            // in reading or decrypting leaves the field blank.
            if (!TextUtils.isEmpty(AESUtils.decrypt(ZTSharedPrefs.getString(this, "giant_user_mobile")))) {
                gasdk_base_id_report_et_mobile.setText(AESUtils.decrypt(ZTSharedPrefs.getString(this, "giant_user_mobile")));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true when the last accepted click was less than 5000 ms ago; lastClickTime only
     * moves on accepted clicks. With an accepted click at t=0, a click at 3000 is rejected and one
     * at 5000 is accepted. The first call always passes because lastClickTime starts at 0.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The time is recorded before report's own checks, so a submit that only opens the
        // verification section also starts the 5-second window.
        if (0 < timeD && timeD < 5000) {
            GiantSDKLog.getInstance().d("主人，慢点儿敲......");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Reads the ReportBean extra; when it is null every field keeps its default, so notify_type
     * stays "0" and the limit stays 3.
     */
    protected void initData() {
        ReportBean mReportBean = getIntent().getParcelableExtra("ReportData");
        if (mReportBean != null) {
            zone_id = mReportBean.getZone_id();
            zone_name = mReportBean.getZone_name();
            role_id = mReportBean.getRole_id();
            role_name = mReportBean.getRole_name();
            feedaccount = mReportBean.getFeedaccount();
            feedtype = mReportBean.getFeedtype();
            feedcontent = mReportBean.getFeedcontent();
            feedImgaeMax = mReportBean.getFeedImgaeMax();
            // An empty notify type falls back to "0", which means SMS verification.
            notify_type = TextUtils.isEmpty(mReportBean.getNotify_type()) ? "0" : mReportBean.getNotify_type();
            target_openid = mReportBean.getTarget_openid();
            target_role_id = mReportBean.getTarget_role_id();

            try {
                // Clears the temp image folder from earlier sessions; this must happen before the
                // screenshot is written there, or the new file would be deleted too.
                FileUtils.deleteDir(getExternalCacheDir().getPath() + File.separator + "giantcameratemp");
            } catch (Throwable t) {

            }
            try {
                // The screenshot comes in as a Base64 string in shared user info; onDestroy clears
                // it so the next report does not reuse it.
                feedScreenshot = IZTLibBase.getUserInfo().get("feedScreenshot");
                if (!TextUtils.isEmpty(feedScreenshot)) {
                    // The timestamp in the name keeps each screenshot file distinct inside the
                    // temp folder.
                    String mPath = getExternalCacheDir().getPath() + File.separator + "giantcameratemp" + File.separator + "screen" + System.currentTimeMillis() + ".jpg";
                    screenFile = new File(mPath);
                    File fileParent = screenFile.getParentFile();
                    // The parent folder was just deleted, so it has to be recreated before the
                    // file can be written.
                    if (!fileParent.exists()) {
                        fileParent.mkdirs();
                    }
                    decoderBase64File(feedScreenshot, mPath);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (!TextUtils.isEmpty(feedImgaeMax)) {
                // The strip was already built with the default limit in onCreate; with no files
                // chosen, any positive limit still shows the single add tile, so no rebuild is
                // needed here.
                maxSelectPicNum = Integer.valueOf(feedImgaeMax);
                if (maxSelectPicNum == 0) {
                    gasdk_base_id_report_lin_img.setVisibility(View.GONE);
                } else {
                    gasdk_base_id_report_lin_img.setVisibility(View.VISIBLE);
                }
            } else {
                gasdk_base_id_report_lin_img.setVisibility(View.VISIBLE);
            }
            // Hiding the name row also skips its empty check in report and leaves target_role_name
            // out of the post.
            if (!TextUtils.isEmpty(feedaccount) && "1".equals(feedaccount)) {
                gasdk_base_id_report_lin_name.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(feedtype)) {

                gasdk_base_id_report_lin_type.setVisibility(View.VISIBLE);

                // String.split drops trailing empty items, so "a,b," gives two spinner entries,
                // while "a,,b" gives three, including an empty one.
                String[] types = feedtype.split(",");
                adapterType = new SpinnerBaseAdapter(this, types);
                gasdk_base_id_report_sp_type.setAdapter(adapterType);
            }
            // With a spinner shown, the free-text row is GONE, so report skips the empty-content
            // check and posts the selected item instead.
            if (!TextUtils.isEmpty(feedcontent)) {
                gasdk_base_id_report_lin_content_type.setVisibility(View.VISIBLE);
                gasdk_base_id_report_lin_content.setVisibility(View.GONE);

                String[] types = feedcontent.split(",");
                adapterContent = new SpinnerBaseAdapter(this, types);
                gasdk_base_id_report_sp_content.setAdapter(adapterContent);
            } else {
                gasdk_base_id_report_lin_content_type.setVisibility(View.GONE);
                gasdk_base_id_report_lin_content.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 将字符串转换为文件
     *
     * @param savePath        保存路径
     * @param base64Code      base64 数据
     */
    public static void decoderBase64File(String base64Code, String savePath) {
        try {
            FileOutputStream out = new FileOutputStream(savePath);
            byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
            out.write(buffer);
            out.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when CAMERA is granted.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when both read and write external storage are granted.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runtime requests exist from API 23 on; the answer arrives in onRequestPermissionsResult
     * under REQUEST_PERMISSION.
     */
    private void requestCameraAndStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_PERMISSION);
        }
    }

    /**
     * On API 23 and up, missing permissions trigger a request and return, and
     * onRequestPermissionsResult reopens this method after a grant. Otherwise a bottom menu offers
     * the camera on the left and the gallery on the right.
     */
    private void showFileChooser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!hasCameraPermission() || !hasStoragePermission())) {
            requestCameraAndStoragePermission();
            return;
        }

        DialogBottomMenu dialogBottomMenu = new DialogBottomMenu(this, new DialogBottomMenu.BottomDialogCallBack() {
            @Override
            public void onClickLeft() {
                openCamera();
            }

            @Override
            public void onClickRight() {
                openGallery();
            }

            @Override
            public void dismiss() {

            }
        });
        dialogBottomMenu.show();
    }

    private void openCamera() {
        // The path is fixed before launching so onActivityResult can find the photo the camera
        // writes; the timestamp avoids reusing an earlier name.
        mImageFilePath = getExternalCacheDir().getPath() + File.separator + "giantcameratemp" + File.separator + "camera" + System.currentTimeMillis() + ".jpg";

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full-size image to that URI instead of
        // returning a thumbnail; the flag lets it access the content URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA_SELECT);
    }

    private void openGallery() {
        // For the gallery this path is only the copy destination, filled in onActivityResult.
        mImageFilePath = getExternalCacheDir().getPath() + File.separator + "giantcameratemp" + File.separator + "gallery" + System.currentTimeMillis() + ".jpg";

        Intent intent = new Intent(Intent.ACTION_PICK);
        // ACTION_PICK on the external images collection returns a content URI for the picked image
        // in the result intent.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_GALLERY_SELECT);
    }

    /**
     * Ensures the parent folder exists, then returns a file URI below API 24 or a FileProvider
     * content URI from 24 on.
     */
    private Uri getImageUri() {
        File file = new File(mImageFilePath);
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // 通过FileProvider创建一个content类型的Uri
            uri = FileProvider.getUriForFile(this, this.getPackageName() + ".giantfileProvider", file);
            Log.i("---", uri.toString());
        }
        return uri;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker adds nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA_SELECT:
                // The camera app has written the photo to mImageFilePath through EXTRA_OUTPUT.
                File imgFile = new File(mImageFilePath);
                if (imgFile.length() > IMAGE_MAX) {
                    ImageUtils.compressBitmap(imgFile.getAbsolutePath());
                }
                mList.add(imgFile);
                initImageList();
                break;
            case REQUEST_GALLERY_SELECT:
                // Without a result intent there is no URI, so nothing is added.
                if (null != data) {
                    Uri uri = data.getData();
                    File file = new File(mImageFilePath);
                    File fileParent = file.getParentFile();
                    if (!fileParent.exists()) {
                        fileParent.mkdirs();
                    }
                    // Copies the picked image into the cache folder, so the upload uses the app's
                    // own file and the original stays untouched.
                    FileUtils.copyFile(getFileByContentUri(uri), file, new FileUtils.OnReplaceListener() {

                        @Override
                        public boolean onReplace() {
                            return false;
                        }
                    });
                    // Only the cached copy is compressed, never the source image.
                    if (file.length() > IMAGE_MAX) {
                        ImageUtils.compressBitmap(file.getAbsolutePath());
                    }
                    mList.add(file);
                    initImageList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // The chooser opens only when all three permissions are granted, as showFileChooser()
            // checks them; otherwise asking again would loop on a refused one.
            if (hasCameraPermission() && hasStoragePermission()) {
                showFileChooser();
            } else {
                Toast.makeText(this, getString(ResourceUtil.getStringId(this, "gasdk_base_string_toast_report_no_permission")), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Produces the same tiles as initImageList for an AdapterView. getCount shows files plus one
     * add tile, capped at the limit: with a limit of 3, 0 files give 1, 2 give 3, and 3 give 3. A
     * null list gives 1.
     */
    public class GridViewAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;

        public GridViewAdapter(Context mContext) {
            this.mContext = mContext;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            int count = (mList == null ? 1 : mList.size() + 1);
            return count > maxSelectPicNum ? mList.size() : count;
        }

        @Override
        public Object getItem(int position) {
            // Valid only for positions below mList.size(); the add-tile position has no item.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses an inflated tile through the ViewHolder stored in its tag, so the child
            // lookups run once per view.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(ResourceUtil.getLayoutId(mContext, "gasdk_base_layout_report_imge_item"), parent, false);
                holder.gasdk_base_id_report_iv_item = convertView.findViewById(ResourceUtil.getId(mContext, "gasdk_base_id_report_iv_item"));
                holder.gasdk_base_id_report_iv_item_del = convertView.findViewById(ResourceUtil.getId(mContext, "gasdk_base_id_report_iv_item_del"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Positions inside the list show a file with a delete icon, and the last position
            // shows the default add image.
            if (position < mList.size()) {
                holder.gasdk_base_id_report_iv_item.setImageBitmap(ImageUtils.getBitmap(mList.get(position)));
                holder.gasdk_base_id_report_iv_item_del.setVisibility(View.VISIBLE);
                holder.gasdk_base_id_report_iv_item_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is an int, so this removes by index; the strip is then rebuilt
                        // through initImageList.
                        mList.remove(position);
                        initImageList();
                    }
                });
            } else {
                holder.gasdk_base_id_report_iv_item_del.setVisibility(View.GONE);
                holder.gasdk_base_id_report_iv_item.setImageResource(ResourceUtil.getDrawableId(mContext, "gasdk_base_image_default"));
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView gasdk_base_id_report_iv_item;
            private ImageView gasdk_base_id_report_iv_item_del;
        }
    }

    /**
     * Throttled by isFastDoubleClick, then checks in order: the target name if shown, the
     * free-text content if shown, then verification; the first failure shows a toast and stops.
     */
    public void report() {
        if (GAReportActivity.isFastDoubleClick()) {

        } else {
            if (gasdk_base_id_report_lin_name.getVisibility() == View.VISIBLE && TextUtils.isEmpty(gasdk_base_id_report_tv_name.getText())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "gasdk_base_string_feed_account_empty")));
                return;
            } else if (gasdk_base_id_report_lin_content.getVisibility() == View.VISIBLE && TextUtils.isEmpty(gasdk_base_id_report_et_content.getText())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "gasdk_base_string_feed_content_empty")));
                return;
            } else {
                // With notify type "0", the first valid submit only switches to the verification
                // section, and a later submit requires both phone and SMS code.
                if ("0".equals(notify_type)) {
                    if (gasdk_base_id_report_lin_verify.getVisibility() != View.VISIBLE) {
                        openVerify();
                        return;
                    } else {
                        if (TextUtils.isEmpty(gasdk_base_id_report_et_mobile.getText().toString())) {
                            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "gasdk_base_string_hint_input_phone_info")));
                            return;
                        } else if (TextUtils.isEmpty(gasdk_base_id_report_et_sms.getText().toString())) {
                            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "gasdk_base_string_hint_input_sms")));
                            return;
                        }
                    }
                }

                // The loading dialog opens before the request and is dismissed in every callback.
                showDialog();

                ZTPostFormBuilder mZTPostFormBuilder = ZTHttpService.postForm();
                // A null game id is sent as an empty string, and feedback_type is always "2".
                mZTPostFormBuilder.url("https://api.feedback-host.example/sdk-plugins/api/feedback")
                        .addParams("game_id", IZTLibBase.getUserInfo().get("game_id") == null ? "" : IZTLibBase.getUserInfo().get("game_id"))
                        .addParams("channel_id", IZTLibBase.getInstance().getPlatform() + "")
                        .addParams("feedback_type", "2")
                        .addParams("openid", TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid")) ? "" : IZTLibBase.getUserInfo().get("accid"))
                        .addParams("account", TextUtils.isEmpty(IZTLibBase.getUserInfo().get("account")) ? "" : IZTLibBase.getUserInfo().get("account"))
                        .addParams("zone_id", zone_id)
                        .addParams("zone_name", zone_name)
                        .addParams("role_name", role_name)
                        .addParams("role_id", role_id)
                        .addParams("target_openid", target_openid)
                        .addParams("target_role_id", target_role_id)
                        .addParams("from", "sdk");
                // Empty free text means the content row was hidden for a spinner, so the selected
                // spinner item is posted as content.
                if (TextUtils.isEmpty(gasdk_base_id_report_et_content.getText())) {
                    mZTPostFormBuilder.addParams("content", gasdk_base_id_report_sp_content.getSelectedItem().toString());
                } else {
                    mZTPostFormBuilder.addParams("content", gasdk_base_id_report_et_content.getText().toString());
                }

                // The type spinner is read only when a type list was given; a missing selection is
                // caught, and the request goes out without sub_name.
                if (!TextUtils.isEmpty(feedtype)) {
                    try {
                        mZTPostFormBuilder.addParams("sub_name", gasdk_base_id_report_sp_type.getSelectedItem().toString());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // Sent only when the name row can be visible, that is, feedaccount is not "1".
                if (!"1".equals(feedaccount)) {
                    mZTPostFormBuilder.addParams("target_role_name", gasdk_base_id_report_tv_name.getText().toString());
                }
                // Notify type "1" needs no phone; every other value posts phone, sms_code and
                // notify_type "0".
                if ("1".equals(notify_type)) {
                    mZTPostFormBuilder.addParams("notify_type", "1");
                } else {
                    mZTPostFormBuilder.addParams("phone", gasdk_base_id_report_et_mobile.getText().toString());
                    mZTPostFormBuilder.addParams("sms_code", gasdk_base_id_report_et_sms.getText().toString());
                    mZTPostFormBuilder.addParams("notify_type", "0");
                }
                // Attached only if decoding produced a file.
                if (screenFile != null && screenFile.exists()) {
                    mZTPostFormBuilder.addFile("screenshot[]", screenFile);
                }
                if (mList != null) {
                    // Each chosen file is posted under upload[] in list order; files deleted since
                    // selection are skipped.
                    for (File mFile : mList) {
                        if (mFile.exists()) {
                            mZTPostFormBuilder.addFile("upload[]", mFile);
                        }
                    }
                }

                mZTPostFormBuilder.enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                        super.onSuccess(ztHttpBaseBean);
                        String content = ztHttpBaseBean.rawResponse;
                        int statusCode = ztHttpBaseBean.errorCode;
                        try {
                            // Dismissed first, so the dialog closes even when the response body is
                            // not valid JSON.
                            dismissDialog();
                            JSONObject jsonObject = new JSONObject(content);
                            // A missing code stays -1 and is treated as failure; for example, a
                            // body without code or error shows "-1".
                            int code = -1;
                            if (jsonObject.has("code")) {
                                code = jsonObject.getInt("code");
                            }
                            // Code 0 closes the form and then shows the server's error text if
                            // present, or a fixed success text; showError uses the library's
                            // current activity, so the toast does not depend on this one.
                            if (code == 0) {

                                finish();
                                showError(jsonObject.has("error") ? jsonObject.getString("error") : "举报成功");
                            } else {
                                // The failure message is the server's error text, or the numeric
                                // code as text when no error is given, passed with the HTTP status
                                // to ZTException.ServerFail.
                                showError(ZTException.ServerFail(jsonObject.has("error") ? jsonObject.getString("error") : "" + code, statusCode));
                            }
                        } catch (Throwable t) {
                            showError(ZTException.ServerFail("", statusCode));
                        }
                    }

                    @Override
                    public void onServerFailure(int code, String error) {
                        super.onServerFailure(code, error);
                        // Non-success HTTP replies close the dialog and show a message built from
                        // the status code only.
                        dismissDialog();
                        showError(ZTException.ServerFail("", code));
                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        dismissDialog();
                        // Network failures show the fixed connection message as a toast on this
                        // activity.
                        Toast.makeText(GAReportActivity.this, ZTException.ConnectException, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * endTime is in seconds and is multiplied by 1000 for the timer, so 60 becomes 60000 ms; 0 or
     * less uses the timer's default constructor. The texts are set before start() so the countdown
     * shows them from the first tick.
     */
    public void sendCaptchaSucc(long endTime, TextView mSendCaptcha, GupCountTimer.TimeOverNotify timeOverNotify) {
        mGupCountTimer = null;
        if (endTime > 0) {
            mGupCountTimer = new GupCountTimer(endTime * 1000, mSendCaptcha, timeOverNotify);
        } else {
            mGupCountTimer = new GupCountTimer(mSendCaptcha, timeOverNotify);
        }
        mGupCountTimer.setEndText(getString(ResourceUtil.getStringId(this, "gasdk_base_string_feed_sms")));
        mGupCountTimer.setStartText(getString(ResourceUtil.getStringId(this, "gasdk_base_string_sms_after_resend")));
        mGupCountTimer.start();
    }

    /**
     * Needs a non-empty phone number, then posts it with type "feedback" and the game id to
     * request an SMS code.
     */
    public void sendSMS() {
        if (TextUtils.isEmpty(gasdk_base_id_report_et_mobile.getText().toString())) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "gasdk_base_string_toast_input_phone_empty")));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", gasdk_base_id_report_et_mobile.getText().toString());
        map.put("type", "feedback");
        map.put("game_id", IZTLibBase.getUserInfo().get("game_id") == null ? "" : IZTLibBase.getUserInfo().get("game_id"));
        ZTPostBuilder mZTPostBuilder = ZTHttpService.post();
        mZTPostBuilder.url("https://api.feedback-host.example/sdk-plugins/api/sms-captchas");
        mZTPostBuilder.addParams(map);
        mZTPostBuilder.enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                super.onSuccess(ztHttpBaseBean);
                String content = ztHttpBaseBean.rawResponse;
                int statusCode = ztHttpBaseBean.errorCode;

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    // Code 0 greys the send text and starts a 60-second countdown; when it ends,
                    // the resend text and the normal color return.
                    if (code == 0) {
                        gasdk_base_id_report_tv_send_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(GAReportActivity.this, "gasdk_base_color_antiaddiction_realname_text_hint")));
                        sendCaptchaSucc(60, gasdk_base_id_report_tv_send_smscode, new GupCountTimer.TimeOverNotify() {
                            @Override
                            public void notify(long endTime) {
                                // The int overload of setText resolves the string resource id to
                                // its text.
                                gasdk_base_id_report_tv_send_smscode.setText(ResourceUtil.getStringId(GAReportActivity.this, "gasdk_base_string_sms_resend"));
                                gasdk_base_id_report_tv_send_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(GAReportActivity.this, "gasdk_base_color_privacy_policy")));
                            }
                        });

                    } else {
                        // Same message rule as report: the server's error text, or the numeric
                        // code as text.
                        showError(ZTException.ServerFail(jsonObject.has("error") ? jsonObject.getString("error") : "" + code, statusCode));
                    }
                } catch (Throwable t) {
                    showError(ZTException.ServerFail("", statusCode));
                }
            }

            @Override
            public void onServerFailure(int code, String error) {
                super.onServerFailure(code, error);
                showError(ZTException.ServerFail("", code));
            }

            @Override
            public void onNetFailure(Throwable e) {
                super.onNetFailure(e);
                Toast.makeText(GAReportActivity.this, ZTException.ConnectException, Toast.LENGTH_SHORT).show();
                // Only the network-failure path is also logged, with the exception message.
                GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GARealNameDialog:realName-onNetFailure：" + e.getMessage());
            }
        });
    }

    /**
     * Toasts on the library's current activity rather than this one, so messages still show after
     * report calls finish().
     */
    private void showError(String msg) {

        ZTGiantCommonUtils.ZTToast.showShort(IZTLibBase.getInstance().getActivity(), msg);
    }

    /**
     * Resolves a gallery URI to a filesystem path through the DATA column of the first row. A
     * provider without that path (Android 10 and later) has the image copied into the cache.
     */
    private File getFileByContentUri(Uri uri) {
        // Asks only for the DATA column, which holds a filesystem path when the provider exposes
        // one.
        String[] fileColumn = {MediaStore.Images.Media.DATA};
        Cursor query = this.getContentResolver().query(uri, fileColumn, null, null, null);
        String picturePath = null;
        try {
            // An empty cursor or an absent column throws inside the try, which leaves picturePath
            // null and leads to the UriUtils fallback.
            query.moveToFirst();
            int columnIndex = query.getColumnIndex(fileColumn[0]);
            picturePath = query.getString(columnIndex);
        } catch (Throwable t) {
        } finally {
            query.close();
        }
        // A null path falls back to UriUtils.uri2File, which resolves the URI to a File without
        // the DATA column.
        return picturePath != null ? new File(picturePath) : UriUtils.uri2File(uri);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared screenshot so it is not reused, stops the countdown so it no longer
        // updates this activity's view, and cancels the dialog so its window does not outlive the
        // activity; any error is only printed.
        super.onDestroy();
        try {
            IZTLibBase.getUserInfo().set("feedScreenshot", "");
            if (mGupCountTimer != null) {
                mGupCountTimer.cancelTime();
                mGupCountTimer = null;
            }
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Both short overloads pass a null tip, so the default loading title is used; this one leaves
     * the dialog cancelable.
     */
    protected void showDialog() {
        showDialog(null, true);
    }

    protected void showDialog(boolean isCancel) {
        showDialog(null, isCancel);
    }

    /**
     * The title is set only when the dialog is first created, so a tip passed later is ignored.
     * Passing false makes the dialog non-cancelable, and a later call with true does not undo it.
     */
    protected void showDialog(String tipString, boolean cancel) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            if (TextUtils.isEmpty(tipString)) {
                loadingDialog.setTitle(ResourceUtil.getStringForResName(this, "gasdk_base_webview_data_loading"));
            } else {
                loadingDialog.setTitle(tipString + "");
            }
        }
        if (!cancel) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        try {
            // Skips showing when the dialog is already visible or the activity is finishing;
            // showing a dialog for a finishing activity can throw, which the catch also absorbs.
            if (!loadingDialog.isShowing() && !this.isFinishing()) {
                loadingDialog.show();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Only hides the dialog; the instance stays for reuse until onDestroy cancels it.
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


}
