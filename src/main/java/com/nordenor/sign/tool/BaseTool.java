/*
 * Static helpers for Base64 encoding and decoding with Android's Base64 at DEFAULT flags, mapping
 * status codes to labels and text colours, dismissing dialogs, and opening a signing PDF through
 * JarOpenPDFSignInface.
 */
package com.nordenor.sign.tool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.ebookdroid.openApp.service.JarOpenPDFSignInface;

public class BaseTool {

	/**
	 * 将字节编码为Base64字符串
	 */
	public static String getFromBASE64StringEncode(byte[] value) {
		if (value.length < 0) {
			return null;
		}
		try {
			// DEFAULT output is wrapped with line breaks every 76 characters and ends in a
			// newline. The String is built with the platform default charset, and any exception
			// yields null.
			byte[] result = Base64.encode(value, Base64.DEFAULT);
			return (new String(result));
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 将Base64字符串解码为字节
	 */
	public static byte[] getFromBASE64Byte(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Malformed Base64 makes decode throw, and that is turned into null.
			return Base64.decode(value.getBytes(), Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 将Base64位编码的UTF-8字符串转换为正常显示的字符串
	 *
	 */
	public static String getFromBASE64String(String value) {
		// Unlike the null-returning siblings, null, empty or undecodable input all give an empty
		// string.
		if (value == null || value.equals("")) {
			return "";
		}
		try {
			return new String(Base64.decode(value.getBytes(), Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 将Base64位编码的GBK字符串转换为正常显示的字符串
	 */
	public static String getFromBASE64gbkString(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] result = Base64.decode(value.getBytes(), Base64.DEFAULT);
			// Same decoding as the UTF-8 variant, but the bytes are read as GBK, and null input or
			// any failure returns null.
			return new String(result, "gbk");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 清除dialog
	 *
	 * @param dialog
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}


    /**
     * 判断合同状态
     * @param operate_state 向服务端请求回来的status
     * @return
     */
    public static String getstatusString(String operate_state,TextView textView){
        // Codes "0" to "10" map to labels. Only 1, 2, 3 and 10 also recolour textView, so other
        // codes leave its colour as it was. Null or unknown codes give an empty string and no
        // colour change.
        String operate_state_name="";
        if("0".equals(operate_state)){
            operate_state_name="待审核";
        }else if("1".equals(operate_state)){
            operate_state_name="待签章";
            textView.setTextColor(Color.parseColor("#5995F5"));
        }else if("2".equals(operate_state)){
            operate_state_name="签章中";
            textView.setTextColor(Color.parseColor("#FF6600"));
        }else if("3".equals(operate_state)){
            operate_state_name="待签收";
            textView.setTextColor(Color.parseColor("#FF4071"));
        }else if("4".equals(operate_state)){
            operate_state_name="已归档";
        }else if("5".equals(operate_state)){
            operate_state_name="待撤销";
        }else if("6".equals(operate_state)){
            operate_state_name="已撤销";
        }else if("7".equals(operate_state)){
            operate_state_name="待作废";
        }else if("8".equals(operate_state)){
            operate_state_name="已作废";
        }else if("9".equals(operate_state)){
            operate_state_name="审核不通过";
        }else if("10".equals(operate_state)){
            operate_state_name="已签收";
            textView.setTextColor(Color.parseColor("#23CD77"));
        }
        return operate_state_name;
    }

	/**
	 * 打开签章文档，文档不存在时给出提示
	 *
	 * @param mContext
	 * @param openPdf  待打开的文档路径
	 * @param type
	 * @param mode
	 */
	public static void openAnySignPdfFile(Context mContext, String openPdf, String yqtJarPdfOpen, byte[] yqtJarByte, String filepath, int type, String mode) {
		File outFile = new File(openPdf);
		// A missing file only shows a toast; the open call below still runs with the same
		// arguments.
		if (!outFile.exists()) {
			Toast.makeText(mContext, openPdf +"，此文档不存在", Toast.LENGTH_LONG).show();
		}
		new JarOpenPDFSignInface(mContext).pdfSingAPPInface(openPdf, yqtJarPdfOpen, yqtJarByte, filepath, type, mode);
	}
}
