/*
 * Holds app-wide constants: request codes, the app's storage root path, intent extra keys and
 * broadcast action names used between the push client and the screens, server status strings, and
 * the default deposit amount.
 */
package com.jalnetor.qingcheshulu;

import com.jalnetor.qingcheshulu.utils.FileUtil;

/**
 * 全局常量
 * 
 */
public class Constants
{
	/**
	 * 全局系统配置
	 */
	public final static int ACCESS_FINE_LOCATION_REQUEST_CODE = 1;
	/**
	 * A sub-path with a slash at both ends, so it can be joined straight between a root path and a
	 * file name.
	 */
	public final static String IMAGE = "/img/";
	public final static int CAMERA_REQUEST_CODE = 2;
	public final static String APP_ROOT_PATH_NAME = "qingcheshulu";
	
	/**
	 * This field is not final; it is computed once when the class loads, by appending the folder
	 * name directly to FileUtil's path. That path must therefore end with a separator for the
	 * folder to sit inside it. BaseApp creates this folder, and its database helper is rooted
	 * here.
	 */
	public static String SDPATH = FileUtil.getSDcardPath()+APP_ROOT_PATH_NAME;
	
	/**
	 * 包名
	 */
	public static final String BROADCASE_PACKAGE = "com.jalnetor.qingcheshulu";
	
	public static final String CHANGE_PROTRAINT = "change_protrait";
	
	/**
	 * 推送
	 */
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_FROM = "NOTIFICATION_FROM";
	public static final String PACKET_ID = "PACKET_ID";		
	/**
	 * Receivers must register for this exact string; it does not share the package prefix that the
	 * action constants below use.
	 */
	public static final String ACTION_NOTIFICATION_MAIN = "com.jalnetor.qingcheshuluandroid.intent.qingcheshulu.action.notificationReceiver";	
	public static final String NOTIFICATION_NEW_RECEIVED_DAILY = "NOTIFICATION_NEW_DAILY";		
	public static final String NOTIFICATION_MESSAGE_RESPOND_STATUS = "NOTIFICATION_RESPOND_STATUS";
	/**
	 * Status codes are held as strings, so compare them with equals against a string and not
	 * against an int.
	 */
	public static final String RESPOND_STATUS_110 = "110";	
	public static final String RESPOND_STATUS_200 = "200";
	public static final String RESPOND_STATUS_406 = "406";
	
	/**
	 * 自定义的广播，通知自己的程序做出相应操作
	 * 
	 */
	public final static String ACTION_SHOW_NOTIFICATION = "com.jalnetor.qingcheshulu.androidpn.client.SHOW_NOTIFICATION";
	public final static String ACTION_USER_CANCEL_APP = "com.jalnetor.qingcheshulu.androidpn.client.USER_CANCEL_APP";

	public final static String ACTION_SHOW_LOCK_CAR = "com.jalnetor.qingcheshulu.androidpn.client.LOCK_CAR";	
	public final static String ACTION_SHOW_UNLOCK_CAR = "com.jalnetor.qingcheshulu.androidpn.client.UNLOCK_CAR";
	public final static String ACTION_SHOW_SETTLEMENT_LOCK = "com.jalnetor.qingcheshulu.androidpn.client.SETTLEMENT_LOCK";
	public final static String ACTION_SHOW_OBTAIN_CAR = "com.jalnetor.qingcheshulu.androidpn.client.OBTAIN_CAR";
	public final static String ACTION_SHOW_CAR_OBTAIN = "com.jalnetor.qingcheshulu.androidpn.client.CAR_OBTAIN";
	public final static String ACTION_SHOW_CAR_RUNNING = "com.jalnetor.qingcheshulu.androidpn.client.CAR_RUNNING";
	public final static String ACTION_SHOW_CAR_STOP = "com.jalnetor.qingcheshulu.androidpn.client.CAR_STOP";
	public final static String ACTION_SHOW_ORDER_REMINDER = "com.jalnetor.qingcheshulu.androidpn.client.ORDER_REMINDER";
	public final static String ACTION_SHOW_USER_AUTHENTIC = "com.jalnetor.qingcheshulu.androidpn.client.USER_AUTHENTIC";
	public final static String ACTION_USER_LOGIN = "com.jalnetor.qingcheshulu.androidpn.client.USER_LOGIN";
	public final static String ACTION_USER_LOGOUT = "com.jalnetor.qingcheshulu.androidpn.client.USER_LOGOUT";
	/**
	 * Built from the package prefix. MenuFragment listens for this action and reloads the head
	 * image when it arrives.
	 */
	public final static String ACTION_SET_HEAD_IMAGE = BROADCASE_PACKAGE + ".intent.action.setheadimage";
	
	public static final double DEPOSIT_AMOUNT = 2000;//押金默认参数
	
}
