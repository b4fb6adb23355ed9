package seal.ble;

import java.util.Date;

/**
 * 告警信息
 */
public class AlarmEvent {
    /**
     * 告警类型：
     * "PRESS_ALARM" -- 按压告警，
     * "DISMANTLE_ALARM" -- 拆装告警
     */
    private String type;
    /**
     * Filled from bytes 4 to 9 of a 0xB1 notification; the wire year is an offset from 2000.
     */
    private Date time;//告警时间

    public void setTime(Date time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
