/*
 * Stand-in for the publisher's payment SDK (a billing service that cannot be had here): the answer to one pay,
 * carrying the order it was for.
 */
package com.gasdk.gup.payment.base;

public class BasePayResq {
    private final String order3rd;

    public BasePayResq(String order3rd) {
        this.order3rd = order3rd;
    }

    public String getOrder3rd() {
        return order3rd;
    }
}
