/*
 * Builds a PDF from images the user picks. Each image is read fully from its content URI, scaled
 * to fit inside the A4 margins and placed on its own page. The file is written to
 * yqt/localPDF/<user id>/<name>.pdf under the SD path. Picks build up in the images list across
 * repeated choose actions, so choosing again adds to the set instead of replacing it. The create
 * button checks the name, special characters and that at least one image exists before writing; on
 * success the activity closes, and on failure the partial file is deleted.
 */
package com.nordenor.sign.activity.info;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import azt.com.tools.ToastTool;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.tool.InfoCheckUtil;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 生成PDF：选择图片，每张图片一页，保存到本地签署目录（yqt/localPDF/用户ID）
 */
public class CreatePdfActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_IMAGES = 1;
    /**
     * List order is page order; the shown code never clears it, so an image picked twice appears
     * twice.
     */
    private final List<Uri> images = new ArrayList<>();
    private EditText nameEdit;
    private TextView countTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_pdf_activity);
        initTitleIcon("生成PDF", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        nameEdit = findBaseViewById(R.id.create_pdf_name_ev);
        countTv = findBaseViewById(R.id.create_pdf_count_tv);
        Button chooseBtn = findBaseViewById(R.id.create_pdf_choose_btn);
        Button createBtn = findBaseViewById(R.id.create_pdf_btn);
        chooseBtn.setOnClickListener(this);
        createBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_pdf_choose_btn:
                // EXTRA_ALLOW_MULTIPLE lets the picker return several URIs through ClipData, which
                // onActivityResult reads.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_IMAGES);
                break;
            case R.id.create_pdf_btn:
                String name = nameEdit.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastTool.showToast(this, "请输入文件名");
                } else if (InfoCheckUtil.compileExChar(name)) {
                    ToastTool.showToast(this, "文件名有特殊字符");
                } else if (images.isEmpty()) {
                    ToastTool.showToast(this, "请选择图片");
                } else {
                    // The user id is trimmed before it becomes a folder name; createPdf creates
                    // the folder if it is missing.
                    File out = new File(SdTool.getSDPath() + "/yqt/localPDF/"
                            + YqtSharedPreferencesTools.getUserId(this).trim(), name + ".pdf");
                    if (createPdf(out)) {
                        ToastTool.showToast(this, "已生成：" + out.getName());
                        finish();
                    } else {
                        ToastTool.showToast(this, "PDF生成失败");
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A multi-select result arrives as ClipData, while a single pick may come only through
        // getData, so both are checked.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                images.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            images.add(data.getData());
        }
        countTv.setText("已选择" + images.size() + "张图片");
    }

    /** 每张图片缩放到一页 A4 */
    private boolean createPdf(File out) {
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below throws and the catch handles it.
        out.getParentFile().mkdirs();
        // Margins of 20 points on each side, so the image box below is the page size minus 40
        // points in each direction.
        Document document = new Document(PageSize.A4, 20, 20, 20, 20);
        try (FileOutputStream os = new FileOutputStream(out)) {
            PdfWriter.getInstance(document, os);
            document.open();
            for (Uri uri : images) {
                Image image = Image.getInstance(readAll(uri));
                // Keeps the aspect ratio: for example, a 1000x1000 image on A4 (595x842) must fit
                // a 555x802 box, so it becomes 555x555.
                image.scaleToFit(PageSize.A4.getWidth() - 40, PageSize.A4.getHeight() - 40);
                // iText ignores newPage while the current page is still empty, so no blank first
                // page is added before the first image.
                document.newPage();
                document.add(image);
            }
            // Closing the document writes out the PDF before try-with-resources closes the file
            // stream.
            document.close();
            return true;
        } catch (Exception e) {
            // Any failure, including a single unreadable image, deletes the partial file so no
            // broken PDF is left behind.
            out.delete();
            return false;
        }
    }

    private byte[] readAll(Uri uri) throws Exception {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks for as long as read returns a positive count.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
