/*
 * Holds the two parts of a business request, a public-common part and a paging part, and prints
 * both through their own toString. The no-arg constructor fills both parts with fresh empty
 * objects, so the getters return non-null values until a setter or the two-argument constructor
 * stores null.
 */
package com.symetor.publicservice.outbound.pojo;

/**
 * 业务请求参数
 * 客户端请求时，RequestBody 参数需要按照业务系统风格自定义，根据结构情况生成对应的bean。
 * */
public class RequestBody {
    private ReqPubCommon reqPubCommon;
    private ReqPageCommon reqPageCommon;

    public RequestBody() {
        this.reqPubCommon = new ReqPubCommon();
        this.reqPageCommon = new ReqPageCommon();
    }

    public RequestBody(ReqPubCommon reqPubCommon, ReqPageCommon reqPageCommon) {
        this.reqPubCommon = reqPubCommon;
        this.reqPageCommon = reqPageCommon;
    }

    public ReqPubCommon getReqPubCommon() {
        return reqPubCommon;
    }

    public void setReqPubCommon(ReqPubCommon reqPubCommon) {
        this.reqPubCommon = reqPubCommon;
    }

    public ReqPageCommon getReqPageCommon() {
        return reqPageCommon;
    }

    public void setReqPageCommon(ReqPageCommon reqPageCommon) {
        this.reqPageCommon = reqPageCommon;
    }

    @Override
    public String toString() {
        return "RequestBody{" +
                "reqPubCommon=" + reqPubCommon +
                ", reqPageCommon=" + reqPageCommon +
                '}';
    }
}
