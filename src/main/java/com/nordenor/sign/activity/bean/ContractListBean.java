/*
 * One page of contracts: the total count plus the items of this page; list is null, not empty,
 * when never set.
 */
package com.nordenor.sign.activity.bean;

import java.util.List;

/** 合同分页列表 */
public class ContractListBean {

    private int total;
    private List<ContractListDetailsBean> list;

    public int getTotal() {
        return total;
    }

    public List<ContractListDetailsBean> getList() {
        return list;
    }
}
