/*
 * Shared UUID constants: four from the TI OAD service, and the standard client characteristic
 * configuration descriptor (0x2902) that BleService writes to switch notifications on or off.
 */
package com.ixreno.gatt;

import java.util.UUID;

/** GATT UUIDs of the TI OAD profile and the notification descriptor. */
public class GattAttributes {
    public static final UUID TI_OAD_Service = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID TI_OAD_Image_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID TI_OAD_Image_Block = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    public static final UUID TI_OAD_Control_Point = UUID.fromString("f000ffc5-0451-4000-b000-000000000000");
    public static final UUID Client_Characteristic_Configuration = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
