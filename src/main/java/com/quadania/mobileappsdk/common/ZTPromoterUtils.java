package com.quadania.mobileappsdk.common;

/**
 * The promoter (sub-channel) id this package was built for, from config key config.promoter_id.
 */
public class ZTPromoterUtils {

    private static final ZTPromoterUtils instance = new ZTPromoterUtils();
    private static String promoterId;

    public static ZTPromoterUtils getInstance() {
        return instance;
    }

    public static void init() {
        String id = IZTLibBase.getUserInfo().get("config.promoter_id");
        promoterId = id == null ? "" : id.trim();
    }

    public static String getPromoterId() {
        return promoterId;
    }
}
