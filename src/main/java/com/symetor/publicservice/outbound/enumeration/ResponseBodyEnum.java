/*
 * Maps response body field constants to the key names returned by getCode.
 */
package com.symetor.publicservice.outbound.enumeration;

/**
 * RESPONSE_CODE's key, C-Response-Code, is the same text that callService searches for and reads
 * from response bodies as a string literal.
 */
public enum ResponseBodyEnum {

    /**
     * 服务状态码
     */
    API_STATUS("C-API-Status"),

    /**
     * 服务错误码
     */
    RESPONSE_CODE("C-Response-Code"),

    /**
     * 服务错误描述
     */
    RESPONSE_DESC("C-Response-Desc"),

    /**
     * 请求到达时间
     */
    RECEIVE_TIME("C-Receive-Time"),

    /**
     * 响应到达时间
     */
    RESPONSE_TIME("C-Response-Time"),

    /**
     * 响应报文体业务参数
     */
    RESPONSE_BODY_NAME("C-Response-Body");

    private String code;

    ResponseBodyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
