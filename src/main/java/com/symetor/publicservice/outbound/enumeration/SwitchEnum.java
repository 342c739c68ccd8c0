package com.symetor.publicservice.outbound.enumeration;

/**
 * code holds the secretParam key under which each security switch is recorded.
 */
public enum SwitchEnum {

    /**
     * 加密算法
     */
    ECRP("ecrp"),

    /**
     * 签名算法
     */
    SGN("sgn");

    private String code;

    SwitchEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
