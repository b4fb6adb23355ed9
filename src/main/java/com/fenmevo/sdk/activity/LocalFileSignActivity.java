/*
 * Shows a per-user folder of local files as a list the user can browse, search beneath, and act on
 * through a bottom sheet. The folder on screen is held as a stack of path pieces: the root path at
 * the bottom and one "/name" piece per folder entered. buildCurrentPath joins those pieces, and
 * navigateTo lists that folder into the shared fileList and hands it to the adapter. Entering a
 * folder pushes a piece, and going back pops one or finishes at the root. A search replaces the
 * list with results from a background FileScanTask until back is pressed, and onResume re-lists
 * the current folder each time the screen returns.
 */
package com.fenmevo.sdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.DrawableRes;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;
import core.StyleRes;

import app.files.FileTypeUtils;

import app.util.AssetUtils;
import app.util.FileSizeUtils;
import app.util.LogUtils;
import app.util.PathUtils;
import app.util.PrefsUtils;

import com.fenmevo.sdk.data.CartBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

import ui.CartAdapter;
import ui.FileBrowserAdapter;

/**
 * fileList is the list the adapter was built on and the list enterFolder indexes by position.
 * navigateTo refills it in place, while a finished scan replaces it with the result list, so
 * positions then refer to search results.
 */
public class LocalFileSignActivity extends YXDBaseActivity implements View.OnClickListener {
    AlertDialog scanDialog;
    TextView scanStatusView;
    private TextView pathView;
    private TextView pageTitleView;
    private ListView fileListView;
    private FileBrowserAdapter fileAdapter;
    private RelativeLayout showInputButton;
    private RelativeLayout cancelButton;
    private RelativeLayout confirmButton;
    private RelativeLayout backButton;
    private RelativeLayout searchBar;
    private EditText searchEdit;
    private LinearLayout searchPanel;
    private File[] currentFiles;
    private String rootPath;
    /**
     * Bottom element is the rootPath string pushed in initViews, and above it are "/name" pieces,
     * one per folder entered.
     */
    private Stack pathStack;
    public String currentPath;
    private ArrayList fileList = new ArrayList();
    /**
     * Position of the entry whose action was last triggered through the adapter; the choice made
     * in the action sheet is applied to this index.
     */
    private int selectedIndex = 0;
    public ArrayList cartItems = new ArrayList();
    /**
     * Set when a search starts; the next back press clears it and re-lists the current folder
     * instead of moving up a level.
     */
    boolean scanning = false;

