/*
 * Fixed values for the activation plugin: the SDK version string sent as a header, the service
 * host, the two endpoint URLs built from the configured HTTPS prefix, and toast texts that each
 * join the generic exception text with a distinct numeric suffix.
 */
package com.quadania.mobileappsdk.activeplugin;

import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTException;

public class ZTActiveConstants {

	public static final String QUADANIA_ACTIVE_VERSION = "1.1.2_2018072615";
	/**
	 * Also sent as the Host header on both requests.
	 */
	public static final String NEEDACTIVEURIHOST = "activation.service.example";

	public static final String NEEDACTIVEURI = ZTConsts.Config.HTTPS + NEEDACTIVEURIHOST + "/game-cdkey/is-activated";
	public static final String activeURI = ZTConsts.Config.HTTPS + NEEDACTIVEURIHOST + "/game-cdkey/active";

	/**
	 * Each suffix shows where the toast came from; for example, SuccessJSONException appears when
	 * a reply cannot be parsed and FailContentNull when a failure body is empty.
	 */
	public static final String SuccessContentNull = ZTException.getExceptionStr()+"(40011)";
	public static final String SuccessJSONException = ZTException.getExceptionStr()+"(40012)";

	public static final String FailContentNull = ZTException.getExceptionStr()+"(40013)";
	public static final String FailJSONException = ZTException.getExceptionStr()+"(40014)";
	public static final String JSONException = ZTException.getExceptionStr()+"(40015)";
	public static final String CatchException = ZTException.getExceptionStr()+"(40016)";
	public static final String SuccessCodeException = ZTException.getExceptionStr()+"(40017)";
	public static final String getToastInfoException = ZTException.getExceptionStr()+"(40018)";
}
