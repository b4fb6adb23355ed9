/*
 * Getter-only bean; unlike ContractBaseInfoBean, its state is an int, which reads 0 when never
 * set.
 */
package com.nordenor.sign.activity.bean;

/** 合同编号、名称、状态 */
public class ContractByParentBean {

    private String code;
    private String name;
    private int state;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
