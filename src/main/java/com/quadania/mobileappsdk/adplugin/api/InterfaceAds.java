package com.quadania.mobileappsdk.adplugin.api;

import java.util.Map;

/**
 * What an ad plugin offers. GiantAdApi forwards to the implementation that the config key
 * config.ad.apiImpl.class names; the plugin answers through message 81 of type "GiantAds"
 * (GiantAdApi.giantAdSendMessage).
 */
public interface InterfaceAds {

    void init();

    void showAds(Map<String, String> map);

    void hideAds(Map<String, String> map);

    void preloadAds(Map<String, String> map);

    Boolean isAdReady(Map<String, String> map);

    float queryPoints();

    void spendPoints(int amount);

    String getPluginVersion();
}
