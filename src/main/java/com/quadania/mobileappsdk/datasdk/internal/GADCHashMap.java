package com.quadania.mobileappsdk.datasdk.internal;

import java.util.HashMap;

/**
 * 采集结果的容器：键为字段名，值为字段值
 */
public class GADCHashMap extends HashMap<String, Object> {
}
