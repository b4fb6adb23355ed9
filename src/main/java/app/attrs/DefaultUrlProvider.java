package app.attrs;

/** Addresses of the seal platform's web app: the default one, and the one in use. */
public class DefaultUrlProvider {
    private static final String DEFAULT_URL = "https://platform.sealapp.example/";

    public static String getDefaultUrl() {
        return DEFAULT_URL;
    }

    /** The address loaded last, else the default. */
    public static String getUrl() {
        String ip = IpHolder.getIp();
        return ip == null || ip.isEmpty() ? DEFAULT_URL : ip;
    }
}
