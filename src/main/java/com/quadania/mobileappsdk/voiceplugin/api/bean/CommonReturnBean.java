/*
 * Carries a generic outcome as a status code plus a nested payload of an info text and an integer
 * result, all set in one step by create.
 */
package com.quadania.mobileappsdk.voiceplugin.api.bean;

public class CommonReturnBean {

    public int resultCode;
    public CommonReturnResultDataBean resultData;

    public static CommonReturnBean create(int resultCode, String info, int result) {
        CommonReturnBean commonReturnBean = new CommonReturnBean();
        commonReturnBean.resultCode = resultCode;
        // The payload is created before its fields are written, so a bean from create never has a
        // null resultData.
        commonReturnBean.resultData = new CommonReturnResultDataBean();
        commonReturnBean.resultData.info = info;
        commonReturnBean.resultData.result = result;
        return commonReturnBean;
    }

    public static class CommonReturnResultDataBean {

        public String info;
        public int result;
    }
}
