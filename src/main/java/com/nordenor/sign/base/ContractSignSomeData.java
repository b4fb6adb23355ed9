package com.nordenor.sign.base;

import com.nordenor.sign.activity.bean.CheckHasSignedOfSubscriber;

/** 合同签署页面之间共享的数据 */
public class ContractSignSomeData {

    /** 签署页面回到前台时是否需要刷新 */
    public static boolean contractSigningActivityToRefresh = false;
    /** 当前用户在该合同中的签署信息 */
    public static CheckHasSignedOfSubscriber signedOfSubscriber;
}
