package com.symetor.publicservice.outbound.util;

import com.symetor.publicservice.outbound.RestOutboundExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取动态口令（token），请求由 RestOutboundExecutor.getDynamicWord 发出。
 */
public class DynamicPwdUtil {

	public static String getDynamicWord(String address, String appId, String appSecret, String businessId) {
		return RestOutboundExecutor.getDynamicWord(address, appId, appSecret, businessId, timeoutOptions());
	}

	/**
	 * The connect and read timeouts of Constants, under the keys that HttpUtil reads.
	 */
	static Map<String, String> timeoutOptions() {
		Map<String, String> options = new HashMap<String, String>();
		options.put("connectTimeout", String.valueOf(Constants.CONNECT_TIMEOUT));
		options.put("readTimeout", String.valueOf(Constants.READ_TIMEOUT));
		return options;
	}
}
