/*
 * Carries the paging totals of a response as four strings: total pages, total records, and the
 * current-page counterparts of each. The no-arg constructor leaves every value null. The
 * four-argument constructor takes them in exactly that order, so swapping two arguments silently
 * swaps the totals.
 */
package com.symetor.publicservice.outbound.pojo;

public class RespPageCommon {
    //总页数
    private String totalPage;
    //总记录数
    private String totalRec;
    //当前总页数
    private String tCurrTotalPage;
    //当前总记录数
    private String tCurrTotalRec;

    public RespPageCommon() {
    }

    public RespPageCommon(String totalPage, String totalRec, String tCurrTotalPage, String tCurrTotalRec) {
        this.totalPage = totalPage;
        this.totalRec = totalRec;
        this.tCurrTotalPage = tCurrTotalPage;
        this.tCurrTotalRec = tCurrTotalRec;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getTotalRec() {
        return totalRec;
    }

    public void setTotalRec(String totalRec) {
        this.totalRec = totalRec;
    }

    public String gettCurrTotalPage() {
        return tCurrTotalPage;
    }

    public void settCurrTotalPage(String tCurrTotalPage) {
        this.tCurrTotalPage = tCurrTotalPage;
    }

    public String gettCurrTotalRec() {
        return tCurrTotalRec;
    }

    public void settCurrTotalRec(String tCurrTotalRec) {
        this.tCurrTotalRec = tCurrTotalRec;
    }

    /**
     * Each value is wrapped in single quotes, and a null value prints inside the quotes, for
     * example totalPage='null'.
     */
    @Override
    public String toString() {
        return "RespPageCommon{" +
                "totalPage='" + totalPage + '\'' +
                ", totalRec='" + totalRec + '\'' +
                ", tCurrTotalPage='" + tCurrTotalPage + '\'' +
                ", tCurrTotalRec='" + tCurrTotalRec + '\'' +
                '}';
    }
}
