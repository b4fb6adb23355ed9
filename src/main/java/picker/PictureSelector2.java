/*
 * Builds an image ACTION_GET_CONTENT intent and later turns each picked URI into a local file
 * path. with() or from() creates a builder and stores the application context statically. choose()
 * and maxSelectable() shape the intent that forResult() launches, and the other option setters
 * return the same builder without touching that intent. After the result comes back, static
 * obtainResult() collects the URIs and copies content URIs into the cache through that stored
 * context, so a builder must have been created earlier in the process.
 */
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import capture.FileProviderConfig;
import engine.ImageEngine;
import listener.CheckListener;
import listener.SelectionListener;

/**
 * Image picker: opens the system's document picker for the chosen types and hands back the
 * picked images as files in the app's cache. The options of the picker grid (thumbnails,
 * preview, orientation) are kept for the screen that shows one; the system picker has its own.
 */
public class PictureSelector2 {
    /**
     * Shared by all instances and read by the static result methods; each new builder overwrites
     * it with its activity's application context.
     */
    private static Context appContext;

    private final Activity activity;
    private final List<String> mimeTypes = new ArrayList<>();
    /**
     * Only decides whether multiple selection is allowed: any value above 1, such as 9, sets
     * EXTRA_ALLOW_MULTIPLE to true, and the default of 1 gives false.
     */
    private int maxSelectable = 1;

    private PictureSelector2(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector2 with(Activity activity) {
        return new PictureSelector2(activity);
    }

    public static PictureSelector2 from(Activity activity) {
        return new PictureSelector2(activity);
    }

    /**
     * Appends each type's string form in the set's iteration order, and repeated calls keep
     * adding; the second argument has no effect on the intent.
     */
    public PictureSelector2 choose(Set<MimeType> types, boolean mediaTypeExclusive) {
        for (MimeType type : types) {
            mimeTypes.add(type.toString());
        }
        return this;
    }

    public PictureSelector2 maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public PictureSelector2 minSelectable(int min) { return this; }

    public PictureSelector2 countable(boolean countable) { return this; }

    public PictureSelector2 capture(boolean capture) { return this; }

    public PictureSelector2 compress(boolean compress) { return this; }

    public PictureSelector2 captureStrategy(FileProviderConfig config) { return this; }

    public PictureSelector2 fileProvider(FileProviderConfig config) { return this; }

    public PictureSelector2 restrictOrientation(int orientation) { return this; }

    public PictureSelector2 thumbnailScale(float scale) { return this; }

    public PictureSelector2 thumbnailSize(int size) { return this; }

    public PictureSelector2 gridExpectedSize(int size) { return this; }

    public PictureSelector2 spanCount(int count) { return this; }

    public PictureSelector2 imageEngine(ImageEngine engine) { return this; }

    public PictureSelector2 originalEnable(boolean enable) { return this; }

    public PictureSelector2 showOriginal(boolean show) { return this; }

    public PictureSelector2 maxOriginalSize(int size) { return this; }

    public PictureSelector2 autoHideToolbarOnSingleTap(boolean hide) { return this; }

    public PictureSelector2 showPreview(boolean show) { return this; }

    public PictureSelector2 crop(boolean crop) { return this; }

    public PictureSelector2 rotate(boolean rotate) { return this; }

    public PictureSelector2 setOnSelectedListener(SelectionListener listener) { return this; }

    public PictureSelector2 setOnCheckedListener(CheckListener listener) { return this; }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        if (!mimeTypes.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        // The result comes back in the activity's onActivityResult with this request code, and
        // that Intent goes to obtainResult().
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked images as file paths (copied to the cache when they are content URIs). */
    public static List<String> obtainResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        List<Uri> uris = new ArrayList<>();
        // ClipData takes priority, and getData() is used only when there is no clip, so each URI
        // is read once.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = toFile(uri);
            // URIs that fail to copy are dropped, so the list can be shorter than the selection,
            // or empty.
            if (path != null) paths.add(path);
        }
        return paths;
    }

    public static List<String> obtainPathResult(Intent data) {
        return obtainResult(data);
    }

    private static String toFile(Uri uri) {
        // A file: URI already names a local file, so its path is returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The name joins the current millis with the URI's hash, which keeps picks made in the
        // same millisecond apart as long as their hashes differ.
        File file = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
