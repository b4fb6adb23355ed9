/*
 * Process-wide static state shared between screens: the latest system and contract messages, flags
 * that tell screens to reload, and display counters. The counters are strings that start at "0".
 */
package com.nordenor.sign.constant;

import com.nordenor.sign.data.NewsInfo;

/**签章云全局变量类*/
public class DataCache {
	public static NewsInfo sysMessage;
	/**用于判断签章是否需要刷新数据*/
	public static boolean sealIsRefresh;
	/**用于判断应用中心是否需要刷新数据*/
	public static boolean appcenterIsRefresh;
	/************************动态数据，有更换可能性的数据****************************/
	public static String my_fragment_seal_number = "0" ;
	/**
	 * Stored as text, so callers display or compare them as strings, not numbers.
	 */
	public static String my_fragment_org_seal_number = "0"; 
	public static String my_fragment_cert_number = "0";
	public static String my_fragment_org_cert_number = "0";
	
	public static NewsInfo contractMessage;
	
	public static String contractNumber = "0";
	
	public static String sysNumber = "0";
	
	/**
	 * Boxed Boolean that starts as false rather than null.
	 */
	public static Boolean startTime = false ;
}
