/*
 * Holds the server entry URL, the bundled start page and the folder names, relative to the yqt
 * base folder, used for local storage. The server host is read from the nordenor.contractHost
 * system property, and a built-in default host is used when it is unset.
 */
package com.nordenor.sign.constant;

/** 常量类 */
public class Constants {
	// 项目
	public static final String LOAD_URL = "http://" + System.getProperty("nordenor.contractHost", "203.0.113.19:7001") + "/ZLEContractMC";
     
	/**
	 * Start page packaged in the app's assets.
	 */
	public static final String LOAD_LOCALURL = "file:///android_asset/www/index.html";
	/** /yqt文件夹 */
	public static final String LOCAL_BASE_PATH = "yqt";
	/** 视频缓存目录 */
	public static final String LOCAL_VIDEOCACHE_PATH = LOCAL_BASE_PATH + "/video";
	/** 下载临时缓存目录 */
	public static final String LOCAL_LOCAL_PDF_PATH = LOCAL_BASE_PATH + "/localPDF";
	/**拍照保存目录*/
	public static final String LOCAL_PHOTO_PATH = LOCAL_BASE_PATH+ "/photo/";
	/**AppCenter 下载apk目录*/
	public static final String LOCAL_APK_PATH = LOCAL_BASE_PATH + "/apk";
	/**保存到本地的图片目录*/
	public static final String DIRECTORY_IMAGES = "images";
	/**临时打开的文件（PDF）*/
	public static String CACHE_PDF = "";
	
	/**
	 * Fixed folder that pairs with the mutable CACHE_PDF value above.
	 */
	public static final String BASE_CACHE_PDF = LOCAL_BASE_PATH + "/pdf";

	//用于临时保存的文件（PDF）
	public static final String SHARE_PDF = LOCAL_BASE_PATH + "/share_pdf";
}
