package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * The account server's answer to an account convert: the SDK account and, when the caller asked
 * not to send it, the login message.
 */
public class ZTSDK {
    public String openid;
    public String token;
    public String account;
    public ZTMessage message;
}
