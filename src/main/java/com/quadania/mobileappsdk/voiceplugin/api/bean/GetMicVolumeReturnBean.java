/*
 * Carries a microphone volume reply as a status code plus a nested payload of an info text and the
 * volume level as an int, all set in one step by create.
 */
package com.quadania.mobileappsdk.voiceplugin.api.bean;

public class GetMicVolumeReturnBean {

    public int resultCode;
    public VolumeResultDataBean resultData;

    public static GetMicVolumeReturnBean create(int resultCode, String info, int getMicVolume) {
        GetMicVolumeReturnBean getMicVolumeReturnBean = new GetMicVolumeReturnBean();
        getMicVolumeReturnBean.resultCode = resultCode;
        getMicVolumeReturnBean.resultData = new VolumeResultDataBean();
        getMicVolumeReturnBean.resultData.info = info;
        getMicVolumeReturnBean.resultData.getMicVolume = getMicVolume;
        return getMicVolumeReturnBean;
    }

    public static class VolumeResultDataBean {

        public String info;
        /**
         * Holds whatever level the caller passes to create; no range is checked here.
         */
        public int getMicVolume;
    }
}
