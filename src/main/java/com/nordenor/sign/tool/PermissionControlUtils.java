/*
 * Checks whether a logged-in user holds a given permission code. Each of the four methods scans
 * the list from LoginSuccessInfo.getPermission for one exact, case-sensitive string and stops at
 * the first match. The codes are ct:signed:view, ct:wait:sign, ct:signed:file and ct:wait:approve;
 * an empty list gives false.
 */
package com.nordenor.sign.tool;

import com.fenmevo.sdk.bean.LoginSuccessInfo;

import java.util.List;

/**
 * 权限控制相关工具类
 */

public class PermissionControlUtils {
    public static boolean haveWatchPermission(LoginSuccessInfo loginSuccessInfo) {
        List<String> permissions=loginSuccessInfo.getPermission();
        boolean havePermission=false;
        for (String permission:permissions){
            // equals is called on the list element, so a code with extra spaces or different case
            // does not count.
            if (permission.equals("ct:signed:view")){
                havePermission=true;
                break;
            }
        }
        return havePermission;
    }

    public static boolean haveSignPermission(LoginSuccessInfo loginSuccessInfo) {
        List<String> permissions=loginSuccessInfo.getPermission();
        boolean havePermission=false;
        for (String permission:permissions){
            if (permission.equals("ct:wait:sign")){
                havePermission=true;
                break;
            }
        }
        return havePermission;
    }


    public static boolean haveFilePermission(LoginSuccessInfo loginSuccessInfo) {
        List<String> permissions=loginSuccessInfo.getPermission();
        boolean havePermission=false;
        for (String permission:permissions){
            if (permission.equals("ct:signed:file")){
                havePermission=true;
                break;
            }
        }
        return havePermission;
    }

    public static boolean haveApprovePermission(LoginSuccessInfo loginSuccessInfo) {
        List<String> permissions=loginSuccessInfo.getPermission();
        boolean havePermission=false;
        for (String permission:permissions){
            if (permission.equals("ct:wait:approve")){
                havePermission=true;
                break;
            }
        }
        return havePermission;
    }
}
