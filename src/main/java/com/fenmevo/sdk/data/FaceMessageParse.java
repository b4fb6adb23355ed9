/*
 * Turns a face-verification result, given as a numeric code plus an error key, into a Chinese
 * message for display. The single static method picks the code group first, then the key within
 * that group, and returns from the first group that matches. Any pair it does not recognise comes
 * back as the code and key joined by a comma. It holds no state.
 */
package com.fenmevo.sdk.data;

/**
 * 错误信息解析供外部参考
 */

public class FaceMessageParse {

    /**
     * For codes 3000, 4100, 4200, 5000, 6000 and 9000, modelError is compared with equals, so it
     * must be non-null there. Code 2000 and unlisted codes only concatenate it, and a null key
     * then appears as the text null.
     */
    public static String getFaceMessage(String modelError,int code){

        // This fallback is kept whenever no branch replaces it. For example, code 4100 with key
        // "X" gives "4100,X".
        String returnMessage = code + "," + modelError;
        // Code 2000 ignores the key and always returns the same message.
        if (code == 2000) {
            returnMessage = "认证失败,请对本人进行拍摄";
            return returnMessage;
        }
        // Within each code group, an unrecognised key leaves the fallback in place, and the group
        // returns at once, so no later group is checked.
        if (code == 3000) {
            if (modelError.equals("NO_ID_CARD_NUMBER")){
                returnMessage =  "无此身份证号";
            } else if (modelError.equals("ID_NUMBER_NAME_NOT_MATCH")){
                returnMessage =  "身份证号，姓名不匹配";
            }else if (modelError.equals("NO_FACE_FOUND")){
                returnMessage =  "参考照片中找不到人脸";
            }else if (modelError.equals("NO_ID_PHOTO")){
                returnMessage =  "无法获取参考照片";
            }else if (modelError.equals("PASS_LIVING_NOT_THE_SAME")){
                returnMessage =  "当前人脸认证不匹配，请重新认证";
            }else if (modelError.equals("PHOTO_FORMAT_ERROR")){
                returnMessage =  "参考照片格式错误";
            }
            return returnMessage;
        }
        if (code == 4100) {
            if (modelError.equals("FAIL_LIVING_FACE_ATTACK")){
                returnMessage =  "未经过活体判断，可能的原因：是假脸攻击";
            } else if (modelError.equals("VIDEO_LACK_FRAMES")){
                returnMessage =  "获取到的活体数据故障，请换一台手机重试";
            }else if (modelError.equals("FAIL_EYES_CLOSE_DETECTION")){
                returnMessage =  "未通过闭眼检测，活体失败";
            }
            return returnMessage;
        }
        if (code == 4200) {
            if (modelError.equals("USER_CANCELLATION")){
                returnMessage =  "认证失败,用户取消认证";
            } else if (modelError.equals("MOBILE_PHONE_NO_AUTHORITY")){
                returnMessage =  "没有权限（运动传感器、存储、相机）";
            }else if (modelError.equals("ACTION_ERROR")){
                returnMessage =  "认证失败,用户动作错误";
            }else if (modelError.equals("USER_TIMEOUT")){
                returnMessage =  "认证失败,验证过程超时";
            }else if (modelError.equals("VERIFICATION_FAILURE")){
                returnMessage =  "认证失败,验证失败";
            }else if (modelError.equals("UNDETECTED_FACE")){
                returnMessage =  "认证失败,未检测到人脸";
            }else if (modelError.equals("ACTION_ERROR")){
                returnMessage =  "认证失败,用户动作错误";
            }
            return returnMessage;
        }
        if (code == 5000) {
            if (modelError.equals("BALANCE_NOT_ENOUGH")){
                returnMessage =  "余额不足";
            } else if (modelError.equals("ACCOUNT_DISCONTINUED")){
                returnMessage =  "用户帐号已停用";
            }
            return returnMessage;
        }
        // Different keys can share one message: LIVENESS_DETECT_FAILED and LIVENESS_FAILURE both
        // map to the liveness-failed text.
        if (code == 6000) {
            if (modelError.equals("USER_CANCEL")){
                returnMessage =  "认证失败,用户取消认证";
            } else if (modelError.equals("NO_CAMERA_PERMISSION")){
                returnMessage =  "没有打开相机的权限，请开启权限后重试";
            }else if (modelError.equals("LIVENESS_DETECT_FAILED")){
                returnMessage =  "认证失败,活体检测不通过";
            }else if (modelError.equals("DEVICE_NOT_SUPPORT")){
                returnMessage =  "无法启动相机，请确认摄像头功能完好";
            }else if (modelError.equals("FACE_INIT_FAIL")){
                returnMessage =  "无法启动人脸识别，请稍后重试";
            }else if (modelError.equals("LIVENESS_FAILURE")){
                returnMessage =  "认证失败,活体检测不通过";
            }else if (modelError.equals("INIT_FAILED")){
                returnMessage =  "初始化失败";
            }
            return returnMessage;
        }
        if (code == 9000) {
            if (modelError.equals("LIVING_OVERTIME")){
                returnMessage =  "操作超时，由于用户在长时间没有进行操作";
            } else if (modelError.equals("LIVENESS_TIME_OUT")){
                returnMessage =  "操作超时，由于用户在长时间没有进行操作";
            }
            return returnMessage;
        }
        // This line is reached only for codes outside the listed groups. For example, 1234 with
        // "E" returns "1234,E".
        return returnMessage;
    }

}
