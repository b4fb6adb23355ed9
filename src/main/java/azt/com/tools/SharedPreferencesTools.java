/*
 * Keeps two strings in the private "AZTMobileSSL" preferences file: a first private key stored per
 * caller-supplied id, and one device id. Each save writes the preferences entry and then mirrors
 * the value through FileSaveTools. Each read tries preferences first and falls back to the
 * FileSaveTools copy only when the stored value is missing or empty, so the backup can restore a
 * value the preferences file no longer holds.
 */
package azt.com.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesTools {
    private static final String FILE_NAME = "AZTMobileSSL";

    /**
     * Suffix appended to the trimmed id to form the per-id key, e.g. id " abc " is stored under
     * "abcAZTMobileSSL_cert_pFirstPrivateKey".
     */
    private static final String P_KEY = "AZTMobileSSL_cert_pFirstPrivateKey";
    private static final String DEVICEIDKEY = "AZTMobileSSL_cert_pDeviceIdKey";

    public static String getFirstPrivateKey(Context paramContext, String paramString) {
        SharedPreferences sharedPreferences = paramContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A null paramString throws NullPointerException at trim(); a missing key and a stored ""
        // both yield "" and reach the fallback.
        String result = sharedPreferences.getString((paramString.trim())  + P_KEY, "");
        if (TextUtils.isEmpty(result)) {
            // The backup lookup gets the untrimmed id, while the preferences key uses the trimmed
            // one; a null backup result becomes "".
            String result_back= FileSaveTools.getKeyBackUp(paramString);
            if(result_back!=null){
                return result_back;
            }
            return "";
        }
        return result;
    }

    public static boolean saveFirstPrivateKey(Context paramContext, String paramString1, String paramString2) {
        SharedPreferences sharedPreferences = paramContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString((paramString1.trim())  + P_KEY, paramString2);
        // commit() writes synchronously, but its boolean is not used; the method's result reports
        // only whether the backup save succeeded.
        editor.commit();
        boolean result=FileSaveTools.saveKeyBackUp(paramString1, paramString2);
        return result;
    }

    public static String getDeviceIdKey(Context paramContext) {
        SharedPreferences sharedPreferences = paramContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A single fixed key, so there is one device id per preferences file regardless of caller.
        String result = sharedPreferences.getString(DEVICEIDKEY, "");
        if (TextUtils.isEmpty(result)) {
            String result_back= FileSaveTools.getDeviceIdBackUp();
            if(result_back!=null){
                return result_back;
            }
            return "";
        }
        return result;
    }

    public static boolean saveDeviceIdKey(Context paramContext, String paramString) {
        SharedPreferences sharedPreferences = paramContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICEIDKEY, paramString);
        editor.commit();
        boolean result=FileSaveTools.saveDeviceIdBackUp(paramString);
        return result;
    }
}
