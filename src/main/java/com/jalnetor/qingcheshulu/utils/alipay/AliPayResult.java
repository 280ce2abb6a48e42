package com.jalnetor.qingcheshulu.utils.alipay;

import java.util.Map;

/**
 * Reads the map Alipay's PayTask.payV2 returns (keys resultStatus and result).
 */
public class AliPayResult {
	private String resultStatus;
	private String result;

	public AliPayResult(Map<String, String> rawResult) {
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
			result = rawResult.get("result");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
