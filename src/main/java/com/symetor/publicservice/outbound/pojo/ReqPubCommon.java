/*
 * Plain bean of eight strings, set together by the full constructor or one at a time by setters;
 * nothing validates or derives any of them.
 */
package com.symetor.publicservice.outbound.pojo;

public class ReqPubCommon {
    private String txnIttChnlId;           //交易渠道对接方
    private String txnIttChnlCgyCode;      //渠道所属行业代码
    private String instId;                 //机构代码
    private String instNm;                 //机构名称
    private String ins_chn_fullnm;         //机构全称
    private String ins_chn_shrtnm;         //机构简称
    private String lng_id;                 //语言
    private String menuId;

    public ReqPubCommon() {
    }

    /**
     * Arguments follow field order: txnIttChnlId, txnIttChnlCgyCode, instId, instNm,
     * ins_chn_fullnm, ins_chn_shrtnm, lng_id, menuId. All are Strings, so swapping two still
     * compiles.
     */
    public ReqPubCommon(String txnIttChnlId, String txnIttChnlCgyCode, String instId, String instNm, String ins_chn_fullnm, String ins_chn_shrtnm, String lng_id, String menuId) {
        this.txnIttChnlId = txnIttChnlId;
        this.txnIttChnlCgyCode = txnIttChnlCgyCode;
        this.instId = instId;
        this.instNm = instNm;
        this.ins_chn_fullnm = ins_chn_fullnm;
        this.ins_chn_shrtnm = ins_chn_shrtnm;
        this.lng_id = lng_id;
        this.menuId = menuId;
    }

    public String getTxnIttChnlId() {
        return txnIttChnlId;
    }

    public void setTxnIttChnlId(String txnIttChnlId) {
        this.txnIttChnlId = txnIttChnlId;
    }

    public String getTxnIttChnlCgyCode() {
        return txnIttChnlCgyCode;
    }

    public void setTxnIttChnlCgyCode(String txnIttChnlCgyCode) {
        this.txnIttChnlCgyCode = txnIttChnlCgyCode;
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getInstNm() {
        return instNm;
    }

    public void setInstNm(String instNm) {
        this.instNm = instNm;
    }

    /**
     * Accessors keep the underscored field names as written, as in getIns_chn_fullnm, unlike the
     * camel-case ones above.
     */
    public String getIns_chn_fullnm() {
        return ins_chn_fullnm;
    }

    public void setIns_chn_fullnm(String ins_chn_fullnm) {
        this.ins_chn_fullnm = ins_chn_fullnm;
    }

    public String getIns_chn_shrtnm() {
        return ins_chn_shrtnm;
    }

    public void setIns_chn_shrtnm(String ins_chn_shrtnm) {
        this.ins_chn_shrtnm = ins_chn_shrtnm;
    }

    public String getLng_id() {
        return lng_id;
    }

    public void setLng_id(String lng_id) {
        this.lng_id = lng_id;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    @Override
    public String toString() {
        // Lists all eight fields in declaration order, each in single quotes, so a null field
        // prints as 'null'.
        return "ReqPubCommon{" +
                "txnIttChnlId='" + txnIttChnlId + '\'' +
                ", txnIttChnlCgyCode='" + txnIttChnlCgyCode + '\'' +
                ", instId='" + instId + '\'' +
                ", instNm='" + instNm + '\'' +
                ", ins_chn_fullnm='" + ins_chn_fullnm + '\'' +
                ", ins_chn_shrtnm='" + ins_chn_shrtnm + '\'' +
                ", lng_id='" + lng_id + '\'' +
                ", menuId='" + menuId + '\'' +
                '}';
    }
}
