package com.ixreno.api;

import java.util.ArrayList;
import java.util.List;

/** Byte and hex helpers of the BLE firmware update. */
public class DataUtil {

    public static String byteArrayToHex(byte[] data) {
        if (data == null) return "";
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }

    public static byte[] hexToByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    /** The bytes of the hex text in reverse order (big-endian text to little-endian bytes). */
    public static byte[] hexToReversedByteArray(String hex) {
        byte[] data = hexToByteArray(hex);
        for (int i = 0, j = data.length - 1; i < j; i++, j--) {
            byte t = data[i];
            data[i] = data[j];
            data[j] = t;
        }
        return data;
    }

    /** The data in pieces of at most size bytes. */
    public static List<byte[]> splitData(byte[] data, int size) {
        List<byte[]> pieces = new ArrayList<>();
        for (int offset = 0; offset < data.length; offset += size) {
            byte[] piece = new byte[Math.min(size, data.length - offset)];
            System.arraycopy(data, offset, piece, 0, piece.length);
            pieces.add(piece);
        }
        return pieces;
    }

    public static short buildUint16(byte hi, byte lo) {
        return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
    }
}
