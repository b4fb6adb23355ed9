/*
 * Shows the PDF documents found by a DocScanner scan as one expandable "PDF" group in a
 * RecyclerView and returns a chosen file to the hosting activity. initViews builds the adapter
 * over folderItems and starts the scan, and the scan callback passes results to showFiles, which
 * rebuilds the groups. allFiles holds the last scan for the search box, folderItems holds the
 * groups currently shown, and previousItems carries expansion state across rebuilds. onResume sets
 * expandFirst, and the next rebuild, filter or reset clears it.
 */
package com.fenmevo.wisdomseal.doc;

import adapter.FileListAdapter;

import app.common.DocScanner;
import app.common.PopupMenuHelper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.doc.bean.FileTypeEnum;
import com.fenmevo.wisdomseal.doc.bean.FolderItem;
import com.fenmevo.wisdomseal.doc.bean.ItemUiTypeEnum;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.TextUtil2;
import com.ixreno.utils.ToastUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class DocFragment extends Fragment implements FileListAdapter.OnItemActionListener {

    FileListAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;

    /**
     * Snapshot of the folder list before the latest rebuild, used only to copy each folder's
     * expanded state onto its replacement.
     */
    private List<MultiItemEntity> previousItems = new ArrayList<>();

    private List<MultiItemEntity> folderItems = new ArrayList<>();
    /**
     * Whole result of the last scan; search filters this list, and an empty list is read as "scan
     * not finished".
     */
    private List<FileInfo> allFiles = new ArrayList<>();

    public boolean expandFirst = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_doc, container, false);
    }

    /**
     * When set, the next onResume rescans, but only once the adapter exists.
     */
    public boolean needsReload;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initViews finds its views on the activity, so the activity's layout must already be
        // inflated; it runs before the super call.
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    private void scanDocuments() {
        Log.i("start:",System.currentTimeMillis()+"");
        new DocScanner(this,FileTypeEnum.TYPE_DOC.getFileType()).startScan(new DocScanner.ScanCallback() {
            @Override
            public boolean onScanFinished(List fs) {
                Log.i("scanover:",System.currentTimeMillis()+"");
                if (fs != null && fs.size() > 0) {
                    showFiles(fs);
                } else {
                    // An empty scan swaps the placeholder set in initViews for the view from
                    // inflateItem.
                    adapter.setEmptyView(PopupMenuHelper.inflateItem(getContext(), (ViewGroup) recyclerView.getParent()));
                }
                Log.i("stop:",System.currentTimeMillis()+"");
                return false;
            }
        });
    }

    private int getContentUiType() {
        return ItemUiTypeEnum.ITEM_UI_TYPE_CONTENT.getItemUiType();
    }

    private void showFiles(List<FileInfo> lists) {

        try {

            // previousItems must take the old folder objects before folderItems is cleared,
            // otherwise their expanded flags would be lost.
            allFiles.clear();
            allFiles.addAll(lists);
            previousItems.clear();
            previousItems.addAll(folderItems);
            folderItems.clear();

            FolderItem pdfFolder = new FolderItem("PDF");

            for (FileInfo info : lists) {
                // Only paths with a pdf suffix are kept; each match is retagged TYPE_DOC_PDF
                // before it joins the group.
                if (FileUtil.checkSuffix(info.getFileLocalPath(),new String[]{"pdf"})){
                    info.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                    pdfFolder.addSubItem(info);
                }
            }

            // An empty group is left out, so an empty list reaches the empty-view check below.
            if (pdfFolder.getSubItems() != null && pdfFolder.getSubItems().size() > 0){
                folderItems.add(pdfFolder);
            }

            adapter.setNewData(folderItems);
            adapter.setItemUiType(getContentUiType());
            adapter.notifyDataSetChanged();

            //保持刷新后第一个item任然是展开状态
            if (expandFirst) {
                // Expands the first row after a resume, then clears the flag so later rebuilds do
                // not expand it again.
                adapter.expand(0, true);
                expandFirst = false;
            }

            // For each new folder, the first old folder with the same title decides whether it
            // opens. For example, if "PDF" was expanded before the rescan, the new "PDF" group is
            // expanded at its current adapter index.
            List<MultiItemEntity> pitems = new ArrayList<>();
            pitems.addAll(previousItems);
            for (int i = 0; i < folderItems.size(); i++) {
                MultiItemEntity nowItem = folderItems.get(i);
                if (nowItem instanceof FolderItem) {
                    for (int j = 0; j < pitems.size(); j++) {
                        MultiItemEntity item = pitems.get(j);
                        if (item instanceof FolderItem) {
                            if (((FolderItem) nowItem).title.equals(((FolderItem) item).title)) {
                                //找到对应的item了，判断是否是展开状态，是的，开启刷新时也展开
                                if (((FolderItem) item).isExpanded()) {
                                    int index = adapter.getData().indexOf(nowItem);
                                    adapter.expand(index);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Reached with an empty list when the scan found files but none had a pdf suffix.
            if (folderItems == null || folderItems.size() == 0){
                adapter.setEmptyView(PopupMenuHelper.inflateItem(getContext(), (ViewGroup) recyclerView.getParent()));
            }

        }catch (Exception e){
            e.printStackTrace();
            adapter.setEmptyView(PopupMenuHelper.inflateItem(getContext(), (ViewGroup) recyclerView.getParent()));
        }
    }

    private void refresh() {
        scanDocuments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the rescan starts, the flag is cleared so the next resume does not scan again.
        if (needsReload && adapter != null) {
            refresh();
            needsReload = false;
        }

        // Set on every resume so the next rebuild also opens row 0; the current data's row 0 is
        // expanded right away.
        expandFirst = true;
        if (adapter != null)
        {
            adapter.expand(0);
        }

    }

    public void initViews() {
        recyclerView = getActivity().findViewById(R.id.recyclerView);
        searchView = getActivity().findViewById(R.id.searchView);

        // The adapter shares DocActivity's selectedItems, so this fragment can only be hosted by a
        // DocActivity.
        adapter = new FileListAdapter(getActivity(), folderItems, ((DocActivity) getActivity()).selectedItems, getContentUiType());
        adapter.setOnItemActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // This placeholder stays until the scan callback fills the list or swaps the empty view.
        adapter.setEmptyView(PopupMenuHelper.inflateItemAlt(getContext(), (ViewGroup) recyclerView.getParent()));
        refresh();



        //searchView的简单相关
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            //提交时调
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only an empty submit restores the full list; filtering happens on each text
                // change. Returning false leaves the SearchView's default handling in place.
                if (TextUtil2.isAnyEmpty(query)) {
                    resetFolderList();
                }
                return false;
            }

            //改变时调
            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text does not reset the list here; only an empty submit does.
                if (allFiles.size() == 0) {
                    ToastUtil.show(getActivity(), "文件加载中，请稍后再试");
                } else if (!TextUtil2.isAnyEmpty(newText)) {
                    filterFiles(newText);
                }
                return false;
            }
        });


    }

    private void filterFiles(String filterStr) {
        // Results go into a fresh list instead of folderItems, so resetFolderList can bring back
        // the full scan.
        List<MultiItemEntity> items = new ArrayList<>();
        FolderItem pdfFolder = new FolderItem("PDF");

        for (FileInfo fi : allFiles) {
            // The suffix is checked on the path but the search text on fileName, and it is a
            // case-sensitive substring match: "rep" matches "report.pdf" but not "Report.pdf".
            if (FileUtil.checkSuffix(fi.getFileLocalPath(),new String[]{"pdf"}) && fi.fileName.contains(filterStr)){
                fi.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                pdfFolder.addSubItem(fi);
            }
        }
        if (pdfFolder.getSubItems() != null && pdfFolder.getSubItems().size() > 0){
            items.add(pdfFolder);
        }else {
            ToastUtil.show(getActivity(), "未搜索到相关文档");
        }

        adapter.setNewData(items);
        adapter.setItemUiType(getContentUiType());
        adapter.notifyDataSetChanged();
        // The single result group is opened at once, and expandFirst is cleared so it cannot fire
        // again later.
        adapter.expand(0, true);
        expandFirst = false;
    }

    @Override
    public void onFileSelected(FileInfo selectedFile) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("fileInfo",selectedFile);
        // The result code is RESULT_CANCELED, so the caller has to read the "fileInfo" extra
        // rather than test for RESULT_OK.
        getActivity().setResult(FragmentActivity.RESULT_CANCELED,resultIntent);
        getActivity().finish();
    }

    @Override
    public void onFileClicked(FileInfo clickedFile) {

    }


    /**
     * Shows the folders from the last scan again and opens the first one. Before initViews has run
     * there is no adapter, so this does nothing.
     */
    public void resetFolderList() {
        if (adapter != null) {
            adapter.setNewData(folderItems);
            adapter.setItemUiType(getContentUiType());
            adapter.notifyDataSetChanged();
            adapter.expand(0, true);
            expandFirst = false;
        }
    }
}
