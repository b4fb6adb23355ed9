package com.fenmevo.wisdomseal.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.LoadAppActivity;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.utils.PrefsStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Wait;

/** The page's getFile lists the device's PDFs, newest first; a picked one comes back to the page as Base64 unless it passes maxSize. */
@RunWith(RobolectricTestRunner.class)
public class DocActivityTest {

    /** The device's media store: the files the run wrote. */
    public static class MediaFiles extends ContentProvider {
        public static final List<File> FILES = new ArrayList<>();

        /** The device holds this file too: its media store lists it and its content Uri reads it. */
        public static Uri hold(File file) {
            FILES.add(file);
            Robolectric.setupContentProvider(MediaFiles.class, "media");
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri(file), () -> {
                        try {
                            return new java.io.FileInputStream(file);
                        } catch (java.io.FileNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    });
            return uri(file);
        }

        /** The content Uri of a file the device holds (a video's among the videos). */
        public static Uri uri(File file) {
            return Uri.parse("content://media/external/" + (file.getName().endsWith(".mp4") ? "video" : "images") + "/media/" + (FILES.indexOf(file) + 1));
        }

        /** Its table's columns: those the app and the picture selector read. */
        private static final String COLUMNS = "_id INTEGER, _data TEXT, _size INTEGER, date_modified INTEGER, date_added INTEGER, "
                + "_display_name TEXT, bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT, media_type INTEGER, "
                + "width INTEGER, height INTEGER, duration INTEGER, orientation INTEGER";

        @Override public boolean onCreate() { return true; }
        /** The held files' rows, as the caller selects and orders them; the device made no thumbnails. */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("/thumbnails")) {
                return new MatrixCursor(projection);
            }
            SQLiteDatabase db = SQLiteDatabase.create(null);
            try {
                db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
                for (File file : FILES) {
                    ContentValues values = new ContentValues();
                    for (String column : COLUMNS.split(", ")) {
                        String name = column.substring(0, column.indexOf(' '));
                        values.put(name, String.valueOf(column(file, name)));
                    }
                    db.insert("files", null, values);
                }
                SQLiteQueryBuilder files = new SQLiteQueryBuilder();
                files.setTables("files");
                try (Cursor rows = files.query(db, projection, selection, args, null, null, order)) {
                    MatrixCursor cursor = new MatrixCursor(rows.getColumnNames());
                    while (rows.moveToNext()) {
                        Object[] row = new Object[rows.getColumnCount()];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
                        }
                        cursor.addRow(row);
                    }
                    return cursor;
                }
            } finally {
                db.close();
            }
        }
        /** A paged query (the picture selector's) gets the files on its first page only. */
        @Override public Cursor query(Uri uri, String[] projection, android.os.Bundle args, android.os.CancellationSignal signal) {
            if (args != null && String.valueOf(args.getString(android.content.ContentResolver.QUERY_ARG_SQL_LIMIT)).matches(".*offset [1-9].*")) {
                return new MatrixCursor(projection);
            }
            return super.query(uri, projection, args, signal);
        }
        private static Object column(File file, String name) {
            switch (name) {
                case "_id": case "bucket_id": return FILES.indexOf(file) + 1;
                case "_data": return file.getPath();
                case "_size": return file.length();
                case "date_modified": case "date_added": return file.lastModified() / 1000;
                case "_display_name": return file.getName();
                case "bucket_display_name": return file.getParentFile().getName();
                case "media_type": return file.getName().endsWith(".jpg") ? 1 : file.getName().endsWith(".mp4") ? 3 : 0;
                case "mime_type": return file.getName().endsWith(".jpg") ? "image/jpeg" : file.getName().endsWith(".mp4") ? "video/mp4" : "application/pdf";
                default: return 0;
            }
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    private static JsonObject pick(LoadAppActivity shell, WebView webView, JSBean bridge, int fileRow) throws Exception {
        bridge.JSToNative("{\"methods\":\"getFile\",\"callback\":\"getFileCallback\",\"paramObj\":{\"maxSize\":\"1\"}}");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
        DocActivity doc = Robolectric.buildActivity(DocActivity.class, started.intent).setup().get();
        RecyclerView list = doc.findViewById(R.id.recyclerView);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        if (list.getAdapter().getItemCount() == 1) {
            row(list, 0).performClick(); // the PDF folder opens
        }
        assertEquals("the PDF folder holds the two PDFs", 3, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        row(list, fileRow).performClick();
        String before = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(shell).receiveResult(started.intent, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
        Wait.until(() -> !before.equals(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:getFileCallback('"));
        return JsonParser.parseString(com.fenmevo.wisdomseal.activity.lock.LockActivityTest.argument(script)).getAsJsonObject();
    }

    @Test
    public void pickedPdfComesBackAsBase64UnderTheSizeLimit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File dir = app.getExternalFilesDir(null);
        File big = new File(dir, "contract-big.pdf");
        Files.write(big.toPath(), new byte[3 * 512 * 1024]); // 1.5 MB: over 1M only with its fraction
        big.setLastModified(System.currentTimeMillis());
        File small = new File(dir, "contract-small.pdf");
        byte[] content = "%PDF-1.4 small".getBytes("US-ASCII");
        Files.write(small.toPath(), content);
        small.setLastModified(System.currentTimeMillis() - 60000);
        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), new byte[10]);
        File picture = new File(dir, "seal-1.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        MediaFiles.FILES.clear();
        MediaFiles.hold(small); // the older PDF first: the list shows the newest first
        MediaFiles.hold(picture);
        MediaFiles.hold(big);
        MediaFiles.hold(notes);

        PrefsStore.clearFirstMark(app);
        LoadAppActivity shell = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        WebView webView = shell.findViewById(R.id.wv_load_app);
        JSBean bridge = (JSBean) shadowOf(webView).getJavascriptInterface("android");

        JsonObject tooBig = pick(shell, webView, bridge, 1);
        assertEquals("1", tooBig.get("code").getAsString());
        assertEquals("文件超出大小限制，应小于1M", tooBig.get("message").getAsString());

        JsonObject picked = pick(shell, webView, bridge, 2);
        assertEquals("0", picked.get("code").getAsString());
        JsonObject data = picked.getAsJsonObject("data");
        assertEquals("contract-small.pdf", data.get("fileName").getAsString());
        assertEquals(Base64.encodeToString(content, Base64.NO_WRAP), data.get("file").getAsString().replace("\n", ""));
    }
}
