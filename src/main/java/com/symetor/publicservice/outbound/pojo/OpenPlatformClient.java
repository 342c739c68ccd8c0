/*
 * Sends calls to an open platform and retries when a response reports a token error. All settings
 * live in static fields, so constructing a client or calling any setter changes them for every
 * instance. callService copies an OpenServiceInfo into a RestOutBoundInVo, passes it to
 * RestOutboundExecutor and inspects the response. getToken and refreshTokeen keep a per-uri cache
 * of DynamicPwdUtil words, which the retry path refreshes.
 */
package com.symetor.publicservice.outbound.pojo;

import com.alibaba.fastjson.JSON;
import com.symetor.publicservice.outbound.RestOutboundExecutor;
import com.symetor.publicservice.outbound.enumeration.RequestHeaderEnum;
import com.symetor.publicservice.outbound.enumeration.RequestMethodEnum;
import com.symetor.publicservice.outbound.enumeration.SecurityEnum;
import com.symetor.publicservice.outbound.exception.ServiceInvokeException;
import com.symetor.publicservice.outbound.util.Constants;
import com.symetor.publicservice.outbound.util.DynamicPwdUtil;
import com.symetor.publicservice.outbound.util.StringUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OpenPlatformClient {
    static String address;     //路由地址
    static String areaCode;
    static String appId;
    static String appSecret;
    static String proxy;
    static Integer connectTimeout;
    static Integer readTimeout;
    /**
     * Keyed by uri. ConcurrentHashMap rejects null keys and values, so a null uri, or a null word
     * from DynamicPwdUtil, throws NullPointerException.
     */
    private static Map<String, String> tokenInfoMap = new ConcurrentHashMap<>();

    public static String getToken(String uri) {
        // With no address set, returns null before touching the cache.
        if (StringUtils.isEmpty(address)) {
            return null;
        }
        String tokenInfo = tokenInfoMap.get(uri);
        // Fetches at most once per uri and then serves from the cache; the business id argument is
        // a fixed string. Two threads missing at once may both fetch, and the later put wins.
        if (StringUtils.isEmpty(tokenInfo)) {
            try {
                tokenInfo = DynamicPwdUtil.getDynamicWord(address, appId, appSecret, "getDynamicWordBusinessId");
            } catch (Exception e) {
                // Only the message text is kept, so the original exception is not attached as the
                // cause.
                throw new ServiceInvokeException("DynamicPwdUtil.getDynamicWord [fail]. Error Message = " + e.getMessage());
            }
            tokenInfoMap.put(uri, tokenInfo);
        }
        return tokenInfo;
    }

    /**
     * Fetches unconditionally and overwrites the cached word for uri, without getToken's address
     * check.
     */
    public static void refreshTokeen(String uri) {
        String tokenInfo = null;
        try {
            tokenInfo = DynamicPwdUtil.getDynamicWord(address, appId, appSecret, "getDynamicWordBusinessId");
        } catch (Exception e) {
            throw new ServiceInvokeException("DynamicPwdUtil.getDynamicWord [fail]. Error Message = " + e.getMessage());
        }
        tokenInfoMap.put(uri, tokenInfo);
    }

    /**
     * Makes at most three calls, reusing one inVo and returning the last ResponseMessage. A retry
     * happens only when token auth is on, the status is not 200 and the body carries one of the
     * two token error codes; every other outcome returns after the current call.
     */
    public ResponseMessage callService(OpenServiceInfo openServiceInfo) {
        RestOutBoundInVo inVo = new RestOutBoundInVo();
        ResponseMessage responseMessage = null;
        for (int i = 0; i < 3; i++) {
            // Each attempt gets a new UUID business id, also put as the C-Business-Id request
            // header.
            inVo.setBusinessId(UUID.randomUUID().toString());
            inVo.putRequestHeader(RequestHeaderEnum.BUSINESS_ID.getCode(), inVo.getBusinessId());
            //代理开关
            if (StringUtils.hasText(getProxy())) {
                // Proxy must be host:port; host:8080 splits into two parts, while a bare host or
                // extra colons fail this check. A non-numeric port makes Integer.valueOf throw
                // NumberFormatException.
                String[] prox = getProxy().split(":");
                if (prox.length != 2) {
                    throw new ServiceInvokeException("代理参数异常，代理地址格式IP:PORT");
                }
                inVo.setAccessProxy(new AccessProxy(getProxy().split(":")[0], Integer.valueOf(getProxy().split(":")[1]), true));
            }
            inVo.setAddress(getAddress());
            inVo.setAppId(this.getAppId());
            inVo.setAppSecret(this.getAppSecret());
            //自定义头处理
            if (null != openServiceInfo.getCustomHeader()) {
                inVo.getCustomerHeader().putAll(openServiceInfo.getCustomHeader());
            }
            //环境标识
            inVo.putRequestHeader(RequestHeaderEnum.ENV_TYPE.getCode(), openServiceInfo.getEnvType().toLowerCase());
            // The env type line above calls toLowerCase, so a null envType throws
            // NullPointerException.
            inVo.setUri(openServiceInfo.getUri());
            // Upper-cased before lookup, so the default post becomes POST; a name with no
            // RequestMethodEnum constant throws IllegalArgumentException.
            inVo.setHttpMethod(RequestMethodEnum.valueOf(openServiceInfo.getMethod().toUpperCase()));
            inVo.setRequestBody(openServiceInfo.getRequestBody());
            //请求参数处理
            if (null != openServiceInfo.getRequestParam()) {
                inVo.getRequestParam().putAll(openServiceInfo.getRequestParam());
            }
            inVo.setHasToken(openServiceInfo.getTokenAuthSwitch());
            inVo.setSign(openServiceInfo.getSignSwitch());
            inVo.setAuthSwitch(openServiceInfo.getAuthSwitch());
            inVo.setTimeExpiredSwitch(openServiceInfo.getTimeExpiredSwitch());//默认false，超时设为true
            inVo.setNonceSwitch(openServiceInfo.getNonceSwitch());//默认为false，防重放


            //加密开关
            String secAlg = openServiceInfo.getSecAlg();
            // secAlg must name a SecurityEnum constant in any case, or valueOf throws
            // IllegalArgumentException; inside this branch the open flag always ends up true.
            if (StringUtils.hasText(secAlg)) {
                // The key is the first 16 characters of a random UUID string: eight hex digits, a
                // hyphen, four hex digits, a hyphen and two hex digits.
                String aesKey = UUID.randomUUID().toString().substring(0, 16);
                inVo.getEcrp().setName(SecurityEnum.valueOf(secAlg.toUpperCase()))
                        .setKey(aesKey)
                        .setOpen(StringUtils.hasText(openServiceInfo.getSecAlg()));
            }

            //文件处理
            if (null != openServiceInfo.getFileMap()) {
                inVo.getFileMap().putAll(openServiceInfo.getFileMap());
            }
            responseMessage = RestOutboundExecutor.callService(inVo);
            String responseBody = responseMessage.getResponseBody();
            //非开启tokenAuth，无需验证，直接返回
            if (!inVo.isHasToken()) {
                break;
            }
            //token鉴权开启
            else {
                //如果返回空体
                if (StringUtils.isEmpty(responseBody)) {
                    //nsg（非标）
                    break;
                }
                //防止进行重复刷新token
                //valid（正确/不含token错误）
                else if (responseBody.contains("C-Response-Code")) {
                    // Reached by any body containing that text anywhere; a 200 status ends the
                    // loop without parsing.
                    String responseStatus = responseMessage.getResponseStatus();
                    //最优情况
                    if ("200".equals(responseStatus)) {
                        break;
                    } else {
                        //获取包体中是否有token错误。
                        String errorCode = JSON.parseObject(responseBody).getString("C-Response-Code");
                        // fastjson parses the body as a JSON object. After a refresh on the third
                        // attempt, the loop ends and that token-error response is returned.
                        if (StringUtils.hasText(errorCode)
                                && (errorCode.equals("YPWTA2380001")
                                || errorCode.equals("YGOPF01SS104"))) {
                            refreshTokeen(openServiceInfo.getUri());
                            continue;
                        } else {
                            //nvld（非空/非token错误）
                            break;
                        }
                    }
                }
                //nsg（非标）
                else {
                    break;
                }
            }
        }
        return responseMessage;
    }

    /**
     * Overwrites the shared static settings and sets Constants.C_TENANCY_ID_DEFAULT to areaCode;
     * timeouts keep their previous values.
     */
    public OpenPlatformClient(String address, String areaCode, String appId, String appSecret, String proxy) {
        OpenPlatformClient.address = address;
        OpenPlatformClient.areaCode = areaCode;
        OpenPlatformClient.appId = appId;
        OpenPlatformClient.appSecret = appSecret;
        OpenPlatformClient.proxy = proxy;
        Constants.C_TENANCY_ID_DEFAULT = areaCode;
    }

    /**
     * Null until setConnectTimeout is called; the constructor does not set it.
     */
    public static Integer getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Also writes the value into Constants, so the timeout applies globally, not per client.
     */
    public void setConnectTimeout(Integer connectTimeout) {
        OpenPlatformClient.connectTimeout = connectTimeout;
        Constants.CONNECT_TIMEOUT = connectTimeout;
    }

    public static Integer getReadTimeout() {
        return readTimeout;
    }

    /**
     * Also writes the value into Constants, like the connect timeout.
     */
    public void setReadTimeout(Integer readTimeout) {
        OpenPlatformClient.readTimeout = readTimeout;
        Constants.READ_TIMEOUT = readTimeout;
    }

    /**
     * These instance accessors read and write static fields, so changing one client changes all of
     * them.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        OpenPlatformClient.address = address;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        OpenPlatformClient.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        OpenPlatformClient.appSecret = appSecret;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        OpenPlatformClient.proxy = proxy;
    }

    public static String getAreaCode() {
        return areaCode;
    }

    public static void setAreaCode(String areaCode) {
        OpenPlatformClient.areaCode = areaCode;
    }
}
