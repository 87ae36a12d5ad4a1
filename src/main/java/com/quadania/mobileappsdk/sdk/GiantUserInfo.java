package com.quadania.mobileappsdk.sdk;

/**
 * The logged-in user as the account server signed it.
 */
public class GiantUserInfo {
    private final String entity;
    private final String sign;

    public GiantUserInfo(String entity, String sign) {
        this.entity = entity;
        this.sign = sign;
    }

    public String getEntity() {
        return entity;
    }

    public String getSign() {
        return sign;
    }
}
