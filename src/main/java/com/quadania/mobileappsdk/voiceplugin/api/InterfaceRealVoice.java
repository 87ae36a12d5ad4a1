package com.quadania.mobileappsdk.voiceplugin.api;

import java.util.Map;

/**
 * What a real-time voice plugin offers. GiantVoiceApi forwards to the implementation that the
 * config key config.voice.apiImpl.class names. Each call returns its result as JSON text (the
 * shapes of the beans in voiceplugin.api.bean).
 */
public interface InterfaceRealVoice {

    String bindIndentify(Map<String, String> map);

    String pause();

    String resume();

    String uninit();

    String enterRoom(Map<String, String> map);

    String exitRoom();

    String enableMic(Map<String, String> map);

    String setMicVolume(Map<String, String> map);

    String getMicVolume();

    String enableSpeaker(Map<String, String> map);

    String setSpeakerVolume(Map<String, String> map);

    String getSpeakerVolume();

    String addAudioBlackList(Map<String, String> map);

    String removeAudioBlackList(Map<String, String> map);

    String getSendStreamLevel();

    String getRecvStreamLevel(Map<String, String> map);
}
