package app.util;

import android.text.TextUtils;

import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.common.YxdSDKManager;

import java.security.SecureRandom;

/** String checks of the SDK. */
public class StringUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    /** True when any of the values is empty. */
    public static boolean isAnyEmpty(String... values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /** True when the SDK holds no sign auth code for the signer. */
    public static boolean isSignAuthCodeEmpty() {
        UserPermanentData tokenAuth = YxdSDKManager.getTokenAuth();
        return tokenAuth == null || isEmpty(tokenAuth.getSignAuthCode());
    }

    /** Six random digits that keep business numbers made in the same millisecond apart. */
    public static String generateRandomSuffix() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }
}
