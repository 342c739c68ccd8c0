/*
 * Holds the result of work-key negotiation. RestOutBoundInVo.init() puts dynamicPassword into the
 * request headers and, for SM4, copies cipherKey into the ecrp key.
 */
package com.symetor.publicservice.outbound.pojo;

public class WorkKeyNegoCpa {

    /**
     * WorkKey密文
     */
    private String cipherKey;

    /**
     * 动态口令
     */
    private String dynamicPassword;

    public String getCipherKey() {
        return cipherKey;
    }

    public void setCipherKey(String cipherKey) {
        this.cipherKey = cipherKey;
    }

    public String getDynamicPassword() {
        return dynamicPassword;
    }

    public void setDynamicPassword(String dynamicPassword) {
        this.dynamicPassword = dynamicPassword;
    }
}
