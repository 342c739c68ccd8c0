/*
 * Maps response header constants to header names; BUSINESS_ID reuses the request header name
 * C-Business-Id.
 */
package com.symetor.publicservice.outbound.enumeration;

public enum ResponseHeaderEnum {

    /**
     * 请求业务Id
     */
    BUSINESS_ID("C-Business-Id"),

    /**
     * 错误消息
     */
    ERROR_MESSAGE("C-Error-Message");

    private String code;

    ResponseHeaderEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
