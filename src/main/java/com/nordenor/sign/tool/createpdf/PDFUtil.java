/*
 * Concatenates PDF files page by page into a new PDF with iText, either from two named inputs or
 * from a list whose last entry is the output path. Each source page is imported as a template and
 * stamped at the origin of a fresh page in a new Document. Both methods return true on success,
 * and catch any exception, print it and return false. Their finally blocks close the readers and
 * the output stream whether or not the merge succeeded.
 */
package com.nordenor.sign.tool.createpdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFUtil {

    public static boolean mergePDF(final String inputFile1, final String inputFile2, final String outFile) {
        PdfReader reader1 = null;
        PdfReader reader2 = null;
        FileOutputStream out = null;
        try {

            // 第一个文档
            reader1 = new PdfReader(inputFile1);
            // 第二个文档
            reader2 = new PdfReader(inputFile2);

            //输出流
            out = new FileOutputStream(outFile);
            // Pages are added to this Document at its own page size; source pages are not rescaled
            // to it.
            Document document = new Document();
            //创建PdfWriter对象
            PdfWriter writer = PdfWriter.getInstance(document, out);
            //打开文档
            document.open();
            //将要写入PDF文档内容的直接内容对象
            PdfContentByte cb = writer.getDirectContent();
            //=====将两个pdf合并为一个
            int firstPageCount = 0;
            int secondPageCount = 0;
            List<PdfReader> readers = new ArrayList<PdfReader>();
            firstPageCount = reader1.getNumberOfPages();
            secondPageCount = reader2.getNumberOfPages();
            readers.add(reader1);
            readers.add(reader2);
            //读pdf文件

            for (PdfReader reader : readers) {
                int i = 0;
                while (i < reader.getNumberOfPages()) {
                    //新建一页
                    document.newPage();
                    // Incremented before the import because iText page numbers start at 1; pages
                    // 1..getNumberOfPages() are copied.
                    ++i;
                    //将pdf里的内容写到cb里，0，0是写入直接内容的x，y坐标
                    cb.addTemplate(writer.getImportedPage(reader, i), 0, 0);
                }
            }
            out.flush();
            document.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (reader1 != null) {
                reader1.close();
            }
            if (reader2 != null) {
                reader2.close();
            }
            // Closing again is harmless after a successful close and releases the file if an
            // exception skipped it.
            closeQuietly(out);
        }
    }

    /**
     * Swallows the IOException from close so cleanup in finally cannot replace the method's return
     * value.
     */
    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** 合并前 size-1 个文件，写入最后一个路径 */
    public static boolean mergePDF(List<String> paths) {
        List<PdfReader> readers = new ArrayList<>();
        FileOutputStream out = null;
        try {
            // Starts at 1 and reads index-1, so only the first size-1 paths are opened; e.g.
            // ["a.pdf", "b.pdf", "out.pdf"] merges a then b into out.
            for (int index = 1; index < paths.size(); index++) {
                PdfReader reader = new PdfReader(paths.get(index - 1));
                readers.add(reader);
            }
            //输出流
            out = new FileOutputStream(paths.get(paths.size() - 1));
            Document document = new Document();
            //创建PdfWriter对象
            PdfWriter writer = PdfWriter.getInstance(document, out);
            //打开文档
            document.open();
            //将要写入PDF文档内容的直接内容对象
            PdfContentByte cb = writer.getDirectContent();
            //读pdf文件

            for (PdfReader reader : readers) {
                int i = 0;
                while (i < reader.getNumberOfPages()) {
                    //新建一页
                    document.newPage();
                    ++i;
                    //将pdf里的内容写到cb里，0，0是写入直接内容的x，y坐标
                    cb.addTemplate(writer.getImportedPage(reader, i), 0, 0);
                }
            }
            out.flush();
            document.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Only readers opened before any failure are in the list, so each is closed once.
            for (PdfReader reader : readers) {
                reader.close();
            }
            closeQuietly(out);
        }
    }
}
