/*
 * Package-private UUIDs of the PHY OTA service and its three characteristics, used for command
 * writes, data writes and notifications by the OTA code in this package.
 */
package com.ixreno.ble.oad.phy;

import java.util.UUID;

/** GATT UUIDs of the PHY62xx OTA service. */
class Uuids {
    static final UUID SERVICE_OTA_UUID = UUID.fromString("5833ff01-9b8b-5191-6142-22a4536ef123");
    static final UUID CHARACTERISTIC_OTA_WRITE_UUID = UUID.fromString("5833ff02-9b8b-5191-6142-22a4536ef123");
    static final UUID CHARACTERISTIC_OTA_DATA_WRITE_UUID = UUID.fromString("5833ff03-9b8b-5191-6142-22a4536ef123");
    static final UUID CHARACTERISTIC_OTA_NOTIFY_UUID = UUID.fromString("5833ff04-9b8b-5191-6142-22a4536ef123");
}
