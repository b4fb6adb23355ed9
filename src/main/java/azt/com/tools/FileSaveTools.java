/*
 * Keeps key-value pairs in one properties file, keys.properties, under the .AZTMobileSSL folder of
 * external storage. Each save reads the whole file, sets one entry and rewrites the file. Because
 * load and save are synchronized on the class, two saves in one process do not drop each other's
 * entry. A read error yields an empty set, so a damaged file reads as if nothing were kept.
 */
package azt.com.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Backup of the device key halves and the device id in a file on external storage, so they
 * outlive the app's preferences (cleared data, reinstall). Reads answer null when nothing is kept.
 */
public class FileSaveTools {
    private static final String DEVICE_ID = "AZTMobileSSL_deviceId";

    private static File backupFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), ".AZTMobileSSL"), "keys.properties");
    }

    private static synchronized Properties load() {
        Properties properties = new Properties();
        File file = backupFile();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    private static synchronized boolean save(String key, String value) {
        Properties properties = load();
        // A null value is stored as "", and getKeyBackUp turns "" back into null, so saving null
        // clears an entry.
        properties.setProperty(key, value == null ? "" : value);
        File file = backupFile();
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // throws, and the catch below returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getKeyBackUp(String key) {
        // Keys are trimmed on both read and write, so " k" and "k" name the same entry.
        String value = load().getProperty(key.trim());
        return value == null || value.isEmpty() ? null : value;
    }

    public static boolean saveKeyBackUp(String key, String value) {
        return save(key.trim(), value);
    }

    public static String getDeviceIdBackUp() {
        return getKeyBackUp(DEVICE_ID);
    }

    public static boolean saveDeviceIdBackUp(String deviceId) {
        return save(DEVICE_ID, deviceId);
    }
}
