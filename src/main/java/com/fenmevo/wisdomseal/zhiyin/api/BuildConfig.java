package com.fenmevo.wisdomseal.zhiyin.api;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.zhiyin.sdkapiv1";
  public static final String BUILD_TYPE = "debug";
}
