/*
 * Serializable container for one contract's detail: its base data plus three lists for the
 * parties, the audit nodes and the attached child contracts. Each setter stores the given object
 * by reference, with no copy or check.
 */
package com.nordenor.sign.activity.bean;

import java.io.Serializable;
import java.util.List;

public class ContractDetailInfoBean
        implements Serializable {

    private List<ContractSubscriber> yqtSubscriberList;//（各方信息）
    private List<ContractAudit> yqtContractAuditNodeList; //（合同审核状态）
    private ContractBaseInfoBean baseContractInfo;  //基本的合同数据
    private List<ContractByParentBean> yqtAttachContractList;//子合同

    /**
     * Getters return the stored list itself, so changes a caller makes are seen by every other
     * holder of this bean; a list that was never set comes back null.
     */
    public List<ContractSubscriber> getYqtSubscriberList() {
        return yqtSubscriberList;
    }

    public void setYqtSubscriberList(List<ContractSubscriber> yqtSubscriberList) {
        this.yqtSubscriberList = yqtSubscriberList;
    }

    public List<ContractAudit> getYqtContractAuditNodeList() {
        return yqtContractAuditNodeList;
    }

    public void setYqtContractAuditNodeList(List<ContractAudit> yqtContractAuditNodeList) {
        this.yqtContractAuditNodeList = yqtContractAuditNodeList;
    }

    public ContractBaseInfoBean getBaseContractInfo() {
        return baseContractInfo;
    }

    public void setBaseContractInfo(ContractBaseInfoBean baseContractInfo) {
        this.baseContractInfo = baseContractInfo;
    }

    public List<ContractByParentBean> getYqtAttachContractList() {
        return yqtAttachContractList;
    }

    public void setYqtAttachContractList(List<ContractByParentBean> yqtAttachContractList) {
        this.yqtAttachContractList = yqtAttachContractList;
    }
}
