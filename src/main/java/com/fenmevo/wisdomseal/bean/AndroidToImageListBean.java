package com.fenmevo.wisdomseal.bean;

/**
 * 回调页面的数据（data 为上传图片信息）
 */
public class AndroidToImageListBean extends AndroidToJsBean<UPImage> {
}
