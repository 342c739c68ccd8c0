/*
 * Mutable holder for one outgoing HTTP request: uri, headers, query parameters as a map and as a
 * string, the body as a map, a string and bytes, plus key and encryption settings. Nothing links
 * the parallel forms. Setting httpReqBodyByte updates neither httpReqBodyLen nor httpReqBodyStr,
 * so whoever fills the object must keep them consistent.
 */
package com.symetor.publicservice.outbound.pojo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HttpReqObject {
    private String uri;                        //uri 例如init/refundInitiative
    /**
     * The three String maps start as empty HashMaps, so their getters return a live, mutable map
     * unless a setter replaced it. httpReqBody has no initializer and starts null.
     */
    private Map<String, String> httpReqHead = new HashMap<>();        //http请求信息， 包含所有requestHeader信息
    private Map<String, String> httpReqParam = new HashMap<>();       //Get请求的参数信息
    private String httpReqParamStr;            //Get请求的参数信息字符串
    private Map<String, String> httpReqBodyStrMap = new HashMap<>();  //Post请求的请求头definedHeader消息,String类型的KEY-VALUE对象
    private String httpReqBodyStr;             //Post请求的消息体，String类型
    private byte[] httpReqBodyByte;            //Post请求的消息体，byte类型
    private Map<String, Object> httpReqBody;          //Post请求的请求体参数
    /**
     * Stays 0 until set; it is never computed from httpReqBodyByte or httpReqBodyStr.
     */
    private int httpReqBodyLen;                //Post请求的消息体长度
    private byte[] secretKey;                  //动态口令秘钥
    private String encAlg;                     //加密的算法
    private String encSwitch;                  //Y 加密/其他不加密


    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Map<String, String> getHttpReqHead() {
        return httpReqHead;
    }

    /**
     * Setters keep the passed reference without copying, so later changes to the caller's map or
     * array show through this object, and a null argument replaces the empty default.
     */
    public void setHttpReqHead(Map<String, String> httpReqHead) {
        this.httpReqHead = httpReqHead;
    }

    public Map<String, String> getHttpReqParam() {
        return httpReqParam;
    }

    public void setHttpReqParam(Map<String, String> httpReqParam) {
        this.httpReqParam = httpReqParam;
    }

    public String getHttpReqParamStr() {
        return httpReqParamStr;
    }

    public void setHttpReqParamStr(String httpReqParamStr) {
        this.httpReqParamStr = httpReqParamStr;
    }

    public Map<String, String> getHttpReqBodyStrMap() {
        return httpReqBodyStrMap;
    }

    public void setHttpReqBodyStrMap(Map<String, String> httpReqBodyStrMap) {
        this.httpReqBodyStrMap = httpReqBodyStrMap;
    }

    public String getHttpReqBodyStr() {
        return httpReqBodyStr;
    }

    public void setHttpReqBodyStr(String httpReqBodyStr) {
        this.httpReqBodyStr = httpReqBodyStr;
    }

    public byte[] getHttpReqBodyByte() {
        return httpReqBodyByte;
    }

    /**
     * An empty array and null are both stored as given; httpReqBodyLen does not follow either.
     */
    public void setHttpReqBodyByte(byte[] httpReqBodyByte) {
        this.httpReqBodyByte = httpReqBodyByte;
    }

    public Map<String, Object> getHttpReqBody() {
        return httpReqBody;
    }

    public void setHttpReqBody(Map<String, Object> httpReqBody) {
        this.httpReqBody = httpReqBody;
    }

    public int getHttpReqBodyLen() {
        return httpReqBodyLen;
    }

    public void setHttpReqBodyLen(int httpReqBodyLen) {
        this.httpReqBodyLen = httpReqBodyLen;
    }

    public byte[] getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
    }

    public String getEncAlg() {
        return encAlg;
    }

    public void setEncAlg(String encAlg) {
        this.encAlg = encAlg;
    }

    public String getEncSwitch() {
        return encSwitch;
    }

    public void setEncSwitch(String encSwitch) {
        this.encSwitch = encSwitch;
    }

    /**
     * Renders byte arrays element by element via Arrays.toString, so {1, 2} prints as [1, 2] and a
     * null array as null. The output includes the secretKey bytes.
     */
    @Override
    public String toString() {
        return "HttpReqObject{" +
                "uri='" + uri + '\'' +
                ", httpReqHead=" + httpReqHead +
                ", httpReqParam=" + httpReqParam +
                ", httpReqParamStr='" + httpReqParamStr + '\'' +
                ", httpReqBodyStrMap=" + httpReqBodyStrMap +
                ", httpReqBodyStr='" + httpReqBodyStr + '\'' +
                ", httpReqBodyByte=" + Arrays.toString(httpReqBodyByte) +
                ", httpReqBody=" + httpReqBody +
                ", httpReqBodyLen=" + httpReqBodyLen +
                ", secretKey=" + Arrays.toString(secretKey) +
                ", encAlg='" + encAlg + '\'' +
                ", encSwitch='" + encSwitch + '\'' +
                '}';
    }
}
