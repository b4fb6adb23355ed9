/*
 * Expands a four-character short form into the Bluetooth base UUID, e.g. "1000" becomes
 * "00001000-0000-1000-8000-00805f9b34fb"; longer strings are parsed as they are.
 */
package app.bluetooth;

import java.util.UUID;

public abstract class BleUuids
{
    public static UUID toUuid(String shortUuidString16or32)
    {
        String uuidString = shortUuidString16or32.length() == 4 ? "0000XXXX-0000-1000-8000-00805f9b34fb".replace("XXXX", shortUuidString16or32)
                                                                : shortUuidString16or32;
        return UUID.fromString(uuidString);
    }
}
