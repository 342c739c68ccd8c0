/*
 * Holds one signature algorithm constant, whose code HmacSHA1 is the standard Java Mac algorithm
 * name.
 */
package com.symetor.publicservice.outbound.enumeration;

public enum SignatureEnum {

    /**
     * C-Signature
     */
    HMAC_SHA1("HmacSHA1");

    private String code;

    SignatureEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
