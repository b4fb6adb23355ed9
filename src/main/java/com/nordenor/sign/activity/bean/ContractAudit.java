package com.nordenor.sign.activity.bean;

/** 合同审核记录 */
public class ContractAudit {
}
