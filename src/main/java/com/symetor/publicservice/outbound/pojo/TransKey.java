/*
 * Holds the inputs of a key transfer as plain strings: app secret, password type, key ciphertext,
 * algorithm and options. There is no explicit constructor, so every field starts null and is
 * filled through setters. The fields are package-private, so code in the same package can also set
 * them directly.
 */
package com.symetor.publicservice.outbound.pojo;

public class  TransKey {
    String appSecret;
    /**
     * 密码类型
     */
    String passwordType;

    /**
     * 密钥密文
     */
    String cipherKey;
    /**
     * 算法
     */
    String encAlg;
    /**
     * 选项
     */
    String option;

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }

    public String getCipherKey() {
        return cipherKey;
    }

    public void setCipherKey(String cipherKey) {
        this.cipherKey = cipherKey;
    }

    public String getEncAlg() {
        return encAlg;
    }

    public void setEncAlg(String encAlg) {
        this.encAlg = encAlg;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
