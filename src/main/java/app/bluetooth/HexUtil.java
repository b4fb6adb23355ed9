package app.bluetooth;

/** Hex text of BLE seal commands and answers (upper case, two digits a byte). */
public class HexUtil {

    public static byte[] toBytes(String hex) {
        String clean = hex.replace(" ", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** One byte's value as two hex digits. */
    public static String intToHex(int value) {
        return String.format("%02X", value & 0xFF);
    }
}
