/*
 * Keeps the confirmation text shown before ending a stamping session.
 */
package config;

/**
 * 固定提示文字
 */
public abstract class AppConstants {

    public static final String endSignMessage = "确定结束本次用印吗？结束后将上传用印照片";
}
