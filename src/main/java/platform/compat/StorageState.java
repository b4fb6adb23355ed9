package platform.compat;

import android.os.Environment;

import java.io.File;

public abstract class StorageState {
    /**
     * Returns the current state of the external storage for the given path.
     */
    public static String getExternalStorageState(final File path) {
        // Returns one of the Environment MEDIA_ state strings, such as MEDIA_MOUNTED.
        return Environment.getExternalStorageState(path);
    }
}
