/*
 * Builds full server URLs. The host, port, context name and protocol come from system properties
 * with defaults and are joined once into two bases. serverPath ends in "/services" and serves the
 * API methods, while formUpLoadPath lacks that suffix. The endpoint fields are paths relative to
 * those bases, to be passed to getRequestPostPath, getFormUploadPath or getRequestGetPath. The
 * last of these also fills {key} placeholders before adding the base.
 */
package com.jalnetor.qingcheshulu.utils.http;

import com.jalnetor.qingcheshulu.utils.StringUtil;

import java.util.HashMap;
import java.util.Set;

public class RequestPath {

	// 服务器地址
	public static String serverIP = System.getProperty("serverIP", "server.example");

	/**
	 * Each base adds ":" + port and "/" + name only when StringUtil.isNotBlank passes, so port
	 * 8080 and name app give protocol + host + ":8080/app/services".
	 */
	public static String serverPort = System.getProperty("serverPort", "");
	public static String serverName = System.getProperty("serverName", "");

	/**
	 * The default protocol carries the "://" separator because the host is appended directly after
	 * it. Both bases are built once when the class loads, so later assignments to these public
	 * fields leave the URLs unchanged.
	 */
	public static String serverProtocol = System.getProperty("serverProtocol", "https://");

	// 拼接的http协议的地址
	private static String serverPath = serverProtocol + serverIP + (StringUtil.isNotBlank(serverPort) ? (":" + serverPort) : "")
			+ (StringUtil.isNotBlank(serverName) ? ("/" + serverName) : "") + "/services";

	// 用于文件上传的请求地址
	private static String formUpLoadPath = serverProtocol + serverIP + (StringUtil.isNotBlank(serverPort) ? (":" + serverPort) : "")
			+ (StringUtil.isNotBlank(serverName) ? ("/" + serverName) : "");

	// 用户模块的请求路径
	/*** 获取用户激活码 **/
	public static String getRegisterKeyCode = "/user/1.0/getRegisterKeyCode";
	/** 校验激活码合法信息 */
	public static String verifyPCode = "/user/1.0/verifyPCode";
	/** 注册 */
	public static String registUserInfo = "/qcslUser/1.0/registUserInfo";
	/** 获取用户修改密码的激活码 */
	public static String getForgetKeyCode = "/user/1.0/getForgetKeyCode";
	/** 检查激活码合法信息 */
	public static String verifyModifyPwdCode = "/user/1.0/verifyModifyPwdCode";
	/** 修改密码 */
	public static String modifyPassword = "/user/1.0/modifyPassword";
	/** 登录 */
	public static String logInApp = "/qcslUser/1.0/logInApp";
	/** 根据id获取用户文件 */
	public static String getUsersFileById = "/qcslUser/1.0/getUsersFileById/{id}/{fileType}/over";
	/** 更新用户个人信息 */
	public static String updateUserInfo = "/qcslUser/1.0/updateUserInfo";
	/** 获取用户个人信息 */
	public static String getUserInfo = "/qcslUser/1.0/getUserInfo";
	/** 退出 */
	public static String logOutApp = "/qcslUser/1.0/logOutApp";
	/** 修改头像 */
	public static String uploadProtrait = "/qcslUser/web/uploadProtrait.do";
	/** 注销 */
	public static String cancelApp = "/qcslUser/1.0/cancelApp";

	// 车辆模块的请求路径
	/** 获取所有小区以及车辆信息 */
	public static String getCommunityAndCarInfo = "/services/community/getCommunityAndCarInfo";
	/** 获取所有小区 */
	public static String getAllCommunity = "/community/getAll";
	/** 根据小区查询车辆 */
	public static String getAllByCommunity = "/car/getAllByCommunity";
	/** 某一辆车的信息 */
	public static String getCarInfo = "/car/getCarInfo";

