package com.symetor.publicservice.outbound.enumeration;

/**
 * HTTP request method. OpenPlatformClient looks the constant up with valueOf on the upper-cased
 * method, and RestOutboundExecutor compares getMethod() ignoring case.
 */
public enum RequestMethodEnum {

    POST("post"),

    GET("get");

    private String method;

    RequestMethodEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
