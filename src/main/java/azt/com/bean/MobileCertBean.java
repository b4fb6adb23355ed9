/*
 * Holds one listed certificate as mutable, Serializable data whose fields are all Strings, status
 * and times included. Nothing here parses, validates or compares them. Any conversion, such as
 * turning the algorithm into the 0/1 int form EasySignSafetyObject uses, is left to the caller.
 */
package azt.com.bean;

import java.io.Serializable;

/**
 * One certificate of the user, as listed by the gateway method user.ud.cert.list.query.
 */
public class MobileCertBean implements Serializable {
    private String certId;
    private String certSn;
    /**
     * Text as the gateway sends it, unlike the int certAlgm of EasySignSafetyObject.
     */
    private String certAlgm;
    private String certDn;
    private String deviceId;
    private String deviceName;
    /**
     * Status is a raw string and no values are defined in this class.
     */
    private String status;
    /**
     * startTime and endTime are unparsed strings in whatever format the gateway answers. Nothing
     * here checks whether they are in order or whether the certificate has expired.
     */
    private String startTime;
    private String endTime;

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String getCertAlgm() {
        return certAlgm;
    }

    public void setCertAlgm(String certAlgm) {
        this.certAlgm = certAlgm;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
