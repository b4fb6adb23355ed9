/*
 * Copies asset files to a storage directory and writes byte arrays to files. copyFilesFromAssets
 * walks an asset path recursively. Every file copy, including writePDF's, ends in readInputStream,
 * which never overwrites an existing file and always closes the input stream it is given. Only the
 * single-file branch of the walk calls saveFirstMark, and only after a successful write.
 */
package com.nordenor.sign.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsCopyToSDcard {
    private static final String SEPARATOR = File.separator;

    public static void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        // 1、目标目录为空则直接返回
        if (TextUtils.isEmpty(newPath)){
            return;
        }
        // One trailing separator is stripped so that paths join with a single one. For example,
        // oldPath "docs/" and newPath "/sdcard/yqt/" become "docs" and "/sdcard/yqt", and entry
        // "a.pdf" is then read from "docs/a.pdf".
        if (newPath.endsWith(SEPARATOR)) {
            newPath = newPath.substring(0,newPath.length()-1);
        }
        // 2、格式化源目录
        if (TextUtils.isEmpty(oldPath) || oldPath.equals(SEPARATOR)) {  // 表示是根目录，则需要过滤掉‘/’
            // An empty source or "/" means the assets root, which AssetManager lists under the
            // empty path.
            oldPath = "";
        } else if (oldPath.endsWith(SEPARATOR)) {
            oldPath = oldPath.substring(0,oldPath.length()-1);
        }
        // 3、开始获取目录下的资源，并更新目标地址
        AssetManager assetManager = context.getAssets();
        // One try wraps the whole walk, so the first IOException is printed and ends the copy, and
        // the entries after it are not copied.
        try {
            File targetDir = new File(newPath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            // 获取assets目录下的目录以及文件列表
            String[] fileNames = assetManager.list(oldPath);
            // A non-empty listing means oldPath is a directory. Each entry is listed again:
            // entries with children are copied recursively into a same-named subdirectory, and the
            // rest are opened and copied as files.
            if (fileNames.length > 0) {
                /* 此时，说明assets目录下有下级目录 */
                for (String fileName : fileNames) {
                    String subOldPath = fileName;
                    if (!TextUtils.isEmpty(oldPath)) {
                        // 组合子目录或文件的路径
                        subOldPath = oldPath + SEPARATOR + fileName;
                    }
                    String[] subNames = assetManager.list(subOldPath);
                    if (!TextUtils.isEmpty(subOldPath) && subNames.length > 0) {
                        // 说明这是个目录，递归调用
                        String secondTargetDir = newPath + SEPARATOR + fileName;
                        copyFilesFromAssets(context, subOldPath,secondTargetDir);
                    } else {
                        // 说明这是个文件
                        String targetFileName = fileName;
                        InputStream is = assetManager.open(subOldPath);
                        String path = newPath + SEPARATOR + targetFileName;

                        readInputStream(path,is);
                    }
                }
            }else {
                /* 此时，oldPath命中一个文件，则直接拷贝 */
                // 获取文件输入流
                InputStream is = assetManager.open(oldPath);
                // 生成目标文件名
                String targetFileName = oldPath;
                if (oldPath.contains(SEPARATOR)) {
                    targetFileName = oldPath.substring(oldPath.lastIndexOf(SEPARATOR), oldPath.length());
                }
                // The target name here is fixed, whatever the asset is called. saveFirstMark runs
                // only when this copy actually wrote the file, not when the file already existed.
                String path = newPath + SEPARATOR + "一签通本地签署指南.pdf";

                boolean success = readInputStream(path,is);
                if(success){
                    YqtSharedPreferencesTools.saveFirstMark(context);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存pdf文件
     * @param path
     * @param data
     * @return
     */
    public static boolean writePDF(String path, byte[] data){
        // Makes sure "yqt/pdf" and the target's parent directory exist. The data is written only
        // if path does not exist yet.
        if(!SdTool.isFileExist("yqt/pdf")){
            SdTool.creatSDDir("yqt/pdf");
        }
        File rootFile=new File(path);
        if(!SdTool.isFileExist(rootFile.getParentFile().getAbsolutePath())){
            SdTool.creatSDDir(rootFile.getParentFile().getAbsolutePath());
        }
        ByteArrayInputStream inputStream=new ByteArrayInputStream(data);
        return readInputStream(path,inputStream);
    }

    /**
     * 将输入流写入目标文件，目标文件已存在时不写入
     * @param destinationFilePath 目标文件路径
     * @param is 输入流
     * @return 写入成功返回true
     */
    public static boolean readInputStream(String destinationFilePath,InputStream is){
        File destinationFile = new File(destinationFilePath);
        FileOutputStream fos = null;
        try {
            // An existing destination is left untouched and false is returned, but the input
            // stream is still closed in finally.
            if (!destinationFile.exists()) {
                fos = new FileOutputStream(destinationFile);
                // The buffer is sized from available(). A ByteArrayInputStream reports all
                // remaining bytes, so writePDF data goes out in one read, while the loop also
                // handles streams that deliver fewer bytes per read.
                byte[] buffer = new byte[is.available()];
                int lenght = 0;
                while ((lenght = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, lenght);
                }
                fos.flush();
                fos.close();
                is.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so both streams are closed even after an exception. Streams
            // already closed at the end of the try are closed a second time here.
            closeQuietly(fos);
            closeQuietly(is);
        }
        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
