package com.symetor.publicservice.outbound.util;

import com.symetor.publicservice.outbound.RestOutboundExecutor;
import com.symetor.publicservice.outbound.pojo.TransKey;
import com.symetor.publicservice.outbound.pojo.WorkKeyNegoCpa;
import com.dean.ccbft.es.entity.DCSSecException;

/**
 * 工作密钥协商：把 appSecret、PS2 密钥与算法经 SM2 交给平台，换回动态口令与工作密钥密文。
 */
public class ConsultUtil {

	public static WorkKeyNegoCpa workKey(String address, String appId, String appSecret, String businessId,
			String key, String code) throws DCSSecException {
		TransKey transKey = new TransKey();
		transKey.setAppSecret(appSecret);
		transKey.setCipherKey(key);
		transKey.setEncAlg(code);
		// The pbe is the one RestOutBoundInVo.init() keeps, since the key cipher only works with it.
		return RestOutboundExecutor.getTransKey(address + "/psp/getTransKey", appId, "PBE_KEY_PLACEHOLDER",
				Constants.PLATFORM_SM2_PUBLIC_KEY, transKey, DynamicPwdUtil.timeoutOptions());
	}
}
