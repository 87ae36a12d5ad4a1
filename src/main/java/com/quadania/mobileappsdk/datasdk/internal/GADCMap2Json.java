/*
 * Serializes a string map to compact JSON object text, with one property per map entry.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import org.json.JSONObject;

import java.util.Map;

/**
 * Map 转 JSON 文本
 */
public class GADCMap2Json {

    public static String mapS2Json(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
