package azt.com.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time stamps of SDK requests. */
public class TimeUtils {

    /** The phone's clock in milliseconds, the aztStamp of scan-signing requests. */
    public static String getMobileSystemTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The timestamp parameter of gateway requests, "yyyy-MM-dd HH:mm:ss". */
    public static String getESASendTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
