/*
 * Lets the user browse files under a per-user folder on external storage, create subfolders,
 * search recursively for PDFs by name and open a chosen file for signing. initView creates the
 * root folder. The current location is kept as a stack of path pieces, and getPathString joins
 * them into the directory that is shown. showChangge relists that directory into the shared data
 * list and hands it to FileAdapter. Item clicks index into the same list, so after a search they
 * refer to search results. Back actions leave search mode first, then pop one folder level, and
 * the back key and title back button close the screen only at the root.
 */
package com.nordenor.sign.activity.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.adapt.FileAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AssetsCopyToSDcard;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.InfoCheckUtil;
import com.nordenor.sign.tool.SdTool;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.document.GetFilesUtils;
import com.nordenor.sign.tool.gsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import org.ebookdroid.AnySignApp;
import org.ebookdroid.openApp.service.JarOpenPDFSignInface;

//本地pdf签署
public class LocalFileSignActivity extends BaseActivity implements View.OnClickListener{
    private FileAdapter fileAdapter;
    private RelativeLayout backRelat, newRelat, sortRelat, searchRelat, searchBtn, searchBack;
    private String rootpath;
    private TextView showtv;
    /**
     * Holds the array that FileAdapter.setfiledata returns after each listing.
     */
    private File files[];
    private ListView lv;
    /**
     * Backs both the adapter and the item click positions. onPostExecute replaces it with the
     * search result list.
     */
    private ArrayList<File> data = new ArrayList<File>();
    /**
     * The bottom entry is the full rootpath, and each deeper entry is "/" plus one folder name.
     */
    private Stack<String> nowPathStack;
    AlertDialog mydialog, searchDialog;
    EditText newfloder_name;
    private EditText searchEdit;
    private LinearLayout searchAll;
    private RelativeLayout document_bar;
    /**
     * Set by doSearch and cleared by the first back action, which then relists the current folder.
     */
    boolean ifSearching = false;
    private Boolean isAdmin;
    private LoginSuccessInfo loginSuccessInfo;
    TextView querytv;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_file_sign_activity);
        // Read before initView, because initView picks the title from it.
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        initView();
        String logininfo = YqtSharedPreferencesTools.getsaveLogininfo(LocalFileSignActivity.this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(logininfo, LoginSuccessInfo.class);
        // For users whose type is not 2, the bundled manual is copied into rootpath when
        // getFirstMark returns true. This relies on initView having already set rootpath.
        if(loginSuccessInfo.getUserType()!=2) {
            if(YqtSharedPreferencesTools.getFirstMark(LocalFileSignActivity.this)) {
                String Word = "The_manual_of_sign.pdf";
                AssetsCopyToSDcard.copyFilesFromAssets(LocalFileSignActivity.this, Word, rootpath);
            }
        }
    }

    private void initView() {
        backRelat = findBaseViewById(R.id.document_file_back);
        searchRelat = findBaseViewById(R.id.action_search);
        newRelat = findBaseViewById(R.id.action_new_folder);
        sortRelat = findBaseViewById(R.id.action_sort);
        searchBtn = findBaseViewById(R.id.document_Relat_search_btn);
        searchAll = findBaseViewById(R.id.document_Relat_search_all);
        document_bar = findBaseViewById(R.id.document_Relat_bar);
        searchEdit = findBaseViewById(R.id.document_Edit_search);
        searchBack = findBaseViewById(R.id.document_search_back);
        //创建YQT文件夹
        rootpath = SdTool.getSDPath() + "/yqt";

        if(!SdTool.isFileExist(rootpath))
        {
            SdTool.creatSDDir(rootpath);
        }
        // Each level is created separately: /yqt, then /yqt/localPDF, then the trimmed user id
        // folder. For example, user id " 42 " gives <sd>/yqt/localPDF/42.
        rootpath = SdTool.getSDPath() + "/yqt/localPDF";
        if(!SdTool.isFileExist(rootpath))
        {
            SdTool.creatSDDir(rootpath);
        }

        rootpath = rootpath.concat("/"+ YqtSharedPreferencesTools.getUserId(LocalFileSignActivity.this).trim());
        if(!SdTool.isFileExist(rootpath))
        {
            SdTool.creatSDDir(rootpath);
        }

        nowPathStack = new Stack<String>();
        lv = findBaseViewById(R.id.lv);
        showtv = findBaseViewById(R.id.showtv);
        titleTv = findBaseViewById(R.id.local_pdf_title);
        if(isAdmin){
            titleTv.setText("本地文档");
        }else{
            titleTv.setText("本地签署");
        }
        // Lists the root folder, which the steps above have just made sure exists.
        files = new File(rootpath).listFiles();
        //root路径压栈
        nowPathStack.push(rootpath);
        //展示该目录下文件
        for(File f :files ){
            data.add(f);
        }
        // The stack holds only rootpath here, so the shown path equals rootpath.
        showtv.setText(getPathString());
        fileAdapter = new FileAdapter(this, data,rootpath);
        lv.setAdapter(fileAdapter);
        // The starting sort comes from AnySignApp.sortWay. Later menu choices change only the
        // adapter.
        fileAdapter.setSortWay(AnySignApp.sortWay);
        fileAdapter.notifyDataSetChanged();

        backRelat.setOnClickListener(this);
        searchRelat.setOnClickListener(this);
        newRelat.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        sortRelat.setOnClickListener(this);
        searchBack.setOnClickListener(this);

        // When the adapter reports a change, the list it passes is ignored and the current folder
        // is listed again from disk.
        fileAdapter.setmfleshDataListener(new FileAdapter.FleshDataListener() {
            @Override
            public void fleshDataListener(ArrayList<File> arrayList) {
                showChangge(getPathString());
            }
        });
        lv.setOnItemClickListener(new FileItemClickListener());
    }

    @Override
    protected void onResume() {
        // Relisting on every resume picks up files added elsewhere, such as by CreatePdfActivity,
        // before the screen shows again.
        initData();
        super.onResume();
    }

    private void initData() {
        showChangge(getPathString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.document_file_back:
                if(ifSearching){
                    ifSearching = false;
                    showChangge(getPathString());
                }else if(nowPathStack.peek() == rootpath) {
                    finish();
                }else {
                    nowPathStack.pop();
                    showChangge(getPathString());
                }
                break;

            case R.id.action_new_folder:
                doCreateNewFolder();
                break;

            case R.id.action_search:
                searchAll.setVisibility(View.VISIBLE);
                document_bar.setVisibility(View.GONE);
                searchEdit.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;

            case R.id.action_sort:
                PopupMenu popupMenu = new PopupMenu(this, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.action_sort_menu,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.action_sort_date:
                                // Menu items map to adapter sort codes: date is 9, size is 5 and
                                // name is 1. The choice is not written back to AnySignApp.sortWay.
                                fileAdapter.setSortWay(9);
                                fileAdapter.notifyDataSetChanged();
                                break;

                            case R.id.action_sort_size:
                                fileAdapter.setSortWay(5);
                                fileAdapter.notifyDataSetChanged();
                                break;

                            case R.id.action_sort_name:
                                fileAdapter.setSortWay(1);
                                fileAdapter.notifyDataSetChanged();
                                break;

                            case R.id.action_search:
                                searchAll.setVisibility(View.VISIBLE);
                                document_bar.setVisibility(View.GONE);
                                searchEdit.requestFocus();
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                break;

                            case R.id.action_new_folder:
                                doCreateNewFolder();
                                break;
                            case R.id.action_creat_pdf:
                                Intent intent = new Intent();
                                intent.setClass(LocalFileSignActivity.this, CreatePdfActivity.class);
                                LocalFileSignActivity.this.startActivity(intent);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                break;

            case R.id.document_Relat_search_btn:
                // The query is trimmed, so "  abc " searches for "abc" and an all-space entry only
                // shows the toast.
                if(!searchEdit.getText().toString().trim().isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doSearch(searchEdit.getText().toString().trim());
                }else {
                    Toast.makeText(this,"请输入需要搜索内容",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.document_search_back:
                searchAll.setVisibility(View.GONE);
                document_bar.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Same steps as the title back button, except that at the root the screen stays
                // open and only the search bar closes.
                if(ifSearching){
                    ifSearching = false;
                    showChangge(getPathString());
                }else if(nowPathStack.peek() == rootpath) {
                    //已在根目录，不做处理
                }else {
                    nowPathStack.pop();
                    showChangge(getPathString());
                }
                break;

            default:
                // Any other clicked view just refreshes files from the adapter's current data.
                files=fileAdapter.setfiledata();
                break;
        }
    }

    /**
     * Clears and refills data in place, so the adapter and the click listener keep reading one
     * list. It does not touch ifSearching, so callers reset that first when leaving search.
     */
    private void showChangge(String  path){
        showtv.setText(path);
        //切换界面显示目录下文档
        files = new File(path).listFiles();
        data.clear();
        for (File f:files) {
            data.add(f);
        }
        files =fileAdapter.setfiledata(data);
    }

    //获得当前路径
    private String getPathString() {
        // Works on a copy so nowPathStack is left intact. Popping from the top prepends each
        // piece: for [root, "/a", "/b"] it builds "/b", then "/a/b", then root + "/a/b".
        Stack<String> newstack = new Stack<String>();
        newstack.addAll(nowPathStack);
        String realpath = "";
        while (newstack.size() != 0) {
            realpath = newstack.pop() + realpath;
        }
        return realpath;
    }


    //新建文件夹
    private void doCreateNewFolder() {
        // The dialog is shown first, and then the custom layout is set on its window.
        mydialog = new AlertDialog.Builder(this).create();
        mydialog.show();
        Window window = mydialog.getWindow();
        window.setContentView(R.layout.newfloder_dialog);
        mydialog.setView(new EditText(this));
        // Clearing these flags lets the layout's name field take focus and bring up the keyboard.
        mydialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        newfloder_name = window.findViewById(R.id.newfloder_name);
        mydialog.getWindow().findViewById(R.id.newfloder_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydialog.dismiss();
            }
        });
        mydialog.getWindow().findViewById(R.id.newfloder_create).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newName = newfloder_name.getText().toString().trim();
                if (newName == null || newName.equals("")) {
                    ToastTool.showToast(LocalFileSignActivity.this, "新建文件夹名称不能为空");
                } else {

                    //包含特殊字符
                    if (InfoCheckUtil.compileExChar(newName)) {
                        ToastTool.showToast(LocalFileSignActivity.this, "请勿输入%,#,/等特殊字符命名文件");
                    } else {
                        // The folder is created inside the folder now shown, and mkdirs also
                        // creates any missing parents.
                        File floder = new File(getPathString() + "/" + newName);
                        floder.mkdirs();
                        // A folder that already has this name also passes this check and reports
                        // success. If mkdirs fails, nothing is shown and the dialog stays open.
                        if (floder.exists()) {
                            Toast.makeText(LocalFileSignActivity.this, "文件夹：" + newName + " 创建成功", Toast.LENGTH_SHORT).show();
                            showChangge(getPathString());
                            mydialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets ifSearching before the task starts, so the next back action restores the folder listing
     * instead of moving up.
     */
    private void doSearch(String searchKey){
        ifSearching = true;
        searchDialog = new AlertDialog.Builder(this).create();
        // The dialog cannot be dismissed by an outside touch. Only the back key, handled below,
        // ends it early.
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.show();
        Window window = searchDialog.getWindow();
        window.setContentView(R.layout.query_dialog);
        querytv = searchDialog.getWindow().findViewById(R.id.query_tv);
        // Searches from the folder now shown downward, not from the root.
        QueryAsyncTask qa = new QueryAsyncTask(querytv, getPathString(), searchKey, fileAdapter, searchDialog);
        qa.execute();
        searchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // The repeat count check reacts only to the first back event of a held key.
                // Returning false lets the dialog close as usual. The task is not cancelled, so
                // onPostExecute still runs with the matches found so far.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    qa.setSearchState( false);
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Order matters: leave search mode first, close the screen at the root, and otherwise go
        // up one folder.
        if(ifSearching){
            ifSearching = false;
            showChangge(getPathString());
        }else if(nowPathStack.peek() == rootpath) {
            finish();
        }else {
            nowPathStack.pop();
            showChangge(getPathString());
        }
    }

    /**
     * Walks the directory tree off the UI thread and collects matching PDFs, then shows them in
     * the adapter and closes the progress dialog.
     */
    class QueryAsyncTask extends AsyncTask<Integer, Integer,  ArrayList<File>> {
        /**
         * Checked by the loop at every level, so setting it to false stops the whole walk.
         */
        boolean searchState = true;
        TextView tv;
        /**
         * Counts every entry listed in each visited directory, folders included.
         */
        int filenum = 0;
        AlertDialog dialog;
        String path;
        FileAdapter fileAdapter;
        ArrayList<File> asyData;
        String query;

        public QueryAsyncTask(TextView tv, String path, String query, FileAdapter fileAdapter, AlertDialog dialog) {
            super();
            this.tv = tv;
            this.path = path;
            this.query = query;
            this.fileAdapter = fileAdapter;
            this.dialog = dialog;
        }

        public void setSearchState(boolean searchState) {
            this.searchState = searchState;
        }

        @Override
        protected ArrayList<File>  doInBackground(Integer... params) {
            asyData = new ArrayList<File>();
            // searchByPath adds into asyData and returns that same list.
            asyData = searchByPath(path);
            return asyData;
        }

        private ArrayList<File> searchByPath(String path) {
            File[] files = new File(path).listFiles();
            if (files == null) {
                return asyData;
            }
            // For example, a root with 3 entries, one of them a folder holding 2 files, ends with
            // filenum 5.
            filenum += files.length;
            publishProgress(filenum);
            // The loop condition stops each level once searchState turns false.
            for(int i = 0; i < files.length && searchState; i++) {
                File f = files[i];
                if(f.isDirectory()) {
                    String newPath = path + "/" + f.getName();
                    // The return value is not needed here, because matches go into the shared
                    // asyData list.
                    searchByPath(newPath);
                }else if(f.getName().contains(query)){
                    // A file is kept only when its name contains the query and GetFilesUtils.isPDf
                    // returns 0 for that name.
                    if(GetFilesUtils.isPDf( f.getName())==0) {
                        asyData.add(f);
                    }
                }
            }
            return asyData;
        }

        @Override
        protected void onPostExecute( ArrayList<File> list ) {
            tv.setText("扫描完成，共扫描文件：" + filenum + "个");
            fileAdapter.setfiledata(list);
            dialog.dismiss();
            if (list.size()==0){
                Toast toast = Toast.makeText(LocalFileSignActivity.this,"未搜索到相关的pdf文件", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
            // From here on, item clicks index into the search results, which hold only files, so a
            // click opens a file and never enters a folder.
            data= list;

        }
    }

    class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position matches an index in data, because the adapter was given the same list.
            File f = data.get(position);
            if (f.isFile()) {
                // The constructed object is not kept. The file is then opened through BaseTool
                // with its absolute path and mode 4.
                new JarOpenPDFSignInface(LocalFileSignActivity.this);

                BaseTool.openAnySignPdfFile(LocalFileSignActivity.this,f.getAbsoluteFile().toString(),null,null,null, 4,null);
            } else {
                // Pushing "/name" lets getPathString append the folder to the current path.
                nowPathStack.push("/" + f.getName());
                showChangge(getPathString());

            }
        }
    };
}
