/*
 * Collects everything one outbound REST call needs: target address, credentials, headers,
 * parameters, body and security options. init() then turns the chosen options into headers and
 * secret parameters. Callers set fields and flags first and call init() afterwards, because it
 * reads them at that moment. It fills default headers without replacing ones the caller already
 * put, records the signature algorithm, fetches a dynamic password, and negotiates a work key
 * through ConsultUtil when encryption is open.
 */
package com.symetor.publicservice.outbound.pojo;

import com.alibaba.fastjson.JSON;
import com.symetor.publicservice.outbound.enumeration.RequestHeaderEnum;
import com.symetor.publicservice.outbound.enumeration.RequestMethodEnum;
import com.symetor.publicservice.outbound.enumeration.SecurityEnum;
import com.symetor.publicservice.outbound.enumeration.SignatureEnum;
import com.symetor.publicservice.outbound.enumeration.SwitchEnum;
import com.symetor.publicservice.outbound.exception.ServiceInvokeException;
import com.symetor.publicservice.outbound.util.ConsultUtil;
import com.symetor.publicservice.outbound.util.Constants;
import com.symetor.publicservice.outbound.util.DynamicPwdUtil;
import com.symetor.publicservice.outbound.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RestOutBoundInVo {
    /**
     * 服务地址与请求路径
     */
    // address, appId and appSecret default to the OpenPlatformClient settings; a setter overrides them.
    private String address = OpenPlatformClient.address;
    private String uri;
    private String appId = OpenPlatformClient.appId;
    private String userId;

    private String appSecret = OpenPlatformClient.appSecret;

    private String businessId;

    /**
     * Present by default, and init() skips encryption when it is null or not open, so
     * setEcrp(null) turns encryption off.
     */
    private Ecrp ecrp = new Ecrp();


    /**
     * When true, init() adds the HMAC-SHA1 signature code to secretParam.
     */
    private boolean sign;
    /**
     * init() overwrites this with a fixed value whenever encryption is open, so a value set
     * through setPbe survives only when encryption is off.
     */
    private String pbe;

    private boolean hasToken;

    private AccessProxy accessProxy = new AccessProxy();
    /**
     * 安全参数，提交类安全算法，签名或者加密算法
     */
    private Map<String,String> secretParam = new HashMap<String,String>();
    /**
     * HTTP请求参数
     */
    private Map<String,String> requestParam = new HashMap<String,String>();
    /**
     * Header请求参数
     * 如需要覆盖，直接put
     */
    private Map<String,String> requestHeader = new HashMap<String,String>();
    /**
     * 上传文件
     */
    private Map<String,String> fileMap = new HashMap<String,String>();
    /**
     * 其他参数
     */
    private Map<String,String> options = new HashMap<String,String>();

    private Object requestBody;

    private RequestMethodEnum httpMethod =  RequestMethodEnum.POST;

    /**
     * Sent as one header holding this map serialized to JSON by fastjson, so an empty map becomes
     * {}.
     */
    private Map<String,String> customerHeader = new HashMap<String,String>();


    /**
     * When true, init() rejects a request whose appId or appSecret is empty.
     */
    private boolean authSwitch;

    private boolean nonceSwitch;

    private boolean timeExpiredSwitch;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getPbe() {
        return pbe;
    }

    public void setPbe(String pbe) {
        this.pbe = pbe;
    }

    public void putSecretParam(String key,String value){
        secretParam.put(key,value);
    }

    public void putRequestParam(String key,String value){
        requestParam.put(key,value);
    }

    public void putRequestHeader(String key,String value){
        requestHeader.put(key,value);
    }

    public void putFileMap(String key,String value){
        fileMap.put(key,value);
    }

    /**
     * Like the other map getters, this returns the field itself rather than a copy, so entries put
     * through it are the same ones init() reads and writes.
     */
    public Map<String, String> getSecretParam() {
        return secretParam;
    }

    public Map<String, String> getRequestParam() {
        return requestParam;
    }

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    public Map<String, String> getFileMap() {
        return fileMap;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public void putOptions(String key,String value) {
        this.options.put(key,value);
    }

    public Object getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(Object requestBody) {
        this.requestBody = requestBody;
    }

    public Map<String, String> getCustomerHeader() {
        return customerHeader;
    }

    /**
     * Replaces the map that init() serializes into the custom header. The JSON string is built
     * once and is not overwritten on a later init(), so changes made after init() has run are not
     * reflected in that header.
     */
    public void setCustomerHeader(Map<String, String> customerHeader) {
        this.customerHeader = customerHeader;
    }

    public RequestMethodEnum getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(RequestMethodEnum httpMethod) {
        this.httpMethod = httpMethod;
    }

    public boolean isAuthSwitch() {
        return authSwitch;
    }

    public void setAuthSwitch(boolean authSwitch) {
        this.authSwitch = authSwitch;
    }

    public boolean isNonceSwitch() {
        return nonceSwitch;
    }

    public void setNonceSwitch(boolean nonceSwitch) {
        this.nonceSwitch = nonceSwitch;
    }

    public boolean isTimeExpiredSwitch() {
        return timeExpiredSwitch;
    }

    public void setTimeExpiredSwitch(boolean timeExpiredSwitch) {
        this.timeExpiredSwitch = timeExpiredSwitch;
    }

    /**
     * Puts a header only when the key is absent, so values a caller put before init() win over the
     * defaults. putRequestHeader, by contrast, always overwrites.
     */
    private void initPutRequestHeader(String key, String value){
        if(!this.requestHeader.containsKey(key)){
            this.requestHeader.put(key,value);
        }
    }

    /**
     * Must run after all setters, because it reads appId, appSecret, address, businessId, uri and
     * the flags at call time. Running it twice keeps the first defaults but repeats the token
     * fetch and the key negotiation.
     */
    public void init(){
        //默认请求头，已存在的不覆盖
        initPutRequestHeader(RequestHeaderEnum.TIMESTAMP.getCode(),String.valueOf(System.currentTimeMillis()));
        initPutRequestHeader(RequestHeaderEnum.ENV_TYPE.getCode(),"rd");
        // A random UUID string, new on every init() call unless a nonce header is already present.
        initPutRequestHeader(RequestHeaderEnum.NONCE.getCode(),UUID.randomUUID().toString());

        initPutRequestHeader(RequestHeaderEnum.VERSION.getCode(),"1.0.0.X");
        initPutRequestHeader(RequestHeaderEnum.BUSINESS_ID.getCode(),getBusinessId());

        initPutRequestHeader(RequestHeaderEnum.APP_ID.getCode(),getAppId());
        // Only a set tenancy id goes out: a null header value is sent as "" but signed as "null".
        if (Constants.C_TENANCY_ID_DEFAULT != null) {
            initPutRequestHeader(RequestHeaderEnum.TENANCY_ID.getCode(), Constants.C_TENANCY_ID_DEFAULT);
        }
        initPutRequestHeader(RequestHeaderEnum.CUSTOM_HEADER.getCode(), JSON.toJSONString(customerHeader));
        initPutRequestHeader("Referer","localhost");

        // secretParam.put overwrites, so a signature code a caller put under the same key is
        // replaced.
        if(hasSign()){
            //签名算法
            secretParam.put(SwitchEnum.SGN.getCode(),SignatureEnum.HMAC_SHA1.getCode());

        }

        if(isHasToken()){
            //一次有效密码
            String dynamicPwd = null;
            try{
                // A token cached for this uri is preferred. A fresh one is requested with the
                // address and credentials only when StringUtils.hasText rejects the cached value.
                dynamicPwd = OpenPlatformClient.getToken(uri);
                if(!StringUtils.hasText(dynamicPwd)) {
                    dynamicPwd = DynamicPwdUtil.getDynamicWord(address,appId,appSecret, businessId);
                }
            }catch (Exception e){
                throw new ServiceInvokeException("DynamicPwdUtil.getDynamicWord [fail]. Error Message = " + e.getMessage());
            }
            // Unlike the defaults, this overwrites any dynamic password header already set.
            putRequestHeader(RequestHeaderEnum.DYNAMIC_PASSWORD.getCode(), dynamicPwd);

        }

        if (this.ecrp != null && this.ecrp.isOpen()) {
            secretParam.put(SwitchEnum.ECRP.getCode(),this.ecrp.getCode());
            WorkKeyNegoCpa workKeyNegoCpa = null;
            try{
                // Work-key negotiation runs with the ecrp key and code, and any failure is
                // rethrown as ServiceInvokeException with the original message text.
                workKeyNegoCpa = ConsultUtil.workKey(address,appId,appSecret, businessId,this.ecrp.getKey(), this.ecrp.getCode());
            }catch (Exception e){
                throw new ServiceInvokeException("Security Encrypt [fail]. Error Message = " + e.getMessage());
            }
            // Overwrites the password header again, so when both the token flag and encryption are
            // on, the negotiated password is the one that ends up in the headers.
            putRequestHeader(RequestHeaderEnum.DYNAMIC_PASSWORD.getCode(), workKeyNegoCpa.getDynamicPassword());
            pbe = "PBE_KEY_PLACEHOLDER";
            // The negotiated cipher key replaces the ecrp key only when the code matches SM4
            // ignoring case and does not match PS2. Otherwise the key given by the caller stays.
            if (!SecurityEnum.PS2.getCode().equalsIgnoreCase(this.ecrp.getCode()) && SecurityEnum.SM4.getCode().equalsIgnoreCase(this.ecrp.getCode())) {
                this.getEcrp().setKey(workKeyNegoCpa.getCipherKey());
            }
        }


        // This check runs after the token fetch and the key negotiation, so with the auth switch
        // on and empty credentials, those calls still run before this throws.
        if(isAuthSwitch() && (StringUtils.isEmpty(appId) ||StringUtils.isEmpty(appSecret))){
            throw new ServiceInvokeException("appid or appSecret is null");
        }

        // These use the no-overwrite put, so a nonce or timestamp already in the map is kept,
        // including the defaults set at the top of init().
        if(isNonceSwitch()){
            initPutRequestHeader(RequestHeaderEnum.NONCE.getCode(),UUID.randomUUID().toString());
        }
        if(isTimeExpiredSwitch()){
            initPutRequestHeader(RequestHeaderEnum.TIMESTAMP.getCode(),String.valueOf(System.currentTimeMillis()));
        }
    }

    public Ecrp getEcrp() {
        return ecrp;
    }

    public void setEcrp(Ecrp ecrp) {
        this.ecrp = ecrp;
    }

    public boolean hasSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public boolean isHasToken() {
        return hasToken;
    }

    public void setHasToken(boolean hasToken) {
        this.hasToken = hasToken;
    }

    public AccessProxy getAccessProxy() {
        return accessProxy;
    }

    public void setAccessProxy(AccessProxy accessProxy) {
        this.accessProxy = accessProxy;
    }
}
