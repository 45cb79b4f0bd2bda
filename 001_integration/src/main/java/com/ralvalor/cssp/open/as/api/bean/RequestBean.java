/*
 * Carries the fields of an application signature-check request through plain accessors, with no
 * validation, conversion or defaults.
 */
package com.ralvalor.cssp.open.as.api.bean;

/**
 * 应用验签请求
 */
public class RequestBean {

    private String appId;

    private String serverId;

    private String seqId;

    /**
     * signData and signature are kept exactly as set; no signature check happens in this class.
     */
    private String signData;

    private String signature;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
