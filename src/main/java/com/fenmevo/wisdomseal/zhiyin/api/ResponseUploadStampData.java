/*
 * Plain mutable holder for a stamp report from the device, with a start number, a stamp sequence
 * number and the stamp time, all nullable boxed values set and read through getters and setters.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

import java.util.Date;

public class ResponseUploadStampData {

    private Integer startNo;

    /**
     * 盖章序号
     */
    private Integer stampNo;

    /**
     * 盖章时间
     */
    private java.util.Date stampTime;

    public Integer getStartNo() {
        return startNo;
    }

    public void setStartNo(Integer startNo) {
        this.startNo = startNo;
    }

    public Integer getStampNo() {
        return stampNo;
    }

    public void setStampNo(Integer stampNo) {
        this.stampNo = stampNo;
    }

    public java.util.Date getStampTime() {
        return stampTime;
    }

    public void setStampTime(java.util.Date stampTime) {
        this.stampTime = stampTime;
    }

}
