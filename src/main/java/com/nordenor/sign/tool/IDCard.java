/*
 * Checks a 15- or 18-character ID number step by step and returns the first problem as text, or
 * the pass text.
 */
package com.nordenor.sign.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 身份证号码校验 */
public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 校验 15 位或 18 位身份证号：位数、数字、出生日期、18 位的校验码。
     * 合格返回 "合法"，否则返回原因。
     */
    public static String IDCardValidate(String idCard) throws ParseException {
        if (idCard == null || (idCard.length() != 15 && idCard.length() != 18)) {
            return "身份证号码长度应该为15位或18位";
        }
        // A 15-digit number is widened to 17 digits by inserting the century 19 after the first
        // six, so both lengths share the digit and date checks.
        String id17 = idCard.length() == 18 ? idCard.substring(0, 17)
                : idCard.substring(0, 6) + "19" + idCard.substring(6, 15);
        // For 18 characters only the first 17 are tested here; the last one is judged by the check
        // code below.
        if (!id17.matches("[0-9]+")) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
        }
        String birth = id17.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing makes an impossible date such as month 13 throw ParseException to the
        // caller instead of returning a message.
        format.setLenient(false);
        Date date = format.parse(birth);
        if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
            return "身份证生日不在有效范围";
        }
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id17.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted digit sum modulo 11 picks the expected last character, e.g. sum 24
            // gives remainder 2 and so X; toUpperCase also accepts a lower-case x.
            char check = CHECK_CODES.charAt(sum % 11);
            if (Character.toUpperCase(idCard.charAt(17)) != check) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "合法";
    }
}
