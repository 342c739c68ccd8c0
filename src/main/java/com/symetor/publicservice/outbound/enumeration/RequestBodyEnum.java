/*
 * Names the request body parameter key C-Request-Body, returned by getCode.
 */
package com.symetor.publicservice.outbound.enumeration;

public enum RequestBodyEnum {

    /**
     * 请求报文体参数
     */
    REQUEST_BODY_NAME("C-Request-Body");

    private String code;

    RequestBodyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
