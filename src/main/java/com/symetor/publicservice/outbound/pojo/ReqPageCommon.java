/*
 * Plain bean of two strings, tRecInPage and tPageJump. Its accessors keep the lowercase t after
 * get or set, as in gettRecInPage, and toString prints both values quoted.
 */
package com.symetor.publicservice.outbound.pojo;

public class ReqPageCommon {
    private String tRecInPage;
    private String tPageJump;

    public ReqPageCommon() {
    }

    public ReqPageCommon(String tRecInPage, String tPageJump) {
        this.tRecInPage = tRecInPage;
        this.tPageJump = tPageJump;
    }

    public String gettRecInPage() {
        return tRecInPage;
    }

    public void settRecInPage(String tRecInPage) {
        this.tRecInPage = tRecInPage;
    }

    public String gettPageJump() {
        return tPageJump;
    }

    public void settPageJump(String tPageJump) {
        this.tPageJump = tPageJump;
    }

    @Override
    public String toString() {
        return "ReqPageCommon{" +
                "tRecInPage='" + tRecInPage + '\'' +
                ", tPageJump='" + tPageJump + '\'' +
                '}';
    }
}
