/*
 * Connects IZTLibBase to the payment platform SDK, with the user-info setting
 * "config.payment.method" choosing the mode. Initialisation passes mode 1 to 4 to the platform, or
 * 0 for anything else, then sends message 8; login always sends message 1 with errcode 0.
 * payQuadaNia pays at once in modes 2 and 3 and hands other modes to the base class, while
 * postPayQuadaNia pays with the stored pay info. Both payment paths report the platform code as
 * message 3 through the same errcode table.
 */
package com.quadania.pay.sdk;

import com.gasdk.gup.payment.api.IPayCallback;
import com.gasdk.gup.payment.api.PayPlatformSdk;
import com.gasdk.gup.payment.base.BasePayResq;
import com.gasdk.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.math.BigInteger;
import java.util.Map;

import org.json.JSONObject;

public class ZTLibPaySdk extends IZTLibBase {

    @Override
    public int getPlatform() {
        // Default when the channel id is missing, not numeric or too large.
        int platform = 1;
        try {
            // BigInteger parses ids beyond int range without failing, and parseInt below is
            // reached only for values up to 1000000000, which fit in an int. For example, "42"
            // gives 42, "5000000000" gives 1, and a missing id throws and gives 1.
            BigInteger channelId = new BigInteger(getUserInfo().get("config.channel_id"));
            // channel ids above 1000000000 keep the default platform
            if (channelId.compareTo(BigInteger.valueOf(1000000000))!=1){
                platform = Integer.parseInt(getUserInfo().get("config.channel_id"));
            }
        } catch (Exception ignore) {

        }
      return platform;
    }

    @Override
    public String getChannelSDKVersion() {
        return "2.3.0_2020031610";
    }

    @Override
    public String getAdapter() {
        return "quadania3";
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandScape,IZTListener listener) {
        // The base initialisation runs before the platform SDK is initialised with mActivity.
        super.initQuadaNia(gameId, appName, isLandScape,listener);
        GiantSDKLog.getInstance().i("GiantSdkPay","ZTLibPaySdk:initQuadaNia"+"-gameId="+gameId+",appName="+appName+"isLandScape="+isLandScape);

        try {
            // Each branch reads the setting again. Modes "1" to "4" pass through, while any other
            // value, a missing one or an exception gives 0.
            if ("1".equals(getUserInfo().get("config.payment.method"))){
                PayPlatformSdk.getInstance().initSDK(mActivity, 1);
            }else
            if ("2".equals(getUserInfo().get("config.payment.method"))){
                PayPlatformSdk.getInstance().initSDK(mActivity, 2);
            }else if ("3".equals(getUserInfo().get("config.payment.method"))){
                PayPlatformSdk.getInstance().initSDK(mActivity, 3);

            } else if ("4".equals(getUserInfo().get("config.payment.method"))) {
                PayPlatformSdk.getInstance().initSDK(mActivity, 4);
            } else{
                PayPlatformSdk.getInstance().initSDK(mActivity, 0);
            }
        } catch (Exception e) {
            PayPlatformSdk.getInstance().initSDK(mActivity, 0);
        }
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        // Message 8 goes out with errcode 0 whichever mode was chosen, even after the fallback.
        sendMessage(8, msg);
    }

