/*
 * Maps each request header constant to the header name returned by getCode.
 * OpenPlatformClient.callService uses BUSINESS_ID and ENV_TYPE when it fills a request.
 */
package com.symetor.publicservice.outbound.enumeration;

public enum RequestHeaderEnum {

    /**
     * 时间戳
     */
    TIMESTAMP("C-Timestamp"),

    ENV_TYPE("C-Env-Type"),

    /**
     * 签名
     */
    SIGNATURE("C-Signature"),

    NONCE("C-Nonce"),

    VERSION("C-Version"),

    /**
     * Same header name as ResponseHeaderEnum.BUSINESS_ID; callService puts a fresh UUID under it
     * on every attempt.
     */
    BUSINESS_ID("C-Business-Id"),

    /**
     * 接入者编号
     */
    APP_ID("C-App-Id"),

    TENANCY_ID("C-Tenancy-Id"),

    /**
     * 自定义Header对象
     */
    CUSTOM_HEADER("C-Custom-Header"),

    // 动态口令
    DYNAMIC_PASSWORD("C-Dynamic-Password"),

    // 动态口令
    DYNAMIC_PASSWORD_SEC("C-Dynamic-Password-Sec"),

    DYNAMIC_PASSWORD_SIGN("C-Dynamic-Password-Sign");

    private String code;

    RequestHeaderEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
