/*
 * Reports whether the time sync worked, with the time on the seal.
 */
package listener;

import java.util.Date;

/**
 * 同步印章时间的回调，返回印章上的时间
 */
public interface LocalTimeListener {
    void getLocalTime(boolean result, Date localTime);
}
