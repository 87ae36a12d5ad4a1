package com.quadania.mobileappsdk.http.httpservice.response;

/**
 * A reply as the callbacks receive it: its text and its HTTP status.
 */
public class ZTHttpBaseBean {
    public String rawResponse;
    public int errorCode;
}
