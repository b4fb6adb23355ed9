/*
 * Holds app-wide mutable static settings: a release-channel number and a version name.
 */
package com.fenmevo.wisdomseal;

/**
 * 基本静态设置
 */
public class BaseSetting {

    /**
     * 发布渠道
     */
    public static int widsomSeal_App_platform = 1;

    public static String versionName = "3.0.3";

}
