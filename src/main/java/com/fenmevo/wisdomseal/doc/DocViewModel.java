/*
 * Holds a list of files and offers it to observers as expandable folder items, with at most one
 * folder, of PDF files. setFiles stores the full list and clears the loading flag. filterFiles
 * rebuilds the folder from that stored list by file-name match. Both routes end in buildPdfFolder,
 * which posts the result.
 */
package com.fenmevo.wisdomseal.doc;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.doc.bean.FileTypeEnum;
import com.fenmevo.wisdomseal.doc.bean.FolderItem;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.List;

public class DocViewModel extends AndroidViewModel {

    private final MutableLiveData<List<AbstractExpandableItem>> _folders = new MutableLiveData<>();
    public LiveData<List<AbstractExpandableItem>> folders = _folders;

    private final MutableLiveData<Boolean> _loading = new MutableLiveData<>();
    public LiveData<Boolean> loading = _loading;

    /**
     * Kept unfiltered so that each filter starts from the full set and not from the last result.
     */
    private List<FileInfo> allFiles = new ArrayList<>();

    public DocViewModel(Application application) {
        super(application);
    }

    // Groups the PDF files into a single folder item and publishes it; empty folders are left out.
    private void buildPdfFolder(List<FileInfo> files) {
        List<AbstractExpandableItem> folders = new ArrayList<>();

        AbstractExpandableItem pdfFolder = new FolderItem("PDF");
        for (FileInfo f : files) {
            if (FileUtil.checkSuffix(f.getFileLocalPath(), new String[]{"pdf"})) {
                // This sets the type on the caller's own FileInfo objects, so the list they passed
                // in sees the change.
                f.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                pdfFolder.addSubItem(f);
            }
        }
        if (pdfFolder.getSubItems() != null && !pdfFolder.getSubItems().isEmpty()) {
            folders.add(pdfFolder);
        }

        // An empty list is still posted, so a search with no hits clears what observers show.
        _folders.postValue(folders);
    }

    public void setFiles(List<FileInfo> files) {
        if (files == null) {
            // A null list becomes empty, so a later filterFiles has a list to loop over.
            files = new ArrayList<>();
        }
        allFiles = files;
        buildPdfFolder(files);
        _loading.postValue(false);
    }

    public void filterFiles(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            buildPdfFolder(allFiles);
            return;
        }
        List<FileInfo> filtered = new ArrayList<>();
        for (FileInfo f : allFiles) {
            // The match is a case-sensitive substring test: "Report" does not match a file named
            // "report.pdf".
            if (f.fileName.contains(keyword)) {
                filtered.add(f);
            }
        }
        buildPdfFolder(filtered);
    }

    public void setLoading(boolean isLoading) {
        // setValue must run on the main thread, unlike the postValue calls above.
        _loading.setValue(isLoading);
    }
}
