/*
 * Splits '&'-joined strings into key-value maps, one method for quoted order strings and one for
 * URL-style queries. Neither decodes percent escapes, and a repeated key keeps its last value.
 */
package com.quadania.mobileappsdk.utils;

import java.util.HashMap;
import java.util.Map;

public class ParseOrderUtils {

	public static Map<String, String> parse(String content) {
		Map<String, String> map = new HashMap<String, String>();
		if (content == null) {
			return map;
		}
		String[] pairs = content.split("&");
		if (pairs == null) {
			return map;
		}
		for (String s : pairs){
		    if (s.isEmpty()) {
				continue;
		    }
		    // Expects pairs like key="value": a="1" becomes a:1", the last character is cut, and
		    // splitting on ':' gives a and 1. A value containing its own ':' keeps only the part
		    // before it.
		    s = s.replaceAll("=\"", ":");
		    String[] keyValue = s.substring(0, s.length()-1).split(":");
		    if (keyValue.length<2){
				map.put(keyValue[0], "");
		    }else{
				map.put(keyValue[0], keyValue[1]);
		    }
		}
		return map;
	}

	public static Map<String, String> parseUrl(String url) {
		Map<String, String> map = new HashMap<String, String>();
		String[] pairs = url.split("&");
		for (String pair : pairs) {
			// For example, "a=1&b" maps a to "1" and b to "".
			String[] keyValue = pair.split("=");
			// 无值的参数记为空串
			map.put(keyValue[0], keyValue.length < 2 ? "" : keyValue[1]);
		}
		return map;
	}

}
