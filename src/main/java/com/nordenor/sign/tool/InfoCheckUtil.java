/*
 * Input validators. Most use regular expressions: mobile and fixed-line phones, email, digits,
 * passwords, Chinese text and special characters. 18-character business codes are checked by
 * pattern only, while 15-character codes are checked by recomputing their check digit in
 * getCheckCode. The two infoPerson methods wrap the phone and email checks and show a toast naming
 * the first failed rule.
 */
package com.nordenor.sign.tool;

import android.content.Context;
import android.text.TextUtils;

import azt.com.tools.ToastTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证数据是否符合规范
 */
public class InfoCheckUtil {

    /** 验证手机格式：第一位为1，第二位为3～9，后面9位数字 */
    public static boolean isMobileNO(String mobiles) {
        // Example: "13000000000" passes, while "12000000000" fails on its second digit.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches("[1][3456789]\\d{9}");

    }

    public static boolean emailValidation(String email) {//验证邮箱格式
        String format = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return email.matches(format);
    }

    /** 固定电话的判断 */
    public static boolean isFixedPhone(String fixedPhone) {
        if (TextUtils.isEmpty(fixedPhone)) return false;
        // "010-12345678" passes: the leading 0, then "10-" as the optional area part, then 8
        // digits.
        return fixedPhone.matches("^0(\\d{1,3}-?)?\\d{7,8}$");
    }

    public static boolean isNumeric(String str) {//数字
        // The * quantifier also accepts the empty string, so "" returns true. Only ASCII digits
        // count.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static boolean isPassword(String str) {//密码由英文、数字及部分符号组成 3～20位
        // Inside the class, "!-@" is a character range from '!' to '@', which covers the digits
        // and many ASCII symbols. Length must be 3 to 20.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_!-@]{3,20}+$");
        return pattern.matcher(str).matches();
    }

    public static boolean isChinese(String str) {//汉字
        // Requires at least one character, all in the range U+4E00 to U+9FA5. The empty string
        // fails.
        return str.matches("[\u4e00-\u9fa5]+");
    }

    /**
     * 统一社会信用代码和15位营业执照号码格式验证
     * 统一社会信用代码组成部分：登记管理部门代码1位（数字或大写英文字母）+ 机构类别代码1位（数字或大写英文字母）
     * + 登记管理机关行政区划码6位（数字）+ 主体标识码（组织机构代码）9位（数字或大写英文字母）+ 校验码1位（数字或大写英文字母）
     * 组织机构代码规则：组织机构代码由八位数字（或大写拉丁字母）本体代码和一位数字（或大写拉丁字母）校验码组成
     * 工商注册号9位，注项号3位，共15位
     */
    public static boolean isBusinessDataFormat(String businessData) {
        try {
            int len = businessData.length();
            if (len == 18) {
                // The pattern checks the character classes only. The final check character is not
                // recomputed.
                String regxp = "^([1-9A-FGY])([1239])(\\d{6})([0-9A-HJ-NPQRTUWXY]{9})([0-9A-HJ-NPQRTUWXY])$";
                Pattern p = Pattern.compile(regxp);
                Matcher m = p.matcher(businessData);
                return m.matches();
            } else if (len == 15) {
                //  验证法人营业执照码是否合规，并非格式验证，是数值算法验证
                return isBusinesslicense(businessData);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isBusinesslicense(String businesslicense) {
        // The first 14 characters must all be digits. The 15th is compared as text against the
        // computed check code.
        String gongshangRegNo = businesslicense.substring(0, 14);
        String checkCode = businesslicense.substring(14, businesslicense.length());
        String nums = gongshangRegNo;
        char[] chars = nums.toCharArray();
        int[] ints = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            ints[i] = Integer.parseInt(String.valueOf(chars[i]));
        }
        int lastnum = getCheckCode(ints);
        String expectedCode = lastnum + "";
        if (checkCode.equals(expectedCode)) return true;
        else return false;
    }

    /**
     * Carries a running value through the digits. Each step takes the previous value mod 11 (0
     * becomes 10), adds the digit, takes mod 10 (0 becomes 10) and doubles. For digits {1,2}:
     * 10+1=11, then 1, doubled to 2; then 2+2=4, doubled to 8. At the last digit, 8 mod 11 = 8
     * gives r = 11-8 = 3. The result is always 1 to 9, or -1 for fewer than two digits.
     */
    private static int getCheckCode(int[] digits) {
        if (digits != null && digits.length > 1) {
            int ls_even = 0, ls_result = 8, ls_c10 = 10;
            int r = 1;
            for (int i = 0; i < digits.length; i++) {
                ls_result = digits[i];
                ls_c10 = ls_even % 11;
                if (ls_c10 == 0) {
                    ls_c10 = 10;
                }
                ls_c10 = ls_c10 + ls_result;
                ls_c10 = ls_c10 % 10;
                if (ls_c10 == 0) {
                    ls_c10 = 10;
                }
                ls_even = ls_c10 * 2;
                if (i == digits.length - 1) {
                    ls_even = ls_even % 11;
                    if (ls_even == 0) {
                        ls_even = 10;
                    }
                    if (ls_even == 1) {
                        r = 1;
                    } else {
                        r = 11 - ls_even;
                    }
                }
            }
            return r;
        }
        return -1;
    }

    //联系人电话判断
    public static Boolean infoPersonPhoneCheck(Context context, String phone) {
        // The empty check comes first so the user sees the more specific message. isMobileNO would
        // also reject an empty value.
        if (TextUtils.isEmpty(phone)) {//手机号码判断
            ToastTool.showToast(context, "手机号码不能为空");
            return false;
        } else if (!InfoCheckUtil.isMobileNO(phone)
                ) {
            ToastTool.showToast(context, "手机号码格式不正确");
            return false;
        } else {
            return true;
        }
    }


    //联系人邮箱判断
    public static Boolean infoPersonEmailCheck(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            ToastTool.showToast(context, "邮箱不能为空");
            return false;
        } else if (!InfoCheckUtil.emailValidation(email)) {
            ToastTool.showToast(context, "邮箱格式不正确");
            return false;
        } else {
            return true;
        }
    }


    /**
     * 特殊字符判断
     */
  public static boolean compileExChar(String str) {
        // Uses find, so one listed character anywhere is enough. Both ASCII and full-width forms
        // of #, % and / are listed.
        String limitEx = "[#＃%％*|\\[\\]/／<>]";
        Pattern pattern = Pattern.compile(limitEx);
        Matcher m = pattern.matcher(str);
        return m.find();
    }

}
