/*
 * Splits a raw advertising payload into length–type–data fields and stores each field's data under
 * its AD type, so callers can look a field up by type; the raw array is kept as it was given.
 * Parsing stops at the first zero-length field or at a field that would run past the end.
 */
package com.ixreno.ble;

import android.util.SparseArray;

import java.nio.charset.StandardCharsets;

/** The advertising data of a scanned device, by AD type. */
public class LeScanRecord {
    private final byte[] bytes;
    private final SparseArray<byte[]> fields;

    private LeScanRecord(byte[] bytes, SparseArray<byte[]> fields) {
        this.bytes = bytes;
        this.fields = fields;
    }

    public static LeScanRecord parseFromBytes(byte[] scanRecord) {
        SparseArray<byte[]> fields = new SparseArray<>();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            // Example: a length of 5 at index 28 of a 31-byte record gives 33 >= 32, so parsing
            // stops there.
            if (length == 0 || i + length >= scanRecord.length + 1) break;
            int type = scanRecord[i + 1] & 0xFF;
            byte[] data = new byte[length - 1];
            // The copy is limited to the bytes left after the type byte.
            System.arraycopy(scanRecord, i + 2, data, 0, Math.min(data.length, scanRecord.length - i - 2));
            // A repeated AD type overwrites the earlier field.
            fields.put(type, data);
            // Steps past the length byte and the length bytes it counts, which are the type byte
            // plus the data.
            i += length + 1;
        }
        return new LeScanRecord(scanRecord, fields);
    }

    /** Complete (0x09) or shortened (0x08) local name, or null. */
    public String getDeviceName() {
        byte[] name = fields.get(0x09) != null ? fields.get(0x09) : fields.get(0x08);
        return name == null ? null : new String(name, StandardCharsets.UTF_8);
    }

    public byte[] getField(int type) {
        return fields.get(type);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
