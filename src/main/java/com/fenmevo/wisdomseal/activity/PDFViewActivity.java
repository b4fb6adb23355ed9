/*
 * Shows a local PDF file, whose path arrives in the intent extra "pdfPath", in a PDFView that
 * starts at the first page with swiping enabled. The screen title is the file name from
 * AppConfig.currentBean. The back view deletes the WisdomSeal/pdf cache folder and then closes the
 * screen.
 */
package com.fenmevo.wisdomseal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.KeyFileManager;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import config.AppConfig;

public class PDFViewActivity extends AppCompatActivity implements View.OnClickListener {
    private PDFView pdfView ;
    private LinearLayout backView;
    private TextView titleView;
    private String pdfPath ;

    /****
     * 加载pdf
     */
    private void loadPdf(){
        // A missing extra makes new File(null) throw; a path to a file that does not exist leaves
        // the viewer empty.
        pdfPath = this.getIntent().getStringExtra("pdfPath");
        File file=new File(pdfPath);
        if(file.exists()) {
            pdfView.fromFile(file).defaultPage(0).enableSwipe(true).load();
        }
    }

    private void setupViews(){
        backView.setOnClickListener(this);
        // AppConfig.currentBean and its paramObj must be set before this screen opens.
        titleView.setText(AppConfig.currentBean.getParamObj().getFileName());
    }
    private void findViews(){
        pdfView = findViewById(R.id.pdfView);
        backView = findViewById(R.id.back_view);
        titleView = findViewById(R.id.title_view);

        pdfView.setVisibility(View.VISIBLE);
        loadPdf();
    }
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                /** 删除保存的WisdomSeal/pdf文件夹及其内部所有文件 **/
                String cachePdfPath=FileUtil.getCacheDirPath()+"/WisdomSeal/pdf";// 临时的缓存文件夹
                File pdfFilePath=new File(cachePdfPath);
                KeyFileManager.deleteRecursively(pdfFilePath);
                finish();
                break;
        }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfview_layout);
        findViews();
        // setup views
        setupViews();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }
}
