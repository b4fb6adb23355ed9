/*
 * Receives outcomes from a seal manager: each result method carries a success flag and a ZGJBean,
 * while resetConnBlueResult takes no arguments.
 */
package com.fenmevo.wisdomseal.manager.Seal;

import com.fenmevo.wisdomseal.bean.ZGJBean;

public interface SealCallback {
    void connBlueResult(boolean isSuccess, ZGJBean sealBean);

    void resetConnBlueResult();

    void sealCrdinaryResult(boolean isSuccess, ZGJBean sealBean);

    void sealStraddleResult(boolean isSuccess, ZGJBean sealBean);

    void sealBatchResult(boolean isSuccess, ZGJBean sealBean);

}
