/*
 * Static values shared by the whole app; BaseApp fills in the host address at startup.
 */
package com.jalnetor.qingcheshulu;

public class GlobleVar {

	public static final String weixinAPPid = "WEIXIN_APP_ID";//微信APP_ID
	public static double longitude = 0;
	public static double latitude = 0;

	public static String hostIp;
	public static int hostPort;
	
	public static String currentCity;
}
