/*
 * Groups the result of an outbound call: status, business id, header map, body as text and body as
 * raw bytes. The constructor and setters keep the given map and array references as they are, and
 * the getters hand the same objects back, so a caller that changes them also changes this message.
 */
package com.symetor.publicservice.outbound.pojo;

import java.util.Arrays;
import java.util.Map;

public class ResponseMessage {

    private String responseStatus;

    private String businessId;

    private Map<String, String> responseHeader;

    private String responseBody;

    private byte[] responseBytes;

    public ResponseMessage() {
    }

    public ResponseMessage(String responseStatus, String businessId, Map<String, String> responseHeader, String responseBody, byte[] responseBytes) {
        this.responseStatus = responseStatus;
        this.businessId = businessId;
        this.responseHeader = responseHeader;
        this.responseBody = responseBody;
        this.responseBytes = responseBytes;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public Map<String, String> getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(Map<String, String> responseHeader) {
        this.responseHeader = responseHeader;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public void setResponseBytes(byte[] responseBytes) {
        this.responseBytes = responseBytes;
    }

    /**
     * The byte array is printed element by element as signed decimal numbers, for example [104,
     * -1], and a null array prints as null, so for a large body this string grows with every byte.
     */
    @Override
    public String toString() {
        return "ResponseMessage{" +
                "responseStatus='" + responseStatus + '\'' +
                ", businessId='" + businessId + '\'' +
                ", responseHeader=" + responseHeader +
                ", responseBody='" + responseBody + '\'' +
                ", responseBytes=" + Arrays.toString(responseBytes) +
                '}';
    }
}
