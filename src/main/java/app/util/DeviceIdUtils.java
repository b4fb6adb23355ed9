/*
 * Produces a device identifier that stays stable across calls by caching the first result through
 * PrefsUtils. getDeviceId returns the cached value when there is one. Otherwise it takes the
 * system ANDROID_ID, falling back to an ID derived from Build fields, and stores whatever it
 * picks.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 *  获取设备ID工具类
 */

public abstract class DeviceIdUtils {

    /**
     * Unlike getSystemAndroidId, maps a null ANDROID_ID to an empty string so callers can hash it
     * without a null check.
     */
    public static String getAndroidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = "";
        }
        return id;
    }

    private static String getSystemAndroidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id;
    }

    public static String getDeviceId(Context ctx) {
        // An empty cached value counts as missing and is recomputed.
        String id = PrefsUtils.getDeviceId(ctx);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        // 1、 尝试使用ANDROID_ID
        id = getSystemAndroidId(ctx);
        // Only null moves on to the fallbacks; an empty ANDROID_ID is cached and returned as is.
        if (id != null) {
            PrefsUtils.setDeviceId(ctx, id);
            return id;
        }

        // 2、尝试使用由设备硬件信息生成的编号
        id = getHardwareId().replace("-", "");
        if (id != null) {
            PrefsUtils.setDeviceId(ctx, id);
            return id;
        }

        // 3、尝试使用由ANDROID_ID生成的编号
        id = generateFromAndroidId(ctx);
        if (id != null) {
            PrefsUtils.setDeviceId(ctx, id);
            return id;
        }

        // 4. 使用UUID
        id = UUID.randomUUID().toString().replace("-", "");
        PrefsUtils.setDeviceId(ctx, id);
        return id;
    }

    /**
     * 使用设备硬件信息生成UUID
     *
     * @return 由设备信息生成的UUID，出错时为空字符串
     */
    private static String getHardwareId() {
        try {
            // Builds a fixed prefix followed by one digit per Build field, each being the field's
            // length mod 10: a 7-character BOARD adds 7, a 12-character one adds 2. That string's
            // hashCode fills the high 64 bits of the UUID and the SERIAL hashCode fills the low 64
            // bits, both int hashes sign-extended to long.
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;

            UUID uuid = new UUID(m_szDevIDShort.hashCode(), ((long) Build.SERIAL.hashCode()));
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 通过ANDROID_ID生成ID
     */
    private static String generateFromAndroidId(Context ctx) {
        String m_szAndroidID = getAndroidId(ctx);
        // The same int hash goes into both halves: sign-extended in the high half, and shifted
        // into the upper 32 bits of the low half, leaving its lower 32 bits zero.
        long code = ((long) m_szAndroidID.hashCode() << 32);
        UUID uuid = new UUID(m_szAndroidID.hashCode(), code);
        return uuid.toString();
    }

}
