/*
 * Provides the default behaviour behind the SDK's extension calls. Sharing, screen-record sharing
 * and data hand-off go to optional plugin classes through reflection; when a plugin is missing,
 * the call is logged and nothing else happens. Most static handlers take a string property map,
 * then either delegate to ZTBaseUtils or reply to the game through IZTLibBase.sendMessage with
 * code 81. The policy and account pages open through openBaseWeb, with the platform appended as
 * channel_id. screenshotShare crops the current window into a PNG and returns its path, and
 * feedBack starts the report screen.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.mobileappsdk.sdk.report.GAReportActivity;
import com.quadania.mobileappsdk.sdk.report.ReportBean;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ReflectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;

@Keep
public abstract class IZTLibBaseExtend {

    /**
     * callBack also chooses the route: GAShareTypeUploadShare goes to the screen-record plugin
     * with shareType and params, and any other value goes to the MShareSDK singleton. In that case
     * shareType is first converted by GAShareType.getShareType and callBack is passed along. A
     * reflection failure, such as an absent plugin class, is only logged, so the caller gets no
     * failure signal.
     */
    public void share(Activity context,int shareType, GAShareParams shareParams, int callBack) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG," base share type = "+callBack);
        if(callBack == GAShareType.GAShareTypeUploadShare){
            try {
                ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord")
                        .method("shareRecordVideo", shareType,shareParams);
            }catch (Exception e){
                ZTGiantCommonUtils.ZTLog.d(" no record plugin");
            }
        }else {
            try {
                ReflectUtils.reflect("com.gasdk.gup.sharesdk.MShareSDK")
                        .method("getInstance")
                        .method("doShare", context, GAShareType.getShareType(shareType), shareParams, callBack);
            }catch (Exception e){
                ZTGiantCommonUtils.ZTLog.d(" no share plugin");
            }
        }
    }

    public void shareWithUI(Activity context, GAShareParams shareParams, int callBack){
        GiantSDKLog.getInstance().d(IZTLibBase.TAG," base shareWithUI type = "+callBack);
        try {
            ReflectUtils.reflect("com.gasdk.gup.sharesdk.ui.ShareUIDelegate")
                    .method("getInstance")
                    .method("shareWithUI",context, shareParams, callBack);
            // Buried point 8001 with id "20" records result 0 on success; the catch records -1
            // with the exception message.
            ZTBuriedPoint.clientBuriedPoint8001(1,"20",0,"shareWithUI|param:"+ shareParams.toString()+"|type:"+callBack);
        }catch (Exception e){
            ZTGiantCommonUtils.ZTLog.d(" no share plugin ui ");
            ZTBuriedPoint.clientBuriedPoint8001(1,"20",-1,String.format("shareWithUI exception|params:%s,exception:%s", shareParams.toString()+"|type:"+callBack,e.getMessage()));
        }
    }

    /**
     * Captures the decor view's drawing cache, crops the requested rectangle, and writes it to
     * marsShare.png in the external cache dir. It returns that path, or null when the rectangle is
     * out of bounds or any step throws.
     */
    public String screenshotShare(Activity act, int x, int y, int width, int height) {
        String imagePath = null;
        View view = null;
        try {

            Resources resources = act.getResources();
            // If the dimen is not found, getIdentifier returns 0, getDimensionPixelSize then
            // throws, and the catch returns null.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
			int statusBarHeight = resources.getDimensionPixelSize(resourceId);//状态栏的高度

            view = act.getWindow().getDecorView();
            // 打开图像缓存
            view.setDrawingCacheEnabled(true);
            // 必须调用buildDrawingCache方法，否则getDrawingCache可能为空
            view.buildDrawingCache();
            // 获取屏幕整张图片
            Bitmap bitmap = view.getDrawingCache();
            // The bounds check uses the caller's y and height, before the status-bar adjustment.
            // For example, with a 72px status bar and a 1080x1920 bitmap, (0,0,1080,1920) passes,
            // y becomes 72 and height becomes 1848, so rows 72 to 1919 are kept.
            if (x + width <= bitmap.getWidth() && y + height <= bitmap.getHeight()) {

                if(y <= statusBarHeight) {
                    y = statusBarHeight;// 偏移状态栏的高度
                }
                // 需要偏移状态栏的高度，否则获取的高会包含状态栏的高度
                height = height - statusBarHeight;
                // 裁减图像
                bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

                // getExternalCacheDir can return null when external storage is unavailable; the
                // resulting exception is caught and null is returned.
                imagePath = act.getExternalCacheDir().getPath() + "/marsShare.png";

                if (!FileUtils.isFileExists(imagePath)) {
                    FileUtils.createOrExistsFile(imagePath);
                }
                Log.i("", "imagePath=" + imagePath);
                File pngfile = new File(imagePath);
                FileOutputStream fos = new FileOutputStream(pngfile);
                try {
                    // PNG is lossless, so the quality value 90 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } else if (x + width > bitmap.getWidth()) {
                Log.e("base","x=" + x + ",with=" + width + ",bitmap.with=" + bitmap.getWidth());
                Log.e("base","x + width must be <= bitmap.width()");
            } else {
                Log.e("base","y=" + y + ",height=" + height + ",bitmap.height=" + bitmap.getHeight());
                Log.e("base","y + height must be <= bitmap.height()");
            }
        } catch (Exception e) {
            e.printStackTrace();
            imagePath = null;
        } finally {
            // Runs on every path so that the decor view does not keep its drawing cache enabled
            // after the capture.
            if (view != null) {
                view.setDrawingCacheEnabled(false);
            }
        }
        return imagePath;
    }


    /**
     * The base implementation returns null; subclasses may override it.
     */
    public String getTopActivity() {
        return null;
    }
    /**
     * 传入alias进行唯一标识绑定
     * @param alias 要绑定的alias
     */

    public void bindAccount(String alias){
        ZTBaseUtils.bindAccount(alias);
    }

    /**
     * 添加本地通知
     */
    public void bindLocalNotification(Map<String,String> property){
        ZTBaseUtils.addLocalNotification(property);
    }

    /**
     * 获取通知详情
     */
    public static void getNoticeInfo(Map<String,String> property){
        // Any failure here, including a Throwable, is logged and not passed on.
        try {
            ZTBaseUtils.getNoticeInfo(property);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Deprecated
    /**
     *  弹出权限提示框
     */
    public static void showPermissionView(Map<String,String> property){
        try {

            // The raw "permissions" string is passed on unparsed. A null map throws here, and the
            // catch only prints the error.
            String permissions = property.get("permissions");
            GAPermissionManager.sendMsg(permissions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    /**
     * 获取隐私协议
     */
    public static void getPrivacy(Map<String,String> property){
        try {
            // The property map is not read. The reply is always type "agree" with errcode 0, sent
            // as message 81.
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type","agree");
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入飞书群
     */
    public static void joinFeiShuGroup(Map<String,String> property){
        try {
            // Failures here, and in getGiftCodeInfo below, are swallowed without any log.
            ZTBaseUtils.addChatter(property);
        } catch (Throwable e) {
        }
    }


    /**
     * 获取礼包码/礼包内容
     */
    public static void getGiftCodeInfo(Map<String,String> property){
        try {
            ZTBaseUtils.getGiftInfo(property);
        }catch (Throwable e){

        }
    }

    public static void openPrivacyPolicy(Map<String,String> property){
        // The resource value gets "?channel_id=<platform>" appended, so it must not already carry
        // a query. These URL builders have no try, so exceptions reach the caller.
        String stringPrivacyRuleUrl = ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "gasdk_base_string_privacy_rule_url");
        IZTLibBase.getInstance().openBaseWeb(stringPrivacyRuleUrl +"?channel_id=" + IZTLibBase.getInstance().getPlatform());
    }

    /**
     * Opens the publisher's account-deletion page for the logged-in player (channel_id and accid in its query).
     */
    public static void deleteAccount(Map<String,String> property){
        String stringDeleteUrl = ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "gasdk_base_string_delete_account_url");
        IZTLibBase.getInstance().openBaseWeb(stringDeleteUrl +"?channel_id=" + IZTLibBase.getInstance().getPlatform() + "&accid=" + IZTLibBase.getUserInfo().get("accid"));
    }

    public static void openUserPolicy(Map<String,String> property){
        String stringRuleUrl = ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "gasdk_base_string_service_rule_url");
        IZTLibBase.getInstance().openBaseWeb(stringRuleUrl +"?channel_id=" + IZTLibBase.getInstance().getPlatform());
    }

    public static void openChildPolicy(Map<String,String> property){
        String stringRuleUrl = ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "gasdk_base_string_privacy_child_url");
        IZTLibBase.getInstance().openBaseWeb(stringRuleUrl +"?channel_id=" + IZTLibBase.getInstance().getPlatform());
    }

    public static void checkLicense(Map<String,String> property){
        // Always replies success, sending {"type":"DRMCheckResult","msg":{"code":0}} as message 81
        // without checking anything.
        JSONObject dataObj = new JSONObject();
        JSONObject msg = new JSONObject();
        try {
            msg.put("code", 0);
            dataObj.put("type", "DRMCheckResult");
            dataObj.put("msg", msg);

            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = 0;
            ztMessage.setJson_obj(dataObj);
            IZTLibBase.getInstance().sendMessage(81, ztMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getPaidList(Map<String,String> property){
        // Unlike its neighbours, this is not wrapped, so exceptions from ZTBaseUtils propagate.
        ZTBaseUtils.getPaidList(property);
    }

    public static void getAlreadyPayList(Map<String,String> property){
        try {
            // Builds a fixed "restore" reply with code "0" as a string (checkLicense uses the
            // integer 0) and empty order, transaction and product ids.
            JSONObject msg = new JSONObject();
            msg.put("info","恢复成功");
            msg.put("code","0");
            msg.put("orderId","");
            msg.put("transaction_id","");
            msg.put("product_id","");

            JSONObject dataObj = new JSONObject();
            dataObj.put("type", "restore");
            dataObj.put("msg", msg);

            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = 0;
            ztMessage.setJson_obj(dataObj);
            IZTLibBase.getInstance().sendMessage(81, ztMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void querySkuDetailsAsync(Map<String,String> property){
        ZTBaseUtils.querySkuDetailsAsync(property);
    }

    public static void saveShareDataToAthena(String shareData){
        try {
            Log.d(IZTLibBase.TAG, "saveShareDataToAthena: json" + shareData);
            // The Athena plugin's singleton receives the JSON unchanged. Buried point 5003 logs 0
            // on success or -1 with the message.
            ReflectUtils.reflect("com.quadania.mobileappsdk.athena.AthenaWebEnter")
                    .method("getInstance")
                    .method("shareDataToAthena",shareData);

            ZTBuriedPoint.clientBuriedPoint8001(1,"5003",0,"saveShareDataToAthena");
        }catch (Exception e){
            e.printStackTrace();
            ZTBuriedPoint.clientBuriedPoint8001(1,"5003",-1,"saveShareDataToAthena exception|"+e.getMessage());
        }
    }

    /**
     * 原生上传建议
     * zone_id	游戏区ID
     * zone_name	游戏区名
     * role_id	角色ID
     * role_name	角色名
     * feedcontent	反馈建议类型标题
     * feedImgaeMax 反馈最多图片张数
     */
    public static void feedBack(Map<String,String> property){
        // A null map makes this a no-op.
        if(property != null){
            try {
                // Any missing key defaults to "", except notify_type, which defaults to "0".
                String zone_id = property.containsKey("zone_id")?property.get("zone_id"):"";
                String zone_name = property.containsKey("zone_name")?property.get("zone_name"):"";
                String role_id = property.containsKey("role_id")?property.get("role_id"):"";
                String role_name = property.containsKey("role_name")?property.get("role_name"):"";
                String feedaccount = property.containsKey("feedaccount")?property.get("feedaccount"):"";
                String feedtype = property.containsKey("feedtype")?property.get("feedtype"):"";
                String feedcontent = property.containsKey("feedcontent")?property.get("feedcontent"):"";
                String feedImgaeMax = property.containsKey("feedImgaeMax")?property.get("feedImgaeMax"):"";
                String notify_type = property.containsKey("notify_type")?property.get("notify_type"):"0";
                String target_openid = property.containsKey("target_openid")?property.get("target_openid"):"";
                String target_role_id = property.containsKey("target_role_id")?property.get("target_role_id"):"";
                // feedScreenshot goes into the shared user info rather than into the ReportBean.
                IZTLibBase.getUserInfo().set("feedScreenshot",property.containsKey("feedScreenshot")?property.get("feedScreenshot"):"");

                ReportBean mReportBean = new ReportBean();
                mReportBean.setZone_id(zone_id);
                mReportBean.setZone_name(zone_name);
                mReportBean.setRole_id(role_id);
                mReportBean.setRole_name(role_name);
                mReportBean.setFeedaccount(feedaccount);
                mReportBean.setFeedtype(feedtype);
                mReportBean.setFeedcontent(feedcontent);
                mReportBean.setFeedImgaeMax(feedImgaeMax);
                mReportBean.setNotify_type(notify_type);
                mReportBean.setTarget_openid(target_openid);
                mReportBean.setTarget_role_id(target_role_id);
                // Uses IZTLibBase's current activity as both the intent context and the launcher.
                // Any failure, including a null activity, is only printed.
                Intent intent = new Intent(IZTLibBase.getInstance().getActivity(),
                        GAReportActivity.class);
                intent.putExtra("ReportData", mReportBean);
                IZTLibBase.getInstance().getActivity().startActivity(intent);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }
}
