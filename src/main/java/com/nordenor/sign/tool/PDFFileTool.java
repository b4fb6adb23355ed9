package com.nordenor.sign.tool;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

import org.ebookdroid.pdfdroid.analysis.FileUtils;

/**
 * 关于PDF文件的写入
 */

public class PDFFileTool {
    /**
     * 把原始pdf文件内容拷贝到指定位置
     *
     * @param path     目标文件,开始放置需要签署的PDF原文件，后期放需要签名的PDF文件
     * @param sourcePath 原始文件，源assets中PDF文件
     * @return
     */
    public static boolean writeFile(Context context, String sourcePath, String path) {
        // A null read shows a toast and returns false.
        File file = new File(sourcePath);//获取pdf文件,assets目录下的pdf
        byte[] pdfbuf = FileUtils.getPDFFileData(file);//获取Pdf文件
        if (pdfbuf == null) {
            Toast.makeText(context, "文件读取失败", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            Boolean flag = FileUtil.writeFile(path, pdfbuf);//写入路径
            // Falls back to AssetsCopyToSDcard.writePDF with the same target path. The toast shows
            // only when both writes fail.
            if (!flag) {//写入失败，返回为假，就继续写入
                flag = AssetsCopyToSDcard.writePDF(path, pdfbuf);
            }
            if (!flag) {
                Toast.makeText(context, "文件写入有误", Toast.LENGTH_SHORT).show();
            }
            return flag;
        }
    }
}
