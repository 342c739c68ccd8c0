/*
 * Pairs a dynamic password with the timestamp at which it was stored. Both fields are
 * package-private and are set together by the only constructor, and either can be replaced later
 * through its setter.
 */
package com.symetor.publicservice.outbound.pojo;

public class TokenInfo {
    /**
     * 存储的时间戳
     */
    long timestamp;
    /**
     * token
     */
    String dynamicPwd;

    public TokenInfo(long timestamp, String dynamicPwd) {
        this.timestamp = timestamp;
        this.dynamicPwd = dynamicPwd;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDynamicPwd() {
        return dynamicPwd;
    }

    public void setDynamicPwd(String dynamicPwd) {
        this.dynamicPwd = dynamicPwd;
    }
}
