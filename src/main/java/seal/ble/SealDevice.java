/*
 * Pairs a device's MAC address with the RSSI from its discovery broadcast, both set once by the
 * constructor. The MAC is what connect2 takes to open a connection.
 */
package seal.ble;

/**
 * 印章设备,包含设备的MAC地址和RSSI信号强度
 */
public class SealDevice {
    private String mac;
    private Short rssi;

    public SealDevice(String mac, Short rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "ZYSmartSealDevice{" +
                "mac='" + mac + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
