/*
 * Reads and writes two string values, a private key filed under a caller-supplied key and a device
 * id, in one private SharedPreferences file. Each save commits to the preferences and then mirrors
 * the value to a FileSaveTools backup. Each read falls back to that backup when the preference is
 * missing or empty. A read returns "" when both the preference and the backup are empty.
 */
package azt.com.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesTools {
    private static final String FILE_NAME = "AZTMobileSSL";

    private static final String P_KEY = "AZTMobileSSL_cert_pFirstPrivateKey";
    private static final String DEVICEIDKEY = "AZTMobileSSL_cert_pDeviceIdKey";

    public static String getFirstPrivateKey(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String result = sharedPreferences.getString((key.trim())  + P_KEY, "");
        if (TextUtils.isEmpty(result)) {
            String result_back= FileSaveTools.getKeyBackUp(key);
            // A null backup becomes "", so callers never receive null from this method.
            if(result_back!=null){
                return result_back;
            }
            return "";
        }
        return result;
    }

    public static boolean saveFirstPrivateKey(Context context, String key, String privateKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString((key.trim())  + P_KEY, privateKey);
        // commit() writes synchronously, but its boolean is ignored. The method's result reflects
        // only the backup save.
        editor.commit();
        return FileSaveTools.saveKeyBackUp(key, privateKey);
    }

    public static String getDeviceIdKey(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(DEVICEIDKEY, "");
        // An empty stored string counts as absent, so saving "" makes later reads consult the
        // backup.
        if (TextUtils.isEmpty(result)) {
            String result_back= FileSaveTools.getDeviceIdBackUp();
            if(result_back!=null){
                return result_back;
            }
            return "";
        }
        return result;
    }

    public static boolean saveDeviceIdKey(Context context, String deviceId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICEIDKEY, deviceId);
        editor.commit();
        return FileSaveTools.saveDeviceIdBackUp(deviceId);
    }
}
