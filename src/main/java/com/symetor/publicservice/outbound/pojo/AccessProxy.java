/*
 * Carries HTTP proxy settings (switch, host and port) and builds a java.net Proxy from them. The
 * Proxy field is static, so each construction with arguments replaces the one getProxy returns to
 * all callers. Setters and the no-arg constructor leave it untouched.
 */
package com.symetor.publicservice.outbound.pojo;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class AccessProxy {

    private boolean proxySwitch;                  //代理开关
    private String proxyAddress;                  //代理IP
    private Integer proxyPort;                    //代理端口号
    private static Proxy proxy;

    public static Proxy getProxy() {
        return proxy;
    }
    
    public AccessProxy(String proxyAddress, Integer proxyPort, boolean proxySwitch) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
        this.proxySwitch = proxySwitch;
        // Unboxes proxyPort, so a null port throws NullPointerException, and InetSocketAddress
        // rejects ports outside 0 to 65535 with IllegalArgumentException.
        proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyAddress, proxyPort));

    }

    public AccessProxy() {

    }

    public boolean isProxySwitch() {
        return proxySwitch;
    }

    public void setProxySwitch(boolean proxySwitch) {
        this.proxySwitch = proxySwitch;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }
}
