package com.fenmevo.wisdomseal.bean;

/**
 * 回调页面的数据（data 为字符串）
 */
public class AndroidToJsStringBean extends AndroidToJsBean<String> {
}
