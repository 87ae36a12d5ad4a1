/*
 * Carries a speaker volume reply as a status code plus a nested payload of an info text and the
 * volume level as an int, all set in one step by create.
 */
package com.quadania.mobileappsdk.voiceplugin.api.bean;

public class GetSpeakerVolumeReturnBean {

    public int resultCode;
    public VolumeResultDataBean resultData;

    public static GetSpeakerVolumeReturnBean create(int resultCode, String info, int getSpeakerVolume) {
        GetSpeakerVolumeReturnBean getSpeakerVolumeReturnBean = new GetSpeakerVolumeReturnBean();
        getSpeakerVolumeReturnBean.resultCode = resultCode;
        getSpeakerVolumeReturnBean.resultData = new VolumeResultDataBean();
        getSpeakerVolumeReturnBean.resultData.info = info;
        getSpeakerVolumeReturnBean.resultData.getSpeakerVolume = getSpeakerVolume;
        return getSpeakerVolumeReturnBean;
    }

    /**
     * Shares its simple name with the nested class of the microphone bean but is a separate type,
     * so code using both must qualify it with the outer class.
     */
    public static class VolumeResultDataBean {

        public String info;
        public int getSpeakerVolume;
    }
}
