/*
 * Holds the seal state parsed from a 0x81 response: status code, message, a version built from two
 * bytes, level and alarm flag. Codes 1 and 2 map to error messages and any other code to the
 * success message. Only the status code can be read back.
 */
package seal.ble;

/**
 * 印章状态信息
 */
public class SealStatus {
    private Integer statusCode;//状态码
    private String message;//状态描述
    private String version;//版本号
    private Integer level;//等级
    private Boolean alarmEnabled;//是否开启告警

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setAlarmEnabled(Boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
