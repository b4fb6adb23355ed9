/*
 * Static file helpers for copying PDF bytes to a path, writing and reading whole byte arrays,
 * clearing fixed folders under SdTool.getSDPath() + "/yqt", unpacking a zip-packed image blob and
 * formatting file sizes. The path-based writeFile reads the source through
 * FileUtils.getPDFFileData and passes the bytes to the byte[] overload, which first creates any
 * missing parent folders. There are two delete styles: deleteDir removes a whole tree including
 * the folder itself, while deletecacheFile removes only files and keeps the folder structure.
 * Failures are printed and turned into false or null returns, except in uncompressImage, which
 * rethrows.
 */
package com.nordenor.sign.tool;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import org.ebookdroid.pdfdroid.analysis.FileUtils;

public class FileUtil {


    /**
     * 把原始pdf文件内容拷贝到指定位置
     *
     * @param targetPath 目标文件,开始放置需要签署的PDF原文件，后期放需要签名的PDF文件
     * @param sourcePath 原始文件，源assets中PDF文件
     * @return
     */
    public static boolean writeFile(String sourcePath, String targetPath) {
        File file = new File(sourcePath);
        byte[] pdfbuf = FileUtils.getPDFFileData(file);
        // This calls the (String, byte[]) overload, and its Boolean result is unboxed for the
        // boolean return.
        return writeFile(targetPath, pdfbuf);
    }

    /**
     * 保存数据到指定文件path，如果出错，返回false，正常返回true
     *
     * @param path 目标文件
     * @param buf  文件数据
     * @return
     */
    public static Boolean writeFile(String path, byte[] buf) {
        try {
            // The last segment is the file name, so the loop stops one segment short. For example
            // "/a/b/c.pdf" splits into "", "a", "b", "c.pdf", and the loop creates "/", "/a/" and
            // "/a/b/" in turn.
            String[] paths = path.split("/");
            String mpath = "";
            for (int i = 0; i < paths.length - 1; i++) {
                mpath += paths[i] + "/";
                if (!new File(mpath).exists()) {
                    // mkdir creates a single level only. That works here because the loop goes
                    // outward-in, so each parent already exists by the time its child is created.
                    new File(mpath).mkdir();
                }
            }

            File xmlFile = new File(path);
            if (!xmlFile.exists()) {
                xmlFile.createNewFile();
            }
            File file = new File(path);
            FileOutputStream out = null;
            BufferedOutputStream bs = null;
            try {
                out = new FileOutputStream(file);
                bs = new BufferedOutputStream(out);
                bs.write(buf);
                bs.flush();
                // The finally block still closes both streams before this true is returned. Any
                // exception here or in folder creation ends at the false return below.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bs != null) {
                    try {
                        bs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns null when the file does not exist. Otherwise it sizes the buffer from the file
     * length, cast to int, and fills it with one read call.
     */
    public static byte[] readFileByte(String blobFile) {
        File file = new File(blobFile);
        FileInputStream inputs = null;
        byte[] signature = null;
        try {
            if (file.exists()) {
                inputs = new FileInputStream(file);
                signature = new byte[(int) file.length()];
                inputs.read(signature);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputs != null) {
                try {
                    inputs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return signature;
    }


    /**
     * 删除单个文件
     *
     * @param mfile 要删除的文件
     */
    public static void deletesingleFile(File mfile) {
        try {
            if (mfile.exists())
                mfile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除视频缓存文件
    public static void deleteVideocacheFile() {
        // The video and photo helpers empty their folders but keep the folders themselves, because
        // deletecacheFile never deletes directories.
        File videodir = new File(SdTool.getSDPath() + "/yqt/video");
        deletecacheFile(videodir);
    }

    //删除图片照相文件。
    public static void deletephonecacheFile() {
        File phonedir = new File(SdTool.getSDPath() + "/yqt/photo/");
        deletecacheFile(phonedir);
    }


    public static void deletepdfcacheFile() {
        File pdfdir = new File(SdTool.getSDPath() + "/yqt/pdf");
        // Unlike the video and photo helpers, this removes the pdf folder itself as well as
        // everything in it.
        deleteDir(pdfdir);

    }

    public static void deleteApkFile() {
        File apkdir = new File(SdTool.getSDPath() + "/yqt/apk");
        if (apkdir.exists()) {
            deleteDir(apkdir);
        }
    }


    /**
     * Works depth-first. Children are deleted before their folder because File.delete fails on a
     * non-empty directory.
     */
    public static void deleteDir(File dir) {

        if (dir.isFile()) {

            dir.delete();
        } else {
            if (dir.exists()) {
                File[] files = dir.listFiles();

                for (File file : files) {

                    deleteDir(file);

                }
            }

        }
        dir.delete();

    }

    /**
     * 删除文件夹里面的所有文件
     *
     * @param dir 文件夹
     */
    public static void deletecacheFile(File dir) {
        // A path that is not a directory, including one that does not exist, returns at once.
        // Nested folders are emptied but left in place.
        try {
            if (!dir.isDirectory()) {
                return;
            }
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete(); // 删除所有文件
                    } else {
                        deletecacheFile(file); // 递规的方式删除文件夹
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects a 16-byte header, zero-padded text, followed by zip data. Only the first zip entry
     * is unpacked and returned.
     */
    public static byte[] uncompressImage(final byte data[]) throws Exception {
        try {
            String signOwnerCn = new String(data, 0, 16);
            // strip zero padding
            int idx = signOwnerCn.indexOf(0);
            String text = "";
            if (idx > 0) {
                text = new String(data, 0, idx);
            }
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data, 16, data.length - 16));
            // A zip stream with no entries yields null rather than an empty array.
            if (zis.getNextEntry() == null) {
                zis.close();
                return null;
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream(500000);
            int count = 0;
            byte ibuf[] = new byte[8192];
            // Copies the entry in 8192-byte chunks until read returns -1, the end of the entry.
            while (-1 != (count = zis.read(ibuf, 0, ibuf.length))) {
                os.write(ibuf, 0, count);
            }

            os.close();
            zis.close();
            return os.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including input shorter than 16 bytes, surfaces as this one generic
            // exception. The original cause is only printed.
            throw new Exception("Incorrect compressed image file.");
        }
    }


    // 获取照片保存文件
    public static File getSaveFile(Context context) {
        // The file name is fixed, so each save to this file replaces the previous picture in the
        // app's internal files folder.
        return new File(context.getFilesDir(), "pic.png");
    }


    // 转换文件大小
    public static String generateSize(File file) {
        // Uses 1024-based units with two decimals. For example, 500 gives "500B" and 1536 gives
        // "1.50KB". String.format uses the default locale, so the decimal mark can differ. Folders
        // and missing files give null.
        if (file.isFile()) {
            long size = file.length();
            if (size < 1024) {
                return size + "B";
            } else if (size >= 1024 && size < 1024 * 1024) {
                return String.format("%.2fKB", (double) size / 1024);
            } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
                return String.format("%.2fMB", (double) size / (1024 * 1024));
            } else if (size >= 1024 * 1024 * 1024) {
                return String.format("%.2fGB", (double) size / (1024 * 1024 * 1024));
            }
        }
        return null;
    }

}
