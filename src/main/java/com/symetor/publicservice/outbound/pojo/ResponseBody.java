/*
 * Wraps the paging part of a response. The no-arg constructor creates an empty RespPageCommon, so
 * getRespPageCommon is non-null until null is stored through the other constructor or the setter.
 */
package com.symetor.publicservice.outbound.pojo;

/**
 * 业务响应参数
 * 客户端请求时，响应的发送过来的 Body 参数需要按照业务系统风格自定义，根据结构情况生成对应的bean。
 * */
public class ResponseBody {

    private RespPageCommon respPageCommon;

    public ResponseBody() {
        this.respPageCommon = new RespPageCommon();
    }

    public ResponseBody(RespPageCommon respPageCommon) {

        this.respPageCommon = respPageCommon;
    }

    public RespPageCommon getRespPageCommon() {
        return respPageCommon;
    }

    public void setRespPageCommon(RespPageCommon respPageCommon) {
        this.respPageCommon = respPageCommon;
    }

    @Override
    public String toString() {
        return "ResponseBody{" +
                "respPageCommon=" + respPageCommon +
                '}';
    }
}
