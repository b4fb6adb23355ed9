/*
 * Expands 16-bit and 32-bit short Bluetooth UUIDs onto the base UUID. Strings of any other length
 * go to UUID.fromString unchanged, which throws IllegalArgumentException if the string is invalid.
 */
package com.fenmevo.wisdomseal.hlsd.constant.util;

import java.util.UUID;

/**
 * 蓝牙短 UUID（如 "1001"）转完整 UUID
 */
public abstract class UUIDHelper {

    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    public static UUID uuidFromString(String uuid) {
        if (uuid.length() == 4) {
            // For example, "ffe0" becomes "0000ffe0-0000-1000-8000-00805f9b34fb".
            uuid = "0000" + uuid + BASE;
        } else if (uuid.length() == 8) {
            uuid = uuid + BASE;
        }
        return UUID.fromString(uuid);
    }
}
