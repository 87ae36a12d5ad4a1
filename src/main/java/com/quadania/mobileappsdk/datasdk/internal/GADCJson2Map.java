/*
 * Parses JSON object text and copies its top-level pairs into a new HashMap; nested objects and
 * arrays stay as org.json values.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 文本转 Map（只取第一层）
 */
public class GADCJson2Map {

    /**
     * Text that is invalid or is not a JSON object throws JSONException to the caller.
     */
    public static Map<String, Object> json2MapO(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }
}
