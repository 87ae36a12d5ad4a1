/*
 * Stand-in for the publisher's payment SDK (a billing service that cannot be had here): one pay request, either the
 * product (and order) of the game (modes 1 to 4) or the order the game's server signed (mode 0).
 */
package com.gasdk.gup.payment.bean;

public class GiantPayReq {
    private String appid;
    private String productId;
    private String productName;
    private String order3rd;
    private String subject;
    private String paypeople;
    private String timestamp;
    private String notify;
    private String uid;
    private String fee;
    private String viewtype;
    private String v;
    private String sign;
    private boolean signed;

    public GiantPayReq() {
    }

    public GiantPayReq(String appid, String productId, String timestamp, String productName, String notify, String uid,
                       String fee, String order3rd, String viewtype, String v, String sign) {
        this.appid = appid;
        this.productId = productId;
        this.timestamp = timestamp;
        this.productName = productName;
        this.notify = notify;
        this.uid = uid;
        this.fee = fee;
        this.order3rd = order3rd;
        this.viewtype = viewtype;
        this.v = v;
        this.sign = sign;
        this.signed = true;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setOrder3rd(String order3rd) {
        this.order3rd = order3rd;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPaypeople(String paypeople) {
        this.paypeople = paypeople;
    }

    public String getOrder3rd() {
        return order3rd;
    }

    /** What the request lacks: the game and product, or for an order the game's server signed its order, fee and sign. */
    public String missing() {
        if (signed) {
            return isEmpty(order3rd) || isEmpty(fee) || isEmpty(sign) ? "a signed order needs order3rd, fee and sign" : null;
        }
        return isEmpty(appid) || isEmpty(productId) ? "appid and productId are required" : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public String toString() {
        return "GiantPayReq{appid=" + appid + ", productId=" + productId + ", productName=" + productName
                + ", order3rd=" + order3rd + ", fee=" + fee + ", uid=" + uid + ", viewtype=" + viewtype
                + ", subject=" + subject + ", paypeople=" + paypeople + ", sign=" + sign + "}";
    }
}
