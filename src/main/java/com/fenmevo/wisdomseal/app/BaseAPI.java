/*
 * Holds the server's relative request paths, built from "/" separators, with an old and a new
 * variant of the seal list and project permission paths. isNew decides which variant the two
 * getters return; since it is false, callers get the old paths.
 */
package com.fenmevo.wisdomseal.app;

import java.io.Serializable;

/**
 * FUNC:API管理
 */
public class BaseAPI implements Serializable {
    public static final String T = "/";//分割线
    public static final boolean isNew= false;//上线是否是新的

    //获取准备盖章的授权书列表（旧版）
    public static final String MORESEAL = T+"sealmgt"+T+"s1"+T+"instrument"+T+"sealListInfo"+T;
    //获取（印章服务）项目权限（旧版）
    public static final String internetPermission=T+"sealmgt"+T+"s1"+T+"apply"+T+"internetPermission";

    //获取准备盖章的授权书列表（新版）
    public static final String MORESEAL_NEW = T+"azt-seal-wisdom"+T+"api"+T+"seal"+T+"use"+T+"sealListInfo" + T;
    //获取（印章服务）项目权限（新版）
    public static final String internetPermission_new=T+"azt-seal-wisdom"+T+"api"+T+"seal"+T+"use"+T+"internetPermission";

    //文件下载
    public static final String downloadFile=T+"azt-file"+T+"file"+T+"downloadFileV2";


    public static String getInternetPermission() {
        if (isNew){
            return internetPermission_new;
        }else {
            return internetPermission;
        }
    }

    public static String getMORESEAL() {
        if (isNew){
            return MORESEAL_NEW;
        }else {
            return MORESEAL;
        }
    }



}
