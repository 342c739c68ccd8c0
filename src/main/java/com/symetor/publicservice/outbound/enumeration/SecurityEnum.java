/*
 * Lists the security algorithms, each code being the lowercase constant name. callService looks
 * them up with valueOf on the upper-cased input, so sm4 finds SM4.
 */
package com.symetor.publicservice.outbound.enumeration;

public enum SecurityEnum {

    /**
     * 对称加密
     */
    SM4("sm4"),

    /**
     * 有加密密钥
     */
    PS2("ps2"),

    /**
     * 摘要算法
     */
    SM3("sm3"),

    /**
     * 数字签名
     */
    SM2("sm2");

    SecurityEnum(String code) {
        this.code = code;
    }

    private String code;

    public String getCode() {
        return code;
    }
}
