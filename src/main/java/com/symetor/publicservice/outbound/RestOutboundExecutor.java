/*
 * Sends outbound REST calls to a remote service, optionally signing the request and encrypting its
 * body, then decrypting the reply into a ResponseMessage. The deprecated entries collect their
 * inputs from a RestOutBoundInVo and pass them to getResponseMessage. That method sends
 * PS2-encrypted or file-bearing requests to the binary callService overload, and everything else
 * down a JSON string path that may SM4-encrypt through SecurityUtil. The service-call paths keep
 * one order: check required strings, sign the plaintext, encrypt, send with the signature header,
 * then decrypt the reply. Timeouts come from OpenPlatformClient's static settings, falling back to
 * Constants; getDynamicWord and getTransKey separately fetch a dynamic password.
 */
package com.symetor.publicservice.outbound;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.publicservice.outbound.constants.HttpConstants;
import com.symetor.publicservice.outbound.enumeration.RequestHeaderEnum;
import com.symetor.publicservice.outbound.enumeration.RequestMethodEnum;
import com.symetor.publicservice.outbound.enumeration.SecurityEnum;
import com.symetor.publicservice.outbound.enumeration.SignatureEnum;
import com.symetor.publicservice.outbound.enumeration.SwitchEnum;
import com.symetor.publicservice.outbound.exception.ServiceInvokeException;
import com.symetor.publicservice.outbound.pojo.Ecrp;
import com.symetor.publicservice.outbound.pojo.OpenPlatformClient;
import com.symetor.publicservice.outbound.pojo.ResponseMessage;
import com.symetor.publicservice.outbound.pojo.RestOutBoundInVo;
import com.symetor.publicservice.outbound.pojo.TransKey;
import com.symetor.publicservice.outbound.pojo.WorkKeyNegoCpa;
import com.symetor.publicservice.outbound.util.AESUtil;
import com.symetor.publicservice.outbound.util.Constants;
import com.symetor.publicservice.outbound.util.HttpMultipartUtil;
import com.symetor.publicservice.outbound.util.HttpUtil;
import com.symetor.publicservice.outbound.util.SecurityUtil;
import com.symetor.publicservice.outbound.util.SignatureUtil;
import com.symetor.publicservice.outbound.util.StringUtils;
import com.dean.ccbft.es.DCSAPPClientAPI;
import com.dean.ccbft.es.entity.DCSSecException;
import com.dean.ccbft.es.entity.RetCipherKey;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static methods; apart from the logger no state is kept, and timeouts are read from
 * OpenPlatformClient afresh on each call.
 */
public class RestOutboundExecutor {

    private static Logger log = LoggerFactory.getLogger(RestOutboundExecutor.class);

