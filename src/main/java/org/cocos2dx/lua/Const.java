/*
 * Holds app-wide constants: package and app names, message codes for the Java-to-native bridge,
 * login token types and a handler message type.
 */
package org.cocos2dx.lua;

public class Const {
	
	public static final String PACKAGE_NAME="herosiega";
	public static final String APP_NAME="征途";
	
	public static class JAVATOCPLUS_TYPE {
		
		/**
		 * Consecutive hexadecimal codes 0x64 to 0x66, that is 100 to 102.
		 */
		public static final int JAVATOCPLUS_PAY_NORMAL = 0X0064;
		public static final int JAVATOCPLUS_PAY_CLUB = 0X0065;
		public static final int JAVATOCPLUS_NEEDLOGIN = 0X0066;
		
		
	}
	
	public static class TokenType {
		public static final int TYPE_NONE = 1; // 无
		public static final int TYPE_NORMAL_LOGIN = 2; // 用户主动点击登录
		public static final int TYPE_AUTO_LOGIN = 3; // 用户自动登录
		public static final int TYPE_REFRESH = 4; // token刷新
	}
	
	public static class HandlerType {
		public static final int PAY = 1;
	}
	
	
}
