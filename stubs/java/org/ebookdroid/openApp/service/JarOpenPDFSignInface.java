package org.ebookdroid.openApp.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Stand-in for the PDF signing SDK's entry point (vendor, not served). The vendor viewer/signer
 * itself is not available: opening a PDF hands the file to whatever PDF viewer the device has
 * (through the app's file provider), and says so when there is none. The certificate handed in
 * for signing is kept for the session only.
 */
public class JarOpenPDFSignInface {

    private static String certificate;
    private final Context context;

    public JarOpenPDFSignInface(Context context) {
        this.context = context;
    }

    public void setCertificate(String cert) {
        certificate = cert;
    }

    /**
     * @param openPdf the PDF to open; the other arguments steer the vendor signer (type 1 view,
     *                2 sign, 4 local file) and are not used by this stand-in
     */
    public void pdfSingAPPInface(String openPdf, String yqtJarPdfOpen, byte[] yqtJarByte, String filepath,
                                 int type, String mode) {
        File file = new File(openPdf);
        if (!file.exists()) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可打开PDF的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
