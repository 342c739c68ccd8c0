/*
 * Describes one call for OpenPlatformClient.callService. Its defaults are read there directly:
 * method post, envType empty, and all five Boolean switches false. requestParam, customHeader and
 * fileMap stay null unless given, and callService skips them when null.
 */
package com.symetor.publicservice.outbound.pojo;

import java.util.Map;

/**
 * 服务调用参数：
 * uri、请求方法（默认post）、请求参数、自定义头、请求体、文件、
 * 环境标识、各鉴权开关（默认关闭）及加密算法
 */
public class OpenServiceInfo {
    String uri;
    /**
     * Case does not matter, since callService upper-cases it before the enum lookup.
     */
    String method = "post";
    Map<String, String> requestParam;
    Map<String, String> customHeader;
    Object requestBody;
    Map<String, String> fileMap;
    /**
     * Must not be null, because callService calls toLowerCase on it.
     */
    String envType = "";
    Boolean authSwitch = false;
    /**
     * When true, callService checks non-200 responses for the token error codes and retries after
     * refreshing the cached word.
     */
    Boolean tokenAuthSwitch = false;
    Boolean signSwitch = false;
    Boolean nonceSwitch = false;
    Boolean timeExpiredSwitch = false;//默认false，超时设为true
    /**
     * When StringUtils.hasText rejects it, callService leaves encryption unset; otherwise it must
     * match a SecurityEnum constant name, ignoring case.
     */
    String secAlg;


    /**
     * Leaves fileMap null.
     */
    public OpenServiceInfo(String uri, Map<String, String> requestParam, Map<String, String> customHeader, Object requestBody) {
        this.uri = uri;
        this.requestParam = requestParam;
        this.customHeader = customHeader;
        this.requestBody = requestBody;
    }


    /**
     * A Map<String, String> or a literal null as the fourth argument selects this constructor,
     * because Map is more specific than Object. Cast to Object to pass a map or null as the body
     * instead; requestBody stays null here.
     */
    public OpenServiceInfo(String uri, Map<String, String> requestParam, Map<String, String> customHeader, Map<String, String> fileMap) {
        this.uri = uri;
        this.requestParam = requestParam;
        this.customHeader = customHeader;
        this.fileMap = fileMap;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(Map<String, String> requestParam) {
        this.requestParam = requestParam;
    }

    public Map<String, String> getCustomHeader() {
        return customHeader;
    }

    public void setCustomHeader(Map<String, String> customHeader) {
        this.customHeader = customHeader;
    }

    public Object getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(Object requestBody) {
        this.requestBody = requestBody;
    }

    public Map<String, String> getFileMap() {
        return fileMap;
    }

    public void setFileMap(Map<String, String> fileMap) {
        this.fileMap = fileMap;
    }

    public String getEnvType() {
        return envType;
    }

    public void setEnvType(String envType) {
        this.envType = envType;
    }

    public Boolean getAuthSwitch() {
        return authSwitch;
    }

    public void setAuthSwitch(Boolean authSwitch) {
        this.authSwitch = authSwitch;
    }

    public Boolean getTokenAuthSwitch() {
        return tokenAuthSwitch;
    }

    public void setTokenAuthSwitch(Boolean tokenAuthSwitch) {
        this.tokenAuthSwitch = tokenAuthSwitch;
    }

    public Boolean getSignSwitch() {
        return signSwitch;
    }

    public void setSignSwitch(Boolean signSwitch) {
        this.signSwitch = signSwitch;
    }

    public Boolean getNonceSwitch() {
        return nonceSwitch;
    }

    public void setNonceSwitch(Boolean nonceSwitch) {
        this.nonceSwitch = nonceSwitch;
    }

    public Boolean getTimeExpiredSwitch() {
        return timeExpiredSwitch;
    }

    public void setTimeExpiredSwitch(Boolean timeExpiredSwitch) {
        this.timeExpiredSwitch = timeExpiredSwitch;
    }

    public String getSecAlg() {
        return secAlg;
    }

    public void setSecAlg(String secAlg) {
        this.secAlg = secAlg;
    }
}