    /**
     * A row tap is treated as opening that row; enterFolder returns early for plain files.
     */
    class FileItemClickListener implements AdapterView.OnItemClickListener {
        FileItemClickListener() {
        }

        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            LocalFileSignActivity.this.enterFolder(position);
        }
    }

    /**
     * Walks the tree under searchRoot off the main thread and collects files whose name contains
     * keyword and for which FileTypeUtils.kindOf returns 0. running is volatile because setRunning
     * is called on the UI thread while the walk reads the flag in the background.
     */
    class FileScanTask extends AsyncTask {
        AlertDialog progressDialog;
        volatile boolean running = true;
        String keyword;
        String searchRoot;
        TextView statusView;
        ArrayList results;
        FileBrowserAdapter resultAdapter;
        int fileCount;

        public FileScanTask(TextView statusView, String searchRoot, String keyword, FileBrowserAdapter resultAdapter, AlertDialog progressDialog) {
            this.statusView = statusView;
            this.searchRoot = searchRoot;
            this.keyword = keyword;
            this.resultAdapter = resultAdapter;
            this.progressDialog = progressDialog;
        }

        /**
         * Depth-first walk that adds each directory's entry count to fileCount before going
         * deeper, so the total counts folders as well as files. Example: a root with 3 entries,
         * one of them a folder holding 2 files, ends with fileCount 5. Matches collect in the
         * shared results list, so the recursive calls' return value is not needed. Once running
         * turns false the loops stop, and the partial list is still returned.
         */
        private ArrayList scanDirectory(String dirPath) {
            File[] files = new File(dirPath).listFiles();
            this.fileCount += files.length;
            publishProgress(new Integer[]{Integer.valueOf(this.fileCount)});
            for (int i = 0; i < files.length && this.running; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    scanDirectory(dirPath + "/" + file.getName());
                } else if (file.getName().contains(this.keyword) && FileTypeUtils.kindOf(file.getName()) == 0) {
                    this.results.add(file);
                }
            }
            return this.results;
        }

        /**
         * results must exist before the walk starts, because scanDirectory adds to it directly.
         */
        protected ArrayList scanInBackground(Integer... params) {
            this.results = new ArrayList();
            ArrayList found = scanDirectory(this.searchRoot);
            this.results = found;
            return found;
        }

        /**
         * Runs on the UI thread after the walk. It shows the total entry count, hands the results
         * to the adapter, closes the progress dialog and shows a centred toast when nothing
         * matched.
         */
        protected void onScanFinished(ArrayList arrayList) {
            this.statusView.setText("\u626b\u63cf\u5b8c\u6210\uff0c\u5171\u626b\u63cf\u6587\u4ef6\uff1a" + this.fileCount + "\u4e2a");
            this.resultAdapter.setFiles(arrayList);
            this.progressDialog.dismiss();
            if (arrayList.size() == 0) {
                Toast toast = Toast.makeText(LocalFileSignActivity.this, "\u672a\u641c\u7d22\u5230\u76f8\u5173\u7684pdf\u6587\u4ef6", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            LocalFileSignActivity.this.fileList = arrayList;
        }

        /**
         * Called from the scan dialog's key listener when back is pressed.
         */
        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * The raw-typed AsyncTask passes Object[]; startScan executes with an Integer array, so
         * the cast holds.
         */
        @Override // android.os.AsyncTask
        protected Object doInBackground(Object[] objArr) {
            return scanInBackground((Integer[]) objArr);
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Object result) {
            onScanFinished((ArrayList) result);
        }
    }

    /**
     * Searches from the folder currently shown and marks the screen as scanning so the next back
     * press returns to that folder's listing. The layout is installed after show(), so the
     * dialog's own setup during show does not replace it. A touch outside the dialog does not
     * close it.
     */
    private void startScan(String keyword) {
        this.scanning = true;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        this.scanDialog = dialog;
        dialog.setCanceledOnTouchOutside(false);
        this.scanDialog.show();
        this.scanDialog.getWindow().setContentView(LayoutRes.dialogScan);
        this.scanStatusView = this.scanDialog.getWindow().findViewById(IdRes.scanStatus);
        final FileScanTask fileScanTask = new FileScanTask(this.scanStatusView, buildCurrentPath(), keyword, this.fileAdapter, this.scanDialog);
        fileScanTask.execute(new Integer[0]);
        // Only the first back press, not auto-repeats, stops the scan.
        // Returning false leaves the key to the dialog's normal handling.
        this.scanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override // android.content.DialogInterface.OnKeyListener
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    fileScanTask.setRunning(false);
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Works on a copy so pathStack itself is not emptied. Popping yields pieces from the top down,
     * and prepending each one restores bottom-up order: [root, "/a", "/b"] gives root + "/a/b".
     */
    private String buildCurrentPath() {
        Stack stack = new Stack();
        stack.addAll(this.pathStack);
        String path = "";
        while (stack.size() != 0) {
            path = ((String) stack.pop()) + path;
        }
        return path;
    }

    /**
     * The identity comparison matches only the bottom element, which is the same rootPath object
     * pushed in initViews. So at the root the screen finishes, and elsewhere one level is popped
     * and re-listed.
     */
    private void goBack() {
        if (this.scanning) {
            this.scanning = false;
            navigateTo(buildCurrentPath());
        } else if (this.pathStack.peek() == this.rootPath) {
            finish();
        } else {
            this.pathStack.pop();
            navigateTo(buildCurrentPath());
        }
    }

    private void refreshPath() {
        navigateTo(buildCurrentPath());
    }

    /**
     * Creates the directories one level at a time under the cache dir, so the root ends as
     * cacheDir + "/yxd/localPDF/" + the trimmed login name. The root must be pushed onto pathStack
     * before buildCurrentPath is used, and fileList is filled before the adapter is built on it.
     */
    private void initViews() {
        this.backButton = (RelativeLayout) findView(IdRes.backLayout);
        this.showInputButton = (RelativeLayout) findView(IdRes.searchLayout);
        this.cancelButton = (RelativeLayout) findView(IdRes.cancelLayout);
        this.confirmButton = (RelativeLayout) findView(IdRes.confirmLayout);
        this.searchPanel = (LinearLayout) findView(IdRes.searchPanel);
        this.searchBar = (RelativeLayout) findView(IdRes.searchBar);
        this.searchEdit = (EditText) findView(IdRes.searchEdit);
        this.rootPath = PathUtils.getCacheDirPath() + "/yxd";
        if (!PathUtils.fileExists(this.rootPath)) {
            PathUtils.createDir(this.rootPath);
        }
        this.rootPath = PathUtils.getCacheDirPath() + "/yxd/localPDF";
        if (!PathUtils.fileExists(this.rootPath)) {
            PathUtils.createDir(this.rootPath);
        }
        getCacheDir();
        this.rootPath += "/" + PrefsUtils.getLoginName(this).trim();
        if (!PathUtils.fileExists(this.rootPath)) {
            PathUtils.createDir(this.rootPath);
        }
        this.currentPath = this.rootPath;
        this.pathStack = new Stack();
        this.fileListView = (ListView) findView(IdRes.fileList);
        this.pathView = (TextView) findView(IdRes.pathText);
        this.pageTitleView = (TextView) findView(IdRes.pageTitle);
        this.pageTitleView.setText("\u672c\u5730\u7b7e\u7f72");
        this.currentFiles = new File(this.rootPath).listFiles();
        this.pathStack.push(this.rootPath);
        Collections.addAll(this.fileList, this.currentFiles);
        this.pathView.setText(buildCurrentPath());
        FileBrowserAdapter fileBrowserAdapter = new FileBrowserAdapter(this, this.fileList, this.rootPath);
        this.fileAdapter = fileBrowserAdapter;
        this.fileListView.setAdapter(fileBrowserAdapter);
        this.fileAdapter.setDisplayMode(FileSizeUtils.count);
        this.fileAdapter.notifyDataSetChanged();
        this.backButton.setOnClickListener(this);
        this.showInputButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        // Any change the adapter reports is answered by re-listing the current folder from disk.
        this.fileAdapter.setSelectionListener(new FileBrowserAdapter.SelectionListener() {
            @Override // ui.FileBrowserAdapter.SelectionListener
            public void onFilesChanged(ArrayList arrayList) {
                LocalFileSignActivity localFileSignActivity = LocalFileSignActivity.this;
                localFileSignActivity.navigateTo(localFileSignActivity.buildCurrentPath());
            }
        });
        // Action 1 opens the action sheet, action 3 opens the entry as a folder, and any other
        // action only records the position.
        this.fileAdapter.setActionListener(new FileBrowserAdapter.ActionListener() {
            @Override // ui.FileBrowserAdapter.ActionListener
            public void onAction(int actionType, int position) {
                LocalFileSignActivity.this.selectedIndex = position;
                if (actionType != 1) {
                    if (actionType != 3) {
                        return;
                    }
                    LocalFileSignActivity.this.enterFolder(position);
                } else {
                    LocalFileSignActivity.this.showSignDialog();
                }
            }
        });
        this.fileListView.setOnItemClickListener(new FileItemClickListener());
        // Only the keyboard's search action submits; other editor actions are ignored.
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // False is returned either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    LocalFileSignActivity.this.onSearchSubmit(textView);
                    return false;
                }
                return false;
            }
        });
        this.pathView.setVisibility(View.GONE);
        // Runs after the first listing, so the copied file appears when onResume re-lists the
        // folder after onCreate.
        AssetUtils.copyAssets(this, "The_manual_of_sign.pdf", this.rootPath);
    }

    /**
     * Cleared first so that reopening the sheet does not pile up duplicate entries.
     */
    private void loadCartItems() {
        this.cartItems.clear();
        CartBean cartBean = new CartBean();
        cartBean.setName("\u9a8c\u8bc1\u7b7e\u7f72");
        cartBean.setResId(DrawableRes.verifySignIcon);
        this.cartItems.add(cartBean);
    }

    /**
     * A blank query, after trimming, re-lists the current folder, which also drops any search
     * results. Otherwise the keyboard is hidden and the trimmed text is searched for.
     */
    private void onSearchSubmit(TextView textView) {
        if (!this.searchEdit.getText().toString().trim().isEmpty()) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(textView.getWindowToken(), 0);
            startScan(this.searchEdit.getText().toString().trim());
        } else {
            navigateTo(buildCurrentPath());
        }
    }

    /**
     * Full-width bottom sheet whose entries come from cartItems, laid out in a 3-column grid.
     * Position 0 opens the selected entry as a folder, 1 forwards a click to the adapter, 2 marks
     * it for moving and 3 asks to delete it. Every choice closes the sheet.
     */
    private void showSignDialog() {
        loadCartItems();
        final Dialog dialog = new Dialog(this, StyleRes.bottomDialog);
        dialog.setContentView(View.inflate(this, LayoutRes.dialogFileActions, null));
        Window window = dialog.getWindow();
        // The layout below is full width and wraps content in height.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(StyleRes.bottomDialogAnimation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Looked up only after setContentView and show, when the inflated layout is attached.
        RecyclerView recyclerView = dialog.findViewById(IdRes.actionList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        CartAdapter cartAdapter = new CartAdapter(this, this.cartItems, new CartAdapter.OnCartItemClickListener() {
            @Override // ui.CartAdapter.OnCartItemClickListener
            public void onItemClick(CartBean cartBean, int position) {
                if (position != 0) {
                    if (position != 1) {
                        if (position != 2) {
                            if (position == 3) {
                                LocalFileSignActivity.this.fileAdapter.confirmDelete(LocalFileSignActivity.this.selectedIndex);
                            }
                        } else {
                            LocalFileSignActivity.this.fileAdapter.selectForMove(LocalFileSignActivity.this.selectedIndex);
                        }
                    } else {
                        LocalFileSignActivity.this.fileAdapter.onItemClicked(LocalFileSignActivity.this.selectedIndex);
                    }
                } else {
                    LocalFileSignActivity localFileSignActivity = LocalFileSignActivity.this;
                    localFileSignActivity.enterFolder(localFileSignActivity.selectedIndex);
                }
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(cartAdapter);
        dialog.findViewById(IdRes.actionCancel).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists path from disk and refills fileList in place, keeping the same list object the adapter
     * holds. currentFiles takes whatever array the adapter's setFiles returns. The title shows a
     * fixed text at the root and the folder's own name elsewhere.
     */
    private void navigateTo(String path) {
        File[] files = new File(path).listFiles();
        this.currentFiles = files;
        this.fileList.clear();
        ArrayList list = this.fileList;
        Collections.addAll(list, files);
        File[] shownFiles = this.fileAdapter.setFiles(list);
        this.currentFiles = shownFiles;
        this.currentPath = path;
        LogUtils.logInfo("showChangge:" + this.currentPath);
        if (this.rootPath.equals(this.currentPath)) {
            this.currentPath = this.rootPath;
            this.pageTitleView.setText("\u672c\u5730\u7b7e\u7f72");
            return;
        }
        this.pageTitleView.setText(new File(path).getName());
    }

    /**
     * position indexes fileList, so after a search it refers to a result. The pushed piece starts
     * with "/" because buildCurrentPath joins pieces by plain concatenation.
     */
    public void enterFolder(int position) {
        File file = (File) this.fileList.get(position);
        if (file.isFile()) {
            return;
        }
        this.pathStack.push("/" + file.getName());
        this.pageTitleView.setText(file.getName());
        navigateTo(buildCurrentPath());
    }

    /**
     * Same three cases as goBack: leave search mode, finish at the root, or pop one level.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
        if (this.scanning) {
            this.scanning = false;
            navigateTo(buildCurrentPath());
        } else if (this.pathStack.peek() == this.rootPath) {
            finish();
        } else {
            this.pathStack.pop();
            navigateTo(buildCurrentPath());
        }
    }

    /**
     * Back goes up a level. Search reveals the search panel, focuses the field and toggles the
     * keyboard. Cancel does nothing. Any other registered view, which here is the confirm button,
     * reloads currentFiles from the adapter's full list.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.backLayout) {
            goBack();
            return;
        }
        if (id != IdRes.searchLayout) {
            if (id != IdRes.cancelLayout) {
                this.currentFiles = this.fileAdapter.getAllFiles();
                return;
            }
        } else {
            this.searchPanel.setVisibility(View.VISIBLE);
            this.searchEdit.requestFocus();
            ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override // com.fenmevo.sdk.activity.YXDBaseActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activityLocalFileSign);
        initViews();
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is consumed here so goBack decides between going up a
        // level and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Re-lists before calling super, so changes on disk made while the screen was hidden are
     * shown.
     */
    @Override // android.app.Activity
    protected void onResume() {
        refreshPath();
        super.onResume();
    }
}
