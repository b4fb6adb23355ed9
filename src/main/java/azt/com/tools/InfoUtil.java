package azt.com.tools;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id that binds the key to this phone. Apps may no longer read the IMEI, so the id is
 * the stored one, else ANDROID_ID, else a random UUID, kept through SharedPreferencesTools.
 */
public class InfoUtil {

    public static String getPhoneIMEI(Context context) {
        String id = SharedPreferencesTools.getDeviceIdKey(context);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            SharedPreferencesTools.saveDeviceIdKey(context, id);
        }
        return id;
    }
}
