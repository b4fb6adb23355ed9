/*
 * Maps OAD status codes reported by the device to readable messages, with named constants for
 * codes 0 to 3 and plain numbers for codes 4 to 16.
 */
package com.ixreno.ble.oad;

import android.util.SparseArray;

/**
 * 升级状态
 */
public class OADStatus {
    public static final int SUCCESS = 0x00;
    /** The downloaded image’s CRC doesn’t match the one expected from the image header */
    public static final int CRC_ERR = 0x01;
    /** Flash function failure such as flashOpen/flashRead/flash write/flash erase */
    public static final int FLASH_ERR = 0x02;
    /**
     * The block number of the received packet doesn’t match the one requested,
     * an overflow has occurred.
     */
    public static final int BUFFER_OFL = 0x03;
    /**
     * Keys are status codes; the static block fills it once when the class loads.
     */
    private static final SparseArray<String> mStatusMsgArray = new SparseArray<>();

    static {
        mStatusMsgArray.put(SUCCESS, "OAD succeeded");
        mStatusMsgArray.put(CRC_ERR, "The downloaded image’s CRC doesn’t match the one expected from the image header");
        mStatusMsgArray.put(FLASH_ERR, "Flash function failure such as flashOpen/flashRead/flash write/flash erase");
        mStatusMsgArray.put(BUFFER_OFL, "The block number of the received packet doesn’t match the one requested, an overflow has occurred.");
        mStatusMsgArray.put(4, "OAD start command received, while OAD is already is progress");
        mStatusMsgArray.put(5, "OAD data block received with OAD start process");
        mStatusMsgArray.put(6, "OAD enable command received without complete OAD image download");
        mStatusMsgArray.put(7, "Memory allocation fails/ used only for backward compatibility");
        mStatusMsgArray.put(8, "Image is too big");
        mStatusMsgArray.put(9, "Stack and flash boundary mismatch, program entry mismatch");
        mStatusMsgArray.put(10, "Invalid image ID received");
        mStatusMsgArray.put(11, "BIM/image header/firmware version mismatch");
        mStatusMsgArray.put(12, "Start OAD process / Image Identify message/image payload authentication/validation fail");
        mStatusMsgArray.put(13, "Data length extension or OAD control point characteristic not supported");
        // Code 14 marks a finished download; LargeMtuOADProxy answers it by sending the enable
        // image command.
        mStatusMsgArray.put(14, "OAD image payload download complete");
        mStatusMsgArray.put(15, "Internal (target side) error code used to halt the process if a CCCD has not been enabled");
        mStatusMsgArray.put(16, "OAD Image ID has been tried too many times and has timed out. Device will disconnect.");
    }

    /**
     * Takes an int, so a status passed as a negative byte, such as (byte) 0xF0, is looked up as
     * -16 and reported unknown.
     */
    public static String getMessage(int status){
        // Codes without an entry, for example 20, give "Unknown OAD Status: 20" instead of null.
        if(mStatusMsgArray.indexOfKey(status) < 0){
            return "Unknown OAD Status: " + status;
        }
        return mStatusMsgArray.get(status);
    }
}