    @Override
    public boolean payQuadaNia(ZTPayInfo payInfo) {
        boolean started=false;
        // Modes "2" and "3" store the pay info, pay straight away and return true at once. The
        // outcome arrives later as message 3.
        if ("2".equals(getUserInfo().get("config.payment.method")) || "3".equals(getUserInfo().get("config.payment.method"))){
            // Stored before paying, so getPayInfo returns this order while the payment runs.
            setPayInfo(payInfo);
            GiantPayReq req = newPayReq(convertPayParams(payInfo));
            // Result codes map as 10 to 0, 60 to 1, 70 to 2, 80 to 3, 50 to 4, and anything else
            // to -1. postPayQuadaNia uses the same table.
            PayPlatformSdk.getInstance().pay(req, new IPayCallback() {

                @Override
                public void onPayResp(int code,BasePayResq resq) {
                    // map the payment state to the result code
                    if (10 == code) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 0;
                        sendMessage(3, msg);
                    } else if (60 == code) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 1;
                        sendMessage(3, msg);
                    } else if (70 == code) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 2;
                        sendMessage(3, msg);
                    } else if (80 == code) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 3;
                        sendMessage(3, msg);
                    }else if (50==code){
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 4;
                        sendMessage(3, msg);
                    }else {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        sendMessage(3, msg);
                    }
                }
            });
            // True only means the request was handed to the platform, not that the payment
            // succeeded.
            started=true;
        }else {
            // Other modes take the base class path, whose result is returned unchanged.
            started=super.payQuadaNia(payInfo);
        }
        return started;
    }

    @Override
    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        // Login is reported as success, errcode 0, right after the base call; isLogined likewise
        // always answers true.
        super.loginQuadaNia(zoneId, zoneName, isAutoLogin);
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(1, msg);
    }

    @Override
    protected void postPayQuadaNia() {
        ZTPayInfo quadaNiaPayInfo=getPayInfo();
        try {
            GiantPayReq req=null;
            // Modes 1 and 4 need only product and order fields; every other mode expects a signed
            // order in the pay info's JSON extra.
            if ("1".equals(getUserInfo().get("config.payment.method"))||"4".equals(getUserInfo().get("config.payment.method"))){
                req = newPayReq(quadaNiaPayInfo);
            }else {
                // appid, pid, v, notify, uid, fee, order3rd, timestamp, viewtype and sign are all
                // required. A missing one throws JSONException, which ends in message 3 with
                // errcode -1.
                JSONObject extraJson = quadaNiaPayInfo.getJsonExtra();
                String appid = extraJson.getString("appid");
                String pid = extraJson.getString("pid");
                String v = extraJson.getString("v");
                String notify = extraJson.getString("notify");
                String uid = extraJson.getString("uid");
                String fee = extraJson.getString("fee");
                String order3rd = extraJson.getString("order3rd");
                String timestamp = extraJson.getString("timestamp");
                // viewtype is read as a number and turned into text, so 2 becomes "2". subject and
                // paypeople are set only when present.
                String viewtype =""+ extraJson.getInt("viewtype");
                String sign = extraJson.getString("sign");

                req = new GiantPayReq(appid,pid
                        ,timestamp,null,notify,uid,fee,order3rd,viewtype,v,sign);
                if (extraJson.has("subject")){
                    req.setSubject(extraJson.getString("subject"));
                }
                if (extraJson.has("paypeople")){
                    req.setPaypeople(extraJson.getString("paypeople"));
                }
            }

            PayPlatformSdk.getInstance().pay(req, new IPayCallback() {

                @Override
                public void onPayResp(int code,BasePayResq resq) {
                    // The platform's order number replaces the stored order id before the result
                    // is sent, so code reading the pay info after message 3 sees it.
                    IZTLibBase.getPayInfo().setOrderId(resq.getOrder3rd());
                    if (10 == code) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 0;
                        sendMessage(3, msg);
                    } else if (60 == code) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 1;
                        sendMessage(3, msg);
                    } else if (70 == code) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 2;
                        sendMessage(3, msg);
                    } else if (80 == code) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 3;
                        sendMessage(3, msg);
                    }else if (50==code){
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 4;
                        sendMessage(3, msg);
                    }else {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        sendMessage(3, msg);
                    }
                }
            });
        }catch (Exception e){
            // Covers building the request and starting the payment. This failure is reported the
            // same way as an unknown platform code.
            e.printStackTrace();
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            sendMessage(3, msg);
        }
    }

    /** The request of modes 1 to 4: the product, the game id as appid and the order. */
    private static GiantPayReq newPayReq(ZTPayInfo payInfo) {
        // Fields other than these four keep whatever the no-argument constructor sets.
        GiantPayReq req = new GiantPayReq();
        req.setProductId(payInfo.getProductId());
        req.setProductName(payInfo.getProductName());
        req.setAppid(payInfo.getGameId());
        req.setOrder3rd(payInfo.getOrderId());
        return req;
    }

    @Override
    public boolean isLogined() {
        return true;
    }

    /**
     * Passes the query map straight to the platform; nothing is returned here.
     */
    public static void getPaidList( Map<String, String> paramMap ){
        PayPlatformSdk.getInstance().getPaidList(paramMap);
    }

}
