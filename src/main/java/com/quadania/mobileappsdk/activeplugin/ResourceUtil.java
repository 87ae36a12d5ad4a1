package com.quadania.mobileappsdk.activeplugin;

/**
 * The plugin's id-by-name lookups (layouts, ids, strings in the app package): the SDK's ResourceUtil.
 */
public class ResourceUtil extends com.quadania.mobileappsdk.common.ResourceUtil {
}
