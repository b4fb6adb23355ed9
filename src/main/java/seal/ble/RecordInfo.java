/*
 * Holds one record parsed from a 0xB0 notification: its 32-bit index, 16-bit count and timestamp.
 * Only the count and the time can be read back.
 */
package seal.ble;

import java.util.Date;

public class RecordInfo {
    private Integer index;
    private Integer count;
    private Date time;

    public Integer getCount() {
        return count;
    }


    public Date getTime() {
        return time;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
