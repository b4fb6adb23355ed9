/*
 * Holds cache folder names, a source label, a message key and an error code. It also builds
 * service numbers from four random letters plus the current time.
 */
package com.fenmevo.sdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {
    /**
     * 视频缓存目录
     */
    public static final String LOCAL_VIDEOCACHE_PATH = "yxd/Video";

    /**
     * pdf  cache
     */
    public static final String BASE_CACHE_PDF = "yxd/pdf";

    // 取4个互不相同的大写字母
    private static String getRandomCode() {
        char[] letter = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
        int picks = 4;
        int leftLetterCount = letter.length;
        String rest = "";
        for (int i = 0; i < picks; i++) {
            // Picks an index from 0 to 25. A letter already taken is redrawn by repeating the same
            // round, so the result always has four distinct letters.
            int ran = (int) (leftLetterCount * Math.random());
            char target = letter[ran];
            if (rest.contains(String.valueOf(target))) {
                i--;
                continue;
            }
            rest += String.valueOf(target);
        }
        return rest;

    }
    public  static  String  source= "一信盾SDK";

    public static String serviceNum() {
        // The pattern yyy prints the full year, so with a four-digit year the result is 4 letters
        // followed by 14 digits, 18 characters in all.
        SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyMMddHHmmss");
        String sDate = dateFormat.format(new Date());

        return  getRandomCode() + sDate;
    }
    /**
     * 报文体
     */
    public  static  final  String BEAN = "BEAN_DATA";

    public  static final  String ERROR_10999= "10999";
    public  static  final String privacy_url= "https://ht.signing-service.example/web/index.html#/pages_userCenter/more/agreement?type=privacy";

}
