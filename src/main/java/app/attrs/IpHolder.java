package app.attrs;

/** The platform address the shell has loaded last, and the app id it presents to the platform. */
public class IpHolder {
    /** This app's id on the seal platform (project look-up). */
    public static final String APP_ID = "AZTWisdomSeal";

    private static String ip;

    public static void setIp(String url) {
        ip = url;
    }

    public static String getIp() {
        return ip;
    }

    /** True when the url belongs to the platform address loaded last. */
    public static boolean isIpUrl(String url) {
        if (url == null || ip == null) {
            return false;
        }
        android.net.Uri current = android.net.Uri.parse(ip);
        android.net.Uri other = android.net.Uri.parse(url);
        return current.getHost() != null && current.getHost().equals(other.getHost());
    }
}