    /**
     * Flattens a RestOutBoundInVo into the positional arguments of getResponseMessage. init() runs
     * first so that any defaults it fills in are seen by the getters below.
     */
    @Deprecated
    public static ResponseMessage callService(RestOutBoundInVo restOutBoundInVo) {

        // 参数初始化
        restOutBoundInVo.init();

        // 输入参数
        String address = restOutBoundInVo.getAddress();
        String uri = restOutBoundInVo.getUri();
        String appId = restOutBoundInVo.getAppId();
        String userId = restOutBoundInVo.getUserId();
        String appSecret = restOutBoundInVo.getAppSecret();
        String businessId = restOutBoundInVo.getBusinessId();
        String pbe = restOutBoundInVo.getPbe();
        // getEcrp() is dereferenced with no null check, so an Ecrp must be present once init() has
        // returned.
        String keyFactor = restOutBoundInVo.getEcrp().getKey();
        Map<String, String> secretParam = restOutBoundInVo.getSecretParam();
        Map<String, String> requestParam = restOutBoundInVo.getRequestParam();
        Map<String, String> requestHeader = restOutBoundInVo.getRequestHeader();
        Map<String, String> fileMap = restOutBoundInVo.getFileMap();
        Object requestBody = restOutBoundInVo.getRequestBody();


        // A null proxy means a direct connection. A proxy is built only when the proxy switch is
        // on, from the configured host and port.
        Proxy proxy = null;
        if (restOutBoundInVo.getAccessProxy().isProxySwitch()) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(restOutBoundInVo.getAccessProxy().getProxyAddress(),
                    restOutBoundInVo.getAccessProxy().getProxyPort()));
        }

        return getResponseMessage(restOutBoundInVo.getHttpMethod(), address, uri, appId, userId, appSecret, businessId,
                pbe, keyFactor, secretParam, requestParam, requestHeader, fileMap, requestBody, proxy);

    }

    /**
     * Shared body of the deprecated entries. secretParam and requestHeader must be non-null,
     * because containsKey and keySet are called on them before anything else.
     */
    private static ResponseMessage getResponseMessage(RequestMethodEnum requestMethod, String address, String uri,
                                                      String appId, String userId, String appSecret, String businessId, String pbe,
                                                      String keyFactor, Map<String, String> secretParam, Map<String, String> requestParam,
                                                      Map<String, String> requestHeader, Map<String, String> fileMap, Object requestBody, Proxy proxy) {

        ResponseMessage responseMessage = null;
        // 判断参数
        checkParams(address, uri, appId, appSecret, businessId);
        // Runs before routing so that headers merged from the custom-header JSON reach both the
        // binary path and the JSON path.
        checkRequestHeader(requestHeader);

        // 判断加密转换，ps2加密或带文件的请求走二进制请求
        if ((secretParam.containsKey(SwitchEnum.ECRP.getCode())
                && SecurityEnum.PS2.getCode().equalsIgnoreCase(secretParam.get(SwitchEnum.ECRP.getCode())))
                || (fileMap != null && fileMap.size() > 0)) {
            // Binary route, taken when ecrp is ps2 (case-insensitive) or at least one file is
            // attached; for example, ecrp=PS2 with no files still comes here. userId is not passed
            // on. That overload signs, encrypts and decrypts by itself, so its result is returned
            // as is.
            responseMessage = callService(address, uri, appId, appSecret, businessId, pbe, keyFactor, secretParam,
                    requestParam, requestHeader, fileMap, requestBody, proxy);
            log.info("Response = " + responseMessage);
            return responseMessage;
        }

        // 加密策略为非二进制的情况执行下面的普通请求
        // 请求头
        log.info("Request Header = [{}]" + requestHeader.keySet());

        // 请求参数
        String requestBodyJsonString = JSON.toJSONString(requestBody);
        log.info("Request = [{}]" + requestBodyJsonString);

        // 签名校验
        String signStr = checkSign(uri, appSecret, businessId, requestBodyJsonString, secretParam, requestHeader);

        // The signature above was computed over the plaintext JSON before any encryption, so it
        // covers the unencrypted body.
        String requestBodyJsonStringCipher = null;
        boolean isNeedEncrypt = false;

        // SM4 is the only algorithm this path encrypts with. Any other ecrp value, or SM4 with an
        // empty pbe or keyFactor, throws instead of sending plaintext. With no ecrp key the body
        // goes out unencrypted and only a warning is logged.
        if (secretParam.containsKey(SwitchEnum.ECRP.getCode())) {
            // 加密策略为非二进制的情况，进行sm4加密
            if (SecurityEnum.SM4.getCode().equalsIgnoreCase(secretParam.get(SwitchEnum.ECRP.getCode()))
                    && (!(StringUtils.isEmpty(pbe)) && !(StringUtils.isEmpty(keyFactor)))) {
                try {
                    // An encryption failure of any type is rethrown as ServiceInvokeException
                    // carrying the original message.
                    requestBodyJsonStringCipher = SecurityUtil.encryptDataBySte(userId, pbe, keyFactor,
                            requestBodyJsonString);
                    isNeedEncrypt = true;
                } catch (Exception e) {
                    log.error("Security Encrypt [fail]. Error Message = " + e.getMessage());
                    throw new ServiceInvokeException("Security Encrypt [fail]. Error Message = " + e.getMessage());
                }
            } else {
                throw new ServiceInvokeException("Security Encrypt [fail] by wrong input params: ecrp = "
                        + secretParam.get(SwitchEnum.ECRP.getCode()));
            }
        } else {
            log.warn("Encode [ignore]. secretParam.ecrp = {}" + secretParam.get(SwitchEnum.ECRP.getCode()));
        }

        // http发送
        String url = address + uri;

        // Returns null for a null or empty map, in which case the url stays address + uri.
        String requestParamUri = checkRequestParam(requestParam);


        if (!StringUtils.isEmpty(requestParamUri)) {
            url = url + requestParamUri;
        }

        // isNeedEncrypt becomes true only after encryptDataBySte has returned, so the cipher text
        // is chosen only when it was produced.
        String body = isNeedEncrypt ? requestBodyJsonStringCipher : requestBodyJsonString;

        if (StringUtils.hasText(signStr)) {
            // The signature header is put into the caller's own map, so that map is changed by
            // this call.
            requestHeader.put(RequestHeaderEnum.SIGNATURE.getCode(), signStr);
        }

        Map<String, String> options = new HashMap<String, String>();

        // A null static timeout falls back to its Constants default. Both timeouts reach HttpUtil
        // as strings in the options map.
        Integer connectTimeout = OpenPlatformClient.getConnectTimeout() == null ? Constants.CONNECT_TIMEOUT : OpenPlatformClient.getConnectTimeout();
        Integer readTimeout = OpenPlatformClient.getReadTimeout() == null ? Constants.READ_TIMEOUT : OpenPlatformClient.getReadTimeout();
        options.put("connectTimeout", String.valueOf(connectTimeout));
        options.put("readTimeout", String.valueOf(readTimeout));
        // Only POST and GET are dispatched. For any other method no request is sent and
        // responseMessage stays null.
        String httpMethod = requestMethod.getMethod();
        if (httpMethod.equalsIgnoreCase("post")) {
            responseMessage = HttpUtil.sendPost(url, body, requestHeader, options, proxy);
        } else if (httpMethod.equalsIgnoreCase("get")) {
            responseMessage = HttpUtil.sendGet(url, requestHeader, options, proxy);
        }

        log.info("Response = " + responseMessage);

        // 处理返回实例
        return instanceResponseMessage(businessId, responseMessage, isNeedEncrypt, pbe, keyFactor);

    }


    /**
     * Builds a RestOutBoundInVo from individual flags and delegates to
     * callService(RestOutBoundInVo). Only uri, method, businessId, body, headers, the Ecrp and the
     * sign and token flags are set here. address, appId and appSecret come from whatever
     * RestOutBoundInVo and its init() supply, and checkParams rejects the call if they are empty.
     */
    @Deprecated
    public static ResponseMessage callService(String uri, RequestMethodEnum httpMethod, String businessId,
                                              SecurityEnum securityType, String keyFactor, boolean securitySwitch,
                                              boolean checkSign, boolean checkToken, Map<String, String> requestHeader,
                                              Map<String, String> customerHeader, Object requestBody) {

        RestOutBoundInVo inVo = new RestOutBoundInVo();

        inVo.setUri(uri);
        inVo.setHttpMethod(httpMethod);
        inVo.setBusinessId(businessId);
        inVo.setRequestBody(requestBody);

        // With securitySwitch off no Ecrp is set here, and the vo keeps whatever it holds by
        // default.
        if (securitySwitch) {
            Ecrp ecrp = new Ecrp(securityType, keyFactor, true);
            inVo.setEcrp(ecrp);
        }

        // Headers are copied into the vo's own maps rather than replacing them, and null arguments
        // are skipped.
        if (requestHeader != null) {
            inVo.getRequestHeader().putAll(requestHeader);
        }

        if (customerHeader != null) {
            inVo.getCustomerHeader().putAll(customerHeader);
        }

        inVo.setSign(checkSign);
        inVo.setHasToken(checkToken);

        return callService(inVo);
    }

    /**
     * Rest组件出网处理入口
     *
     * @param address       请求地址
     * @param uri           uri
     * @param appId         appId
     * @param userId        X-UserId用户信息
     * @param appSecret     appSecret
     * @param businessId    businessId
     * @param pbe           加密密码
     * @param keyFactor     加密密钥
     * @param secretParam   加解密算法参数
     * @param requestParam  http请求中的查询参数
     * @param requestHeader 请求头
     * @param requestBody   请求内容为json类型
     * @return 响应信息
     */
    public static ResponseMessage callService(String address, String uri, String appId, String userId, String appSecret,
                                              String businessId, String pbe, String keyFactor, Map<String, String> secretParam,
                                              Map<String, String> requestParam, Map<String, String> requestHeader, Object requestBody) {
        // Unlike getResponseMessage, this overload does not merge the custom-header entry, takes
        // no proxy and always sends POST. requestHeader and secretParam must be non-null because
        // they are read straight away.
        checkParams(address, uri, appId, appSecret, businessId);
        log.info("Request Header = [{}]" + requestHeader.keySet());
        String requestBodyJsonString = JSON.toJSONString(requestBody);
        log.info("Request = [{}]" + requestBodyJsonString);

        // 签名校验
        String signStr = checkSign(uri, appSecret, businessId, requestBodyJsonString, secretParam, requestHeader);

        String requestBodyJsonStringCipher = null;
        boolean isNeedEncrypt = false;

        // 加密策略为非二进制的情况，进行sm4加密
        if (secretParam.containsKey(SwitchEnum.ECRP.getCode())) {
            // As in getResponseMessage, only SM4 with both pbe and keyFactor encrypts. Here
            // ecrp=ps2 also throws, because this overload never takes the binary route.
            if (SecurityEnum.SM4.getCode().equalsIgnoreCase(secretParam.get(SwitchEnum.ECRP.getCode()))
                    && (!(StringUtils.isEmpty(pbe)) && !(StringUtils.isEmpty(keyFactor)))) {
                try {
                    requestBodyJsonStringCipher = SecurityUtil.encryptDataBySte(userId, pbe, keyFactor,
                            requestBodyJsonString);
                    isNeedEncrypt = true;
                } catch (Exception e) {
                    log.error("Security Encrypt [fail]. Error Message = " + e.getMessage());
                    throw new ServiceInvokeException("Security Encrypt [fail]. Error Message = " + e.getMessage());
                }
            } else {
                throw new ServiceInvokeException("Security Encrypt [fail] by wrong input params: ecrp = "
                        + secretParam.get(SwitchEnum.ECRP.getCode()));
            }
        } else {
            log.warn("Encode [ignore]. secretParam.ecrp = {}" + secretParam.get(SwitchEnum.ECRP.getCode()));
        }

        // http发送
        String url = address + uri;

        // checkRequestParam turns {a=1, b=2} into "?a=1&b=2", following the map's iteration order,
        // and that is appended after the uri.
        String requestParamUri = checkRequestParam(requestParam);


        if (!StringUtils.isEmpty(requestParamUri)) {
            url = url + requestParamUri;
        }

        String body = isNeedEncrypt ? requestBodyJsonStringCipher : requestBodyJsonString;

        if (StringUtils.hasText(signStr)) {
            requestHeader.put(RequestHeaderEnum.SIGNATURE.getCode(), signStr);
        }

        Map<String, String> options = new HashMap<String, String>();
        Integer connectTimeout = OpenPlatformClient.getConnectTimeout() == null ? Constants.CONNECT_TIMEOUT : OpenPlatformClient.getConnectTimeout();
        Integer readTimeout = OpenPlatformClient.getReadTimeout() == null ? Constants.READ_TIMEOUT : OpenPlatformClient.getReadTimeout();

        options.put("connectTimeout", String.valueOf(connectTimeout));
        options.put("readTimeout", String.valueOf(readTimeout));
        // This sendPost variant takes the body as a String and no proxy.
        ResponseMessage responseMessage = HttpUtil.sendPost(url, body, requestHeader, options);

        log.info("Response = " + responseMessage);

        // 处理返回实例
        return instanceResponseMessage(businessId, responseMessage, isNeedEncrypt, pbe, keyFactor);
    }


    /**
     * 获取动态口令，appSecret放在请求体中传输
     *
     * @param address    请求地址
     * @param appId      appId
     * @param appSecret  appSecret
     * @param businessId businessId
     * @param options    连接，读取等超时设置参数
     * @return 动态口令
     */
    public static String getDynamicWord(String address, String appId, String appSecret, String businessId,
                                        Map<String, String> options) {

        // address, appId and appSecret must be non-null and non-empty. businessId is not checked
        // and is put into the header map as given, even if null.
        if (null == address || "".equals(address)) {
            throw new ServiceInvokeException("address不能为空！");
        }
        if (null == appId || "".equals(appId)) {
            throw new ServiceInvokeException("appId不能为空！");
        }
        if (null == appSecret || "".equals(appSecret)) {
            throw new ServiceInvokeException("appSecret不能为空！");
        }

        Map<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("C-App-Id", appId);
        requestHeader.put("C-Business-Id", businessId);
        requestHeader.put("Content-Type", "application/json");

        ResponseMessage responseMessage = null;
        // The secret travels in a JSON body of the form {"appSecret": "..."}, not in a header or
        // the query string. body.getBytes() uses the platform default charset.
        String url = address + "/psp/getDynamicPassword";
        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("appSecret", appSecret);
        String body = JSON.toJSONString(requestParam);
        responseMessage = HttpUtil.sendPost(url, body.getBytes(), requestHeader, options);

        try {
            // The reply must be a JSON object; its C-Response-Body field is cast to String and
            // returned directly, and a missing field yields null. A parse failure or a non-string
            // field ends in ServiceInvokeException carrying the raw body.
            String result = responseMessage.getResponseBody();
            Map map = JSON.parseObject(result, Map.class);
            String dynamicPassword = (String) map.get("C-Response-Body");
            return dynamicPassword;
        } catch (Exception e) {
            log.error("获取动态口令失败", e);
            throw new ServiceInvokeException("获取动态口令失败：" + responseMessage.getResponseBody());
        }
    }

    /**
     * 检验参数
     *
     * @param address
     * @param uri
     * @param appId
     * @param appSecret
     * @param businessId
     */
    private static void checkParams(String address, String uri, String appId, String appSecret, String businessId) {
        // Throws if any of the five strings is empty by StringUtils.isEmpty. pbe, keyFactor and
        // userId are not checked here.
        if (StringUtils.isEmpty(address) || StringUtils.isEmpty(uri) || StringUtils.isEmpty(appId)
                || StringUtils.isEmpty(appSecret) || StringUtils.isEmpty(businessId)) {
            throw new ServiceInvokeException("Invalid [input params].");
        }
    }

    /**
     * If the custom-header key is present, its value is parsed as JSON and every entry is merged
     * into requestHeader in place, overwriting headers of the same name; for example, a value of
     * {"X-A":"1"} adds header X-A=1. The custom-header entry itself stays in the map. A value that
     * does not parse to a JSON object throws. The same map is returned, and the caller ignores the
     * return value.
     */
    private static Map<String, String> checkRequestHeader(Map<String, String> requestHeader) {
        // 处理请求头自定义参数
        if (requestHeader.containsKey(RequestHeaderEnum.CUSTOM_HEADER.getCode())) {
            Map<String, String> customerHeader = (Map) JSON.parse(
                    requestHeader.get(RequestHeaderEnum.CUSTOM_HEADER.getCode()));
            requestHeader.putAll(customerHeader);
        }
        return requestHeader;
    }

    /**
     * Builds the query string by appending key=value& for each entry and then deleting the last
     * character, the trailing &, so {a=1} gives "?a=1". Keys and values are appended exactly as
     * stored.
     */
    private static String checkRequestParam(Map<String, String> requestParam) {

        if (requestParam == null || requestParam.isEmpty()) {
            return null;
        }

        StringBuffer sb = new StringBuffer("?");

        for (Iterator keyIterator = requestParam.keySet().iterator(); keyIterator.hasNext(); ) {
            String key = (String) keyIterator.next();
            sb.append(key).append("=").append(requestParam.get(key)).append("&");
        }

        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * Signs whenever secretParam contains the sgn key, whatever value that key maps to. The
     * dynamic password is read from the request header map, and the whole header map is also
     * handed to SignatureUtil. Returns null when not signing, so callers add the signature header
     * only if text came back.
     */
    private static String checkSign(String uri, String appSecret, String businessId, String requestBodyJsonString,
                                    Map<String, String> secretParam, Map<String, String> requestHeader)
            throws ServiceInvokeException {
        String signStr = null;
        // 签名校验
        if (secretParam.containsKey(SwitchEnum.SGN.getCode())
                || SignatureEnum.HMAC_SHA1.getCode().equalsIgnoreCase(secretParam.get(SwitchEnum.SGN.getCode()))) {
            String dynamicPwd = requestHeader.get(RequestHeaderEnum.DYNAMIC_PASSWORD.getCode());
            try {
                signStr = SignatureUtil.signature(uri, appSecret, businessId, requestBodyJsonString, dynamicPwd,
                        requestHeader);
            } catch (Exception e) {
                log.error("Signature [fail]. Error Message = " + e.getMessage());
                throw new ServiceInvokeException("Signature [fail]. Error Message = " + e.getMessage());
            }
            log.info("Signature [success]. Result = + " + signStr);
        } else {
            log.warn("Signature [ignore]. secretParam.sgn = " + secretParam.get(SwitchEnum.SGN.getCode()));
        }
        return signStr;
    }

    /**
     * Byte overload for multipart bodies. It makes the same decision and handles errors the same
     * way as the String version, but the signature is computed over the raw body bytes.
     */
    private static String checkSign(String uri, String appSecret, String businessId, byte[] bodyByte,
                                    Map<String, String> secretParam, Map<String, String> requestHeader)
            throws ServiceInvokeException {
        String signStr = null;

        if (secretParam.containsKey(SwitchEnum.SGN.getCode())
                || SignatureEnum.HMAC_SHA1.getCode().equalsIgnoreCase(secretParam.get(SwitchEnum.SGN.getCode()))) {
            String dynamicPwd = requestHeader.get(RequestHeaderEnum.DYNAMIC_PASSWORD.getCode());
            try {
                signStr = SignatureUtil.signature(uri, appSecret, businessId, bodyByte, dynamicPwd, requestHeader);
            } catch (Exception e) {
                log.error("Signature [fail]. Error Message = " + e.getMessage());
                throw new ServiceInvokeException("Signature [fail]. Error Message = " + e.getMessage());
            }
            log.info("Signature [success]. Result = + " + signStr);
        } else {
            log.warn("Signature [ignore]. secretParam.sgn = " + secretParam.get(SwitchEnum.SGN.getCode()));
        }
        return signStr;
    }

    /**
     * 处理返回实例
     *
     * @param businessId
     * @param responseMessage
     * @param isNeedEncrypt
     * @param pbe
     * @param keyFactor
     * @return 处理后的响应信息
     */
    private static ResponseMessage instanceResponseMessage(String businessId, ResponseMessage responseMessage, boolean isNeedEncrypt, String pbe, String keyFactor) {
        // businessId is set before the encryption check, so every returned message carries it,
        // including one returned undecrypted.
        responseMessage.setBusinessId(businessId);

        if (isNeedEncrypt) {
            try {
                // 判断是否以{开头，如果是，不进行sm4解密
                String responseBody = responseMessage.getResponseBody();
                // A body that starts with { is treated as plain JSON and returned undecrypted,
                // with its bytes and body left as received.
                if (responseBody.startsWith("{")) {
                    return responseMessage;
                }
                byte[] responseBytes = responseMessage.getResponseBytes();
                // Decrypts the raw response bytes with a null userId. The plaintext replaces both
                // the body string (in the default charset) and the bytes.
                byte[] plain = SecurityUtil.decryptDataBySte(null, pbe, keyFactor, responseBytes);
                responseMessage.setResponseBody(new String(plain));
                responseMessage.setResponseBytes(plain);
            } catch (DCSSecException e) {
                log.error("sm4数据解密失败， Error Message = " + e.getMessage());
                throw new ServiceInvokeException("sm4数据解密失败，Error Message = " + e.getMessage());
            }
        }
        log.info("ResponseMessage = " + responseMessage.toString());
        return responseMessage;
    }

    /**
     * 密钥交换接口
     *
     * @param url
     * @param userId
     * @param pbe
     * @param pubkey
     * @param transKey
     * @return 工作密钥协商结果
     */
    public static WorkKeyNegoCpa getTransKey(String url, String userId, String pbe, String pubkey,
                                             TransKey transKey) throws DCSSecException {
        // Rejects a null transKey before any negotiation starts. The JSON of transKey goes with
        // userId, pbe and pubkey to the negotiation call. Its keySM2Cipher becomes the request
        // body, and its keyCipher is later used to decrypt the reply.
        if (transKey == null) {
            throw new ServiceInvokeException("需要加密的敏感数据不能为空！");
        }
        String plain = JSON.toJSONString(transKey);
        // A DCSSecException from the negotiation is not caught and reaches the caller.
        RetCipherKey retCipherKey = SecurityUtil.workkey_nego_and_data_encrypt_cpa(userId, pbe, pubkey, plain);
        Map<String, String> options = new HashMap<String, String>();
        options.put("connectTimeout", String.valueOf(HttpConstants.connectTimeout));
        options.put("readTimeout", String.valueOf(HttpConstants.readTimeout));
        // Timeouts here come from HttpConstants, not from OpenPlatformClient.
        ResponseMessage responseMessage = HttpUtil.sendPost(url, retCipherKey.getKeySM2Cipher(), options);
        WorkKeyNegoCpa workKeyNegoCpa = new WorkKeyNegoCpa();
        try {
            byte[] responseByte = responseMessage.getResponseBytes();
            // The reply is decrypted with keyCipher and then parsed twice. The outer JSON's
            // C-Response-Body field is a string holding inner JSON, and that inner JSON's
            // dynamicPassword field becomes the result. Any failure in these steps is reported as
            // ServiceInvokeException with the raw reply body.
            byte[] decryptByte = DCSAPPClientAPI.data_decrypt_cpa(userId.getBytes(), pbe.getBytes(),
                    retCipherKey.getKeyCipher(), responseByte);// 解密返回的密文
            String responseBody = new String(decryptByte);
            Map map = JSON.parseObject(responseBody, Map.class);
            responseBody = (String) map.get("C-Response-Body");
            log.info("Response = " + responseMessage);
            Map dynamicPasswordMap = JSONObject.parseObject(responseBody, Map.class);
            String dynamicPassword = (String) dynamicPasswordMap.get("dynamicPassword");
            workKeyNegoCpa.setDynamicPassword(dynamicPassword);
        } catch (Exception e) {
            throw new ServiceInvokeException("获取动态口令失败：" + responseMessage.getResponseBody());
        }
        // The returned cipher key is keyCipher turned into a String with the platform default
        // charset.
        workKeyNegoCpa.setCipherKey(new String(retCipherKey.getKeyCipher()));
        return workKeyNegoCpa;
    }

    /**
     * Same as the overload above, except that the caller supplies the options map, so no timeouts
     * are filled in here.
     */
    public static WorkKeyNegoCpa getTransKey(String url, String userId, String pbe, String pubkey, TransKey transKey,
                                             Map<String, String> options) throws DCSSecException {
        if (transKey == null) {
            throw new ServiceInvokeException("需要加密的敏感数据不能为空！");
        }
        String plain = JSON.toJSONString(transKey);
        RetCipherKey retCipherKey = SecurityUtil.workkey_nego_and_data_encrypt_cpa(userId, pbe, pubkey, plain);
        byte[] keySM2Cipher = retCipherKey.getKeySM2Cipher();

        ResponseMessage responseMessage = HttpUtil.sendPost(url, keySM2Cipher, options);
        WorkKeyNegoCpa workKeyNegoCpa = new WorkKeyNegoCpa();
        try {
            byte[] responseBytes = responseMessage.getResponseBytes();
            byte[] decryptByte = DCSAPPClientAPI.data_decrypt_cpa(userId.getBytes(), pbe.getBytes(),
                    retCipherKey.getKeyCipher(), responseBytes);// 解密返回的密文
            String responseBody = new String(decryptByte);
            Map map = JSON.parseObject(responseBody, Map.class);
            responseBody = (String) map.get("C-Response-Body");
            log.info("Response = " + responseMessage);
            Map dynamicPasswordMap = JSONObject.parseObject(responseBody, Map.class);
            String dynamicPassword = (String) dynamicPasswordMap.get("dynamicPassword");
            workKeyNegoCpa.setDynamicPassword(dynamicPassword);
        } catch (Exception e) {
            throw new ServiceInvokeException("获取动态口令失败：" + responseMessage.getResponseBody());
        }
        workKeyNegoCpa.setCipherKey(new String(retCipherKey.getKeyCipher()));
        return workKeyNegoCpa;
    }

    /**
     * 文件请求json字段处理
     *
     * @param address
     * @param appId
     * @param appSecret
     * @param businessId
     * @param secretParam
     * @param requestParam
     * @param requestHeader
     * @param requestBody
     * @return 响应信息
     */
    public static ResponseMessage callService(String address, String uri, String appId, String appSecret,
                                              String businessId, String pbe, String keyFactor, Map<String, String> secretParam,
                                              Map<String, String> requestParam, Map<String, String> requestHeader, Map<String, String> fileMap,
                                              Object requestBody, Proxy proxy) {
        // checkParams runs first. requestHeader and secretParam must be non-null, because the
        // headers are logged and checkSign reads secretParam before the later null check on it.
        checkParams(address, uri, appId, appSecret, businessId);
        log.info("Request Header = [{}]" + requestHeader.keySet());

        String url = address + uri;

        StringBuilder addrSb = new StringBuilder();
        addrSb.append(url);

        byte[] bodyByte = null;
        String signStr = "";
        // The query is built only for a non-empty map. entrySize puts & before every entry but the
        // first, giving for example url?a=1&b=2. url is reassigned whenever requestParam is
        // non-null, which for an empty map is just address + uri again.
        if (null != requestParam) {
            if (requestParam.size() > 0) {
                addrSb.append("?");
                int entrySize = 0;
                Iterator paramIterator = requestParam.entrySet().iterator();
                while (paramIterator.hasNext()) {
                    Map.Entry paramEntry = (Map.Entry) paramIterator.next();
                    if (entrySize != 0) {
                        addrSb.append("&");
                    }
                    addrSb.append((String) paramEntry.getKey());
                    addrSb.append("=");
                    addrSb.append((String) paramEntry.getValue());
                    entrySize++;
                }
            }
            url = addrSb.toString();
        }
        // 请求参数
        if (null != fileMap && fileMap.size() > 0) {
            // The boundary is fixed. Per multipart/form-data, the receiver splits the body on the
            // boundary named in this header.
            String boundary = "-------45962402127348";
            final String FILE_ENCTYPE = "multipart/form-data";
            requestHeader.put("Content-Type", FILE_ENCTYPE + "; boundary=" + boundary);
            // requestParam goes into the multipart body as well as into the query string built
            // above.
            bodyByte = HttpMultipartUtil.getMultipartByte(fileMap, requestParam);
            // 对文件请求的签名
            signStr = checkSign(uri, appSecret, businessId, bodyByte, secretParam, requestHeader);
            log.info("signStr:" + signStr);
        } else {
            requestHeader.put("Content-Type", "application/json");
            String requestBodyJsonString = JSON.toJSONString(requestBody);
            // getBytes() uses the platform default charset, while the signature below is computed
            // over the String.
            bodyByte = requestBodyJsonString.getBytes();
            // 签名校验
            signStr = checkSign(uri, appSecret, businessId, requestBodyJsonString, secretParam, requestHeader);
            log.info("Request = [{}]" + requestBodyJsonString);
        }
        // Signing happens before encryption in both branches, so the signature covers the
        // plaintext body.
        if (!StringUtils.isEmpty(signStr)) {
            requestHeader.put(RequestHeaderEnum.SIGNATURE.getCode(), signStr);
        }


        String encryptType = "";
        // SM4 needs pbe and keyFactor and passes an empty userId; PS2 needs only keyFactor and
        // uses AES. Any other ecrp value throws. With no ecrp key the body is sent unencrypted.
        // encryptType records the choice for decrypting the reply.
        if (null != secretParam && secretParam.containsKey(SwitchEnum.ECRP.getCode())) {
            if (SecurityEnum.SM4.getCode().equalsIgnoreCase(secretParam.get(SwitchEnum.ECRP.getCode()))
                    && (!(StringUtils.isEmpty(pbe)) && !(StringUtils.isEmpty(keyFactor)))) {
                try {
                    bodyByte = SecurityUtil.encryptDataToByte("", pbe, keyFactor, bodyByte);// 文件上传sm4加密
                    encryptType = SecurityEnum.SM4.getCode();
                } catch (Exception e) {
                    log.error("Security Encrypt [fail]. Error Message = " + e.getMessage());
                    throw new ServiceInvokeException("Security Encrypt [fail]. Error Message = " + e.getMessage());
                }
            } else if (SecurityEnum.PS2.getCode().equalsIgnoreCase(secretParam.get(SwitchEnum.ECRP.getCode()))
                    && !(StringUtils.isEmpty(keyFactor))) {
                bodyByte = AESUtil.encryptWithByte(bodyByte, keyFactor);
                encryptType = SecurityEnum.PS2.getCode();
            } else {
                throw new ServiceInvokeException("Security Encrypt [fail] by wrong input params: ecrp = "
                        + secretParam.get(SwitchEnum.ECRP.getCode()));
            }
        }
        Map<String, String> options = new HashMap<String, String>();
        Integer connectTimeout = OpenPlatformClient.getConnectTimeout() == null ? Constants.CONNECT_TIMEOUT : OpenPlatformClient.getConnectTimeout();
        Integer readTimeout = OpenPlatformClient.getReadTimeout() == null ? Constants.READ_TIMEOUT : OpenPlatformClient.getReadTimeout();

        options.put("connectTimeout", String.valueOf(connectTimeout));
        options.put("readTimeout", String.valueOf(readTimeout));
        // Always POST, whatever method the caller of getResponseMessage asked for.
        ResponseMessage responseMessage = HttpUtil.sendPost(url, bodyByte, requestHeader, options, proxy);

        // 文件请求的返回处理
        String decryptString = "";
        byte[] decryptByte;
        // encryptType holds the enum code but is compared case-sensitively with the literals "ps2"
        // and "sm4". These branches therefore run only when the codes are exactly those strings.
        if ("ps2".equals(encryptType)) {// ps2文件解密
            // 判断是否以{开头，如果是，不进行解密
            String responseBody = responseMessage.getResponseBody();
            // A reply that starts with { is returned unchanged. Unlike the other branches,
            // businessId is not set on it.
            if (responseBody.startsWith("{")) {
                return responseMessage;
            }
            // PS2 replies are Base64 text, so the bytes are decoded first and then AES-decrypted
            // with keyFactor.
            byte[] responseBytes = Base64.decodeBase64(responseMessage.getResponseBytes());
            decryptByte = AESUtil.decryptWithByte(responseBytes, keyFactor);
            decryptString = new String(decryptByte);
        } else if ("sm4".equals(encryptType)) {// sm4文件解密
            try {
                // SM4 replies are decrypted from the body string with a null userId. The bytes are
                // rebuilt from the plaintext in the default charset.
                decryptString = SecurityUtil.decryptDataBySte(null, pbe, keyFactor, responseMessage.getResponseBody());
                decryptByte = decryptString.getBytes();
            } catch (DCSSecException e) {
                log.error("sm4数据解密失败， Error Message = " + e.getMessage());
                throw new ServiceInvokeException("sm4数据解密失败，Error Message = " + e.getMessage());
            }
        } else {
            // Unencrypted replies keep their original bytes and body.
            decryptByte = responseMessage.getResponseBytes();
            decryptString = responseMessage.getResponseBody();
        }
        // 处理返回实例
        responseMessage.setBusinessId(businessId);
        responseMessage.setResponseBody(decryptString);
        responseMessage.setResponseBytes(decryptByte);
        log.info("ResponseMessage = " + responseMessage.toString());
        return responseMessage;
    }

    /**
     * Overload with a null proxy, meaning a direct connection. It has as many parameters as the
     * userId overload above, but has fileMap before requestBody and no userId, so the argument
     * types decide which one runs.
     */
    public static ResponseMessage callService(String address, String uri, String appId, String appSecret,
                                              String businessId, String pbe, String keyFactor, Map<String, String> secretParam,
                                              Map<String, String> requestParam, Map<String, String> requestHeader, Map<String, String> fileMap,
                                              Object requestBody) {
        return callService(address, uri, appId, appSecret, businessId, pbe, keyFactor, secretParam,
                requestParam, requestHeader, fileMap, requestBody, null);
    }


}
