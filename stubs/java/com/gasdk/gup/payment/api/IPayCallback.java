/*
 * Stand-in for the publisher's payment SDK (a billing service that cannot be had here): the result of one pay.
 */
package com.gasdk.gup.payment.api;

import com.gasdk.gup.payment.base.BasePayResq;

public interface IPayCallback {
    /** code 10 is paid; this stand-in never answers it. */
    void onPayResp(int code, BasePayResq resq);
}
