package app.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.doc.bean.FileTypeEnum;
import com.fenmevo.wisdomseal.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the documents of one file type on the device through the media store, off the main
 * thread; the list of FileInfo reaches the callback on the main thread while the fragment is added.
 */
public class DocScanner {

    public interface ScanCallback {
        boolean onScanFinished(List files);
    }

    private final Fragment fragment;
    private final int fileType;

    public DocScanner(Fragment fragment, int fileType) {
        this.fragment = fragment;
        this.fileType = fileType;
    }

    public void startScan(final ScanCallback callback) {
        final Context context = fragment.requireContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> files = query(context);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAdded()) {
                            callback.onScanFinished(files);
                        }
                    }
                });
            }
        }).start();
    }

    private String[] suffixes() {
        if (fileType == FileTypeEnum.TYPE_DOC_WORD.getFileType()) {
            return new String[]{"doc", "docx"};
        } else if (fileType == FileTypeEnum.TYPE_DOC_EXCEL.getFileType()) {
            return new String[]{"xls", "xlsx"};
        } else if (fileType == FileTypeEnum.TYPE_DOC_PDF.getFileType()) {
            return new String[]{"pdf"};
        } else if (fileType == FileTypeEnum.TYPE_DOC_PPT.getFileType()) {
            return new String[]{"ppt", "pptx"};
        }
        return new String[]{"doc", "docx", "xls", "xlsx", "pdf", "ppt", "pptx", "txt"};
    }

    private List<FileInfo> query(Context context) {
        List<FileInfo> files = new ArrayList<>();
        String[] suffixes = suffixes();
        StringBuilder selection = new StringBuilder();
        String[] args = new String[suffixes.length];
        for (int i = 0; i < suffixes.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            args[i] = "%." + suffixes[i];
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection.toString(), args,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                FileInfo info = new FileInfo();
                info.setFileLocalPath(path);
                info.setFileName(new File(path).getName());
                info.setFileSize(cursor.getLong(1));
                info.setUpdateDate(cursor.getLong(2) * 1000);
                info.setFileSuffix(FileUtil.getFileSuffixFromFileName(path));
                info.setDirectory(false);
                files.add(info);
            }
        } catch (RuntimeException e) {
            // no media store access: an empty list
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }
}
