/*
 * Two fixed timeout constants: connecting 30000, reading 50000.
 */
package com.symetor.publicservice.outbound.constants;

public class HttpConstants {

    // 建立与服务器的连接的超时时间
    public static final int connectTimeout = 30000;
    // 接收服务器响应的超时时间
    public static final int readTimeout = 50000;

}
