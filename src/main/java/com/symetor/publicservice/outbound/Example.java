/*
 * Sends one request to /demo/query on the platform at args[0] as app args[1] with secret args[2].
 * Signing, dynamic-password auth and SM4 encryption are switched on, and the status and body of
 * the answer are printed.
 */
package com.symetor.publicservice.outbound;

import com.symetor.publicservice.outbound.pojo.OpenPlatformClient;
import com.symetor.publicservice.outbound.pojo.OpenServiceInfo;
import com.symetor.publicservice.outbound.pojo.RequestBody;
import com.symetor.publicservice.outbound.pojo.ResponseMessage;

/**
 * 示例：调用一个服务，开启签名、动态口令与 SM4 加密，打印应答。
 * 参数：address appId appSecret
 */
public class Example {

    public static void main(String[] args) {
        // Needs three arguments, or args[2] throws. The second constructor argument is the tenancy
        // id.
        OpenPlatformClient client = new OpenPlatformClient(args[0], null, args[1], args[2], null);

        RequestBody requestBody = new RequestBody();
        requestBody.getReqPubCommon().setInstId("0001");
        requestBody.getReqPageCommon().settRecInPage("10");
        // The (Object) cast selects the body constructor rather than the file-map one.
        OpenServiceInfo serviceInfo = new OpenServiceInfo("/demo/query", null, null, (Object) requestBody);
        serviceInfo.setSignSwitch(true);
        serviceInfo.setTokenAuthSwitch(true);
        serviceInfo.setSecAlg("sm4");

        ResponseMessage response = client.callService(serviceInfo);
        System.out.println("status = " + response.getResponseStatus());
        System.out.println("body = " + response.getResponseBody());
    }
}
