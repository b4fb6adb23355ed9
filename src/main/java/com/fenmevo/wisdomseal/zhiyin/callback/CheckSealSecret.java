package com.fenmevo.wisdomseal.zhiyin.callback;

import com.fenmevo.wisdomseal.zhiyin.api.ResponseCheckData;

/**
 * checkSecret 见证章校验
 */
public interface CheckSealSecret {

    /**
     * 服务端校验结果返回
     *
     * @param result             true / false
     * @param responseCheckData 校验返回数据
     */
    void checkSecret(boolean result, ResponseCheckData responseCheckData);
}
