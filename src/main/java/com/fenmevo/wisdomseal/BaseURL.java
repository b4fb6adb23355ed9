package com.fenmevo.wisdomseal;

/**
 * app常用常规地址信息
 */
public class BaseURL {

    /**
     * H5地址
     */
    public static final String BASE_H5_URL = "https://h5.example/web/index.html";

    /**
     * 更新检测地址
     */
    public static final String update_url = "https://update.example/checkAuthAndCheckUpgrade";

}
