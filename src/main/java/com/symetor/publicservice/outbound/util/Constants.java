package com.symetor.publicservice.outbound.util;

import com.symetor.publicservice.outbound.constants.HttpConstants;

/**
 * Global settings. None is final: OpenPlatformClient's constructor and setters write them, and
 * they apply to every client.
 */
public class Constants {

	// 建立连接超时时间（毫秒）
	public static Integer CONNECT_TIMEOUT = HttpConstants.connectTimeout;

	// 读取响应超时时间（毫秒）
	public static Integer READ_TIMEOUT = HttpConstants.readTimeout;

	// 默认租户号，OpenPlatformClient 构造时写入 areaCode
	public static String C_TENANCY_ID_DEFAULT;

	// 开放平台 SM2 公钥（未压缩点的十六进制），用于协商工作密钥；默认值为 stubs/ 中替身平台的公钥
	public static String PLATFORM_SM2_PUBLIC_KEY = "04990e7bec2006a0e43447e271c4234814f31103a1580620ad05dffd0168f409a8"
			+ "bd4eaeb6ef1416086f85645be46ba4bf04b9af1f4a5dec176e4c17f97dad8348";
}