	// 订单模块的请求路径
	/** 预定 */
	public static String reserve = "/route/1.0/reserve";
	/*** 取消预定 **/
	public static String cancelReserve = "/route/1.0/cancelReserve";
	/***** 取车 **/
	public static String obtainCar = "/route/1.0/obtainCar";
	/** 寻车 */
	public static String seekCar = "/route/1.0/seekCar";
	/**** 获取未完成订单 ***/
	public static String incompleteOrder = "/route/1.0/incompleteOrder";
	/***** 开锁 **/
	public static String unlock = "/route/1.0/unlock";
	/** 锁车 */
	public static String lock = "/route/1.0/lock";
	/***** 还车 **/
	public static String retCar = "/route/1.0/retCar";
	/** 更新预定 */
	public static String updateReserve = "/route/1.0/updateReserve";
	/**** 长租预约 **/
	public static String longAppointment = "/route/1.0/longAppointment";
	/****** 长租预约状态下取车 **/
	public static String reserveCar = "/route/1.0/reserveCar";
	/**** 长租预约状态下取消预约 */
	public static String cancelReserveCar = "/route/1.0/cancelReserveCar";
	/**** 订单详情 ****/
	public static String routeDetail = "/route/1.0/routeDetail";
	/**** 获取 非长租 订单 */
	public static String routeList = "/route/1.0/routeList";
	/**** 单独获取长租订单 */
	public static String longRentList = "/route/1.0/longRentList";
	/**** 获取限制时长 */
	public static String getLimitTime = "/route/1.0/getLimitTime";
	/**** 删除订单 */
	public static String deleteRoute = "/route/1.0/delete";

	// 用户认证请求路径
	public static String userAuthen_user = "/userAuthen/web/authen.do";
	/** 获取用户认证信息 */
	public static String getUserAuthInfo = "/qcslUser/1.0/getUserAuthInfo";
	/** 查看详情 */
	public static String seeDetail = "/route/1.0/seeDetail";
	/** 账户信息列表 */
	public static String myDetailList = "/money/myDetailList";
	// 账户模块
	/** 获取我的钱包信息 */
	public static String myWallet = "/wallet/myWallet";
	/** 预支付请求 */
	public static String prePay = "/wallet/prePay";
	/** 请求退款 */
	public static String refundDeposit = "/wallet/refundDeposit";
	/** 查询退款结果 */
	public static String refundResult = "/wallet/refundResult";
	/** 获取充值结果 */
	public static String getRechargeResult = "/wallet/getRechargeResult";

	// 根据请求套路 配置两种请求路径获取方式
	/** Get请求和Post请求读取域名方式使用的拼装链接的方式 */
	public static String getRequestPostPath(String path) {
		// The path is appended exactly as given, so it must start with "/".
		return serverPath + path;
	}

	public static String getFormUploadPath(String path) {
		// Same as getRequestPostPath but without the "/services" suffix.
		return formUpLoadPath + path;
	}

	/**
	 * 针对 Get请求方式 传进来的链接存在{userId}形如此种情况的情况 需要根据相应的key值进行拼接
	 */
	public static String getRequestGetPath(String getPath, HashMap<String, Object> parasMap) {
		// A null map leaves the path unfilled and only adds the base.
		if (parasMap != null) {
			int count = StringUtil.countMatches("\\u007B", getPath);
			// Placeholders are filled only when the count from StringUtil.countMatches is positive
			// and equals the number of map entries; otherwise the path is returned with its braces
			// intact.
			if (count > 0 && count == parasMap.size()) {
				Set<String> keySets = parasMap.keySet();
				for (String key : keySets) {
					// A key missing from the path or mapped to null is skipped, leaving its
					// placeholder, and String.replace swaps every occurrence. For getUsersFileById
					// with id 5 and fileType 2 the path becomes
					// "/qcslUser/1.0/getUsersFileById/5/2/over".
					if (getPath.contains("{" + key + "}") && parasMap.get(key) != null) {
						getPath = getPath.replace("{" + key + "}", parasMap.get(key).toString());
					}
				}
			}
		}
		return serverPath + getPath;
	}

}
