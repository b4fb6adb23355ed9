/*
 * Runs a firmware over-the-air update over one BLE GATT connection: prepare() binds the service
 * characteristics, loads the image file and starts a short notify timer that enables notifications
 * and asks for a larger MTU or the block size. Device replies arrive through the BleCallBack:
 * block size leads to writing the image header, a successful identify leads to the start command,
 * and the device's request for block 0 moves the state to prepared. startProgramming() then sends
 * the first block and each later device request sends the block it names, until all blocks are out
 * or stopProgramming() ends the run. State, progress counters, characteristics and timers are
 * shared instance fields, touched from BLE callbacks and Timer threads.
 */
package com.ixreno.ble.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.ixreno.api.DataUtil;
import com.ixreno.ble.BleCallBack;
import com.ixreno.ble.BleService;
import com.ixreno.gatt.GattAttributes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OAD proxy for devices which support mtu to 247 bytes.
 */
final class LargeMtuOADProxy extends OADProxy {
    private static final String TAG = "LargeMtuOADProxy";

    /**
     * 定时器的时间间隔，用于累计升级耗时
     */
    private final static int TIMER_INTERVAL = 100;
    /**
     * Number of leading file bytes parsed as the image header; ImgHdr.update reads up to byte 42
     * of them.
     */
    private final static int OAD_IMG_HDR_SIZE = 44;
    /**
     * @see #handleBlockRequest(String, byte[]) Image Block Write Response
     */
    private static final byte CTRL_CMD_IMAGE_BLOCK_WRITE_RESPONSE = 18;
    /**
     * @see #handleControlPointResponse(String, byte[]) Cancel OAD Response
     */
    private static final byte CTRL_CMD_CANCEL_OAD = 5;
    /**
     * @see #handleControlPointResponse(String, byte[]) Enable OAD image error
     */
    private static final byte CTRL_CMD_ENABLE_IMAGE = 4;
    /**
     * Sent after a successful Image Identify response
     */
    private static final byte CTRL_CMD_START_OAD_PROCESS = 3;
    /**
     * @see #handleControlPointResponse(String, byte[])  get block size
     */
    private static final byte CTRL_CMD_GET_BLOCK_SIZE = 1;

    /**
     * Progress of the current transfer; reset by startProgramming() from the block size and header
     * length in force at that moment.
     */
    private final ProgInfo mProgInfo = new ProgInfo();

    /**
     * Parsed header of the loaded file; its len bounds every block and its header bytes are what
     * the identify characteristic receives.
     */
    private final ImgHdr mFileImgHdr = new ImgHdr();
    /**
     * 连续发送失败的次数，超过100次则终止升级
     */
    private int mFailedTimes = 0;
    /**
     * The three OAD characteristics and the connection they belong to, all set by
     * initCharacteristics() and used by every write in this class.
     */
    private BluetoothGattCharacteristic mCharIdentify;
    private BluetoothGattCharacteristic mCharBlock;
    private BluetoothGattCharacteristic mCharControlPoint;
    private BluetoothGatt mGatt;
    /**
     * mTimer adds up elapsed time, mSendTimer retries rejected block writes, mNotifyTimer drives
     * the notify/MTU steps during prepare().
     */
    private Timer mTimer;
    private Timer mSendTimer;
    private Timer mNotifyTimer;
    private int mSendInterval;
    /**
     * Bytes per block write including the 4-byte block number, so the payload is mBlockSize - 4;
     * replaced by the device's answer to CTRL_CMD_GET_BLOCK_SIZE.
     */
    private int mBlockSize = 20;
    private final Object mStateLock = new Object();
    /**
     * Last negotiated MTU; NotifyTask compares it with 247 to decide whether to ask for a larger
     * MTU.
     */
    private int mMtu = 23;


    /**
     * Registered in the constructor and removed in release(); each callback here is where device
     * replies drive the next step of the update.
     */
    private final BleCallBack mBleCallBack = new BleCallBack() {

        @Override
        public void onCharacteristicChanged(String device, BluetoothGattCharacteristic characteristic) {
            String uuid = characteristic.getUuid().toString();
            byte[] value = characteristic.getValue();
            String hexString = DataUtil.byteArrayToHex(value);

            // Identify notifications answer the header written after the block size arrives;
            // success moves the device on to the download phase.
            if (GattAttributes.TI_OAD_Image_Identify.toString().equals(uuid)) {
                Log.d(TAG, "Image Identify Rx: " + device + " [" + hexString + "]");

                // Byte 0 of an identify notification is the status; any failure is passed straight
                // to the listener and the flow stops here.
                byte identifyStatus = value[0];
                if (identifyStatus == OADStatus.SUCCESS) {
                    writeCtrlCMD(CTRL_CMD_START_OAD_PROCESS);
                } else {
                    Log.e(TAG, "Image Identify Error(" + identifyStatus + "): " + OADStatus.getMessage(identifyStatus));
                    mListener.onStatusChange(device, identifyStatus);
                }
            } else if (GattAttributes.TI_OAD_Control_Point.toString().equals(uuid)) {
                handleControlPointResponse(device, value);
            }
        }

        @Override
        public void onDisconnected(String device) {
            // Resets to the starting MTU so that the next prepare() asks for a larger MTU again.
            mMtu = 23;
        }


        @Override
        public void onCharacteristicWrite(String device, BluetoothGattCharacteristic characteristic, int status) {

            // Characters 4 to 7 of the UUID string, used only to keep the log line short.
            String uuid = characteristic.getUuid().toString().substring(4, 8);
            byte[] value = characteristic.getValue();

            Log.d(TAG, "onCharacteristicWrite() - status=" + status + ", len=" + value.length + ", uuid=" + uuid + " -> " + DataUtil.byteArrayToHex(value));

        }

        @Override
        public void onMtuChanged(String device, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "onMtuChanged() - mtu=" + mtu + " , state=" + mState);
                mMtu = mtu;
                // An MTU change only continues the flow while prepare() is still waiting;
                // otherwise the new value is just stored for later block sizing.
                if (mState == State.waitingImgInfo) {
                    writeCtrlCMD(CTRL_CMD_GET_BLOCK_SIZE);
                }
            }
        }
    };

    LargeMtuOADProxy(BleService mBleService, OADListener mListener) {
        super(mBleService, mListener);
        mType = OADType.large_mtu_oad;
        // From here on every GATT event of the service also reaches this proxy until release() is
        // called.
        mBleService.addBleCallBack(mBleCallBack);

    }

    /**
     * 关闭定时器
     */
    private void cancelTimer() {
        // A cancelled Timer cannot be scheduled again, so startProgramming() always builds new
        // ones instead of reusing these.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        if (mSendTimer != null) {
            mSendTimer.cancel();
            mSendTimer.purge();
        }

        cancelNotifyTimer();
    }

    private void cancelNotifyTimer() {
        // Nulled after cancel so that startNotifyTimer() creates a fresh timer on the next
        // prepare().
        if (mNotifyTimer != null) {
            mNotifyTimer.cancel();
            mNotifyTimer = null;
        }
    }

    /**
     * 处理 request block 的情况
     *
     * @param device 设备
     * @param value  接收到的数据
     */
    private void handleBlockRequest(String device, byte[] value) {

        // Layout of a block response: byte 0 is the command, byte 1 the status, bytes 2 to 5 the
        // requested block number in little-endian order.
        byte status = value[1];
        int bn = parseValue(Arrays.copyOfRange(value, 2, 6));

        if (status == OADStatus.SUCCESS) {
            // A request for block 0 only marks readiness; it changes state just once, while
            // waiting for image info, so a repeated request does not call onPrepared() again.
            if (bn == 0) {
                // 收到第 0 块的请求时进入 prepared 状态
                if (mState == State.waitingImgInfo) {
                    mState = State.prepared;

                    mListener.onPrepared(device);

                }
            } else {

                // Start or resume the image download...
                mProgInfo.iBlocks = bn;
                // Progress is rebuilt from the block the device asks for, so a resumed request
                // rewinds or skips; with mBlockSize 244 and bn 3, iBytes becomes 3 * 240 = 720.
                mProgInfo.iBytes = bn * (mBlockSize - 4);
                programBlock();

            }
        } else if (status == 14) {
            // Status 14 is handled as the end of the payload download, per this log line, and is
            // answered with the enable-image command.
            Log.i(TAG, "OAD image payload download complete. Enable image...");
            writeCtrlCMD(CTRL_CMD_ENABLE_IMAGE);
        } else {
            Log.e(TAG, "Image Block Write Response(" + status + "): " + OADStatus.getMessage(status));
        }

        // Every block response, including success, is forwarded to the listener with its raw
        // status.
        mListener.onStatusChange(device, status);
    }


    /**
     * 处理远程设备 control point 的响应
     *
     * @param device 设备
     * @param value  接收到的数据，第一个字节为命令
     */
    private void handleControlPointResponse(String device, byte[] value) {
        byte opt = value[0];
        switch (opt) {
            case CTRL_CMD_GET_BLOCK_SIZE://获取 block size
                // Block size is read from bytes 1 and 2 of the reply and masked so it is never
                // negative, giving a range of 0 to 65535.
                mBlockSize = DataUtil.buildUint16(value[2], value[1]) & 0xFFFF;

                // Writing the 22-byte header to the identify characteristic triggers the identify
                // notification handled in the callback above.
                mCharIdentify.setValue(mFileImgHdr.header);
                boolean isSuccess = mGatt.writeCharacteristic(mCharIdentify);
                Log.e(TAG, "mBlockSize="+mBlockSize+" Write Image Header: " + isSuccess);

                break;
            case CTRL_CMD_ENABLE_IMAGE://启用升级的镜像

                // The enable reply carries its status in byte 1; success and failure both end up
                // at the listener.
                byte enableStatus = value[1];
                if (enableStatus == OADStatus.SUCCESS) {
                    Log.i(TAG, "Enable OAD image succeeded");
                } else {
                    Log.e(TAG, "Enable OAD image error(" + enableStatus + "): " + OADStatus.getMessage(enableStatus));
                }
                mListener.onStatusChange(device, enableStatus);
                break;
            case CTRL_CMD_CANCEL_OAD:// 取消升级
                byte cancelStatus = value[1];
                Log.e(TAG, "Cancel OAD Response: status " + cancelStatus);
                break;
            case CTRL_CMD_IMAGE_BLOCK_WRITE_RESPONSE://请求设置文件block
                handleBlockRequest(device, value);
                break;
        }// end switch

    }// end func


    /**
     * Returns true only when the device is connected and exposes the OAD service; the fields it
     * sets are needed by every later write.
     */
    private boolean initCharacteristics(String device) {
        mGatt = mBleService.getBluetoothGatt(device);
        if (mGatt != null) {
            BluetoothGattService service = mGatt.getService(GattAttributes.TI_OAD_Service);
            if (service != null) {
                mCharIdentify = service.getCharacteristic(GattAttributes.TI_OAD_Image_Identify);
                mCharBlock = service.getCharacteristic(GattAttributes.TI_OAD_Image_Block);
                mCharControlPoint = service.getCharacteristic(GattAttributes.TI_OAD_Control_Point);

                // All three characteristics are written without response, so writeCharacteristic
                // only reports whether the write was queued.
                mCharIdentify.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mCharBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mCharControlPoint.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                return true;
            } else {
                Log.e(TAG, "OAD not supported: " + mGatt.getDevice().getAddress());
            }
        } else {
            Log.e(TAG, "设备未连接，无法升级：" + device);
        }
        return false;
    }

    /**
     * 读取升级文件并解析镜像头，返回读取的长度，失败返回 -1
     */
    private int loadFile(String fileName, boolean fromAssets) {
        // Returns the byte count from one read into mFileBuffer, or -1 on IOException; an empty
        // file also yields -1 from read, which prepare() treats as failure.
        try {
            InputStream inputStream;

            if (fromAssets) {
                inputStream = mBleService.getAssets().open(fileName);
            } else {
                File file = new File(fileName);
                inputStream = new FileInputStream(file);
            }
            int readLen;
            try {
                readLen = inputStream.read(mFileBuffer, 0, mFileBuffer.length);
            } finally {
                inputStream.close();
            }

            // The header is parsed from the buffer even when fewer bytes were read, so its fields
            // come from whatever the buffer held at those positions.
            mFileImgHdr.update(Arrays.copyOfRange(mFileBuffer, 0, OAD_IMG_HDR_SIZE));

            Log.e(TAG, "### readLen="+readLen);

            return readLen;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Decodes bytes as an unsigned little-endian integer; for example bytes 10 27 00 00 (hex) give
     * 0x2710 = 10000.
     */
    private int parseValue(byte[] data) {
        int value = 0;
        for (int i = 0; i < data.length; i++) {
            // Four bytes fill all 32 bits, so a top byte of 0x80 or more yields a negative int.
            value += ((data[i] & 0xFF) << (8 * i));
        }
        return value;
    }

    /**
     * OAD background write memory block.
     */
    private void programBlock() {
        // Does nothing unless the state is programming, so a retry task that fires after
        // stopProgramming() is harmless.
        if (isProgramming()) {
            final int iBlocks = mProgInfo.iBlocks;
            // Reaching nBlocks here means the last block was already sent; stopProgramming() then
            // reports completion.
            if (!(iBlocks < mProgInfo.nBlocks)) {
                stopProgramming();
                return;
            }

            int iBytes = mProgInfo.iBytes;
            //候选的block大小(len1)为（设置的block大小(len2）或者 剩下的文件的长度（len3)）减去4(4字节为头部）中较小的一个，这个len1为发送数据的大小
            int len2 = mBlockSize;
            int len3 = mFileImgHdr.len;
            // Only the final block is shorter: with block size 244 and len 1000, the block at
            // iBytes 960 would exceed the file, so len2 becomes (1000 - 960) + 4 = 44.
            if (iBytes + mBlockSize - 4 > len3) {
                len2 = (len3 - iBytes) + 4;
            }

            byte[] block = new byte[len2];
            // Block number goes into the first four bytes, least significant first, matching the
            // order the device uses in its requests.
            block[0] = (byte) (iBlocks & 0xFF);
            block[1] = (byte) ((iBlocks >> 8) & 0xFF);
            block[2] = (byte) ((iBlocks >> 16) & 0xFF);
            block[3] = (byte) ((iBlocks >> 24) & 0xFF);

            // Copies the payload from the file buffer starting at iBytes, which
            // handleBlockRequest() or the previous send set.
            System.arraycopy(mFileBuffer, iBytes, block, 4, len2 - 4);
            // Send the next block to the device...
            mCharBlock.setValue(block);
            // Counters advance only when the write is queued, so a retry resends the same block
            // number and data.
            if (mGatt.writeCharacteristic(mCharBlock)) {
                mFailedTimes = 0;

                mProgInfo.iBlocks++;
                //每个block，前4个字节为block序号（小端），后面的装数据
                mProgInfo.iBytes += len2 - 4;

                if (mListener != null) {
                    mListener.onBlockWrite(block);
                    mListener.onProgressChanged(mGatt.getDevice().getAddress(), mProgInfo.iBytes, mFileImgHdr.len, mProgInfo.iTimeElapsed);
                }
                // With nothing more to send the run ends here at once, without waiting for another
                // device request.
                if (mProgInfo.iBlocks != 0 && mProgInfo.iBlocks == mProgInfo.nBlocks) {
                    stopProgramming();
                }
            } else {
                mFailedTimes++;
                // After more than 100 consecutive rejected writes the transfer is stopped instead
                // of rescheduling again.
                if (mFailedTimes > 100) {
                    mFailedTimes = 0;
                    Log.e(TAG, "已连续100次发送失败，终止升级！");
                    stopProgramming();
                } else {
                    // The device asks for a block only once, so a rejected write is tried again
                    // after the send interval.
                    mSendTimer.schedule(new ProgramBlockTask(), mSendInterval);
                }

            }
        }
    }

    /**
     * 初始化计时器和定时执行的任务
     */
    private void sendFileData() {
        // 设置定时器，更新进度
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new ProgressTask(), TIMER_INTERVAL, TIMER_INTERVAL);


        //设置定时器，按定时器的间隔发送data block
        mSendTimer = new Timer();
        mSendTimer.scheduleAtFixedRate(new ProgramBlockTask(), mSendInterval, mSendInterval);
    }

    /**
     * Runs NotifyTask 100 ms after prepare() and then every 200 ms, so its steps fire at 100, 300,
     * 500 and 700 ms; a timer already running is left alone.
     */
    private void startNotifyTimer(String device) {
        if (mNotifyTimer == null) {
            mNotifyTimer = new Timer();
            mNotifyTimer.schedule(new NotifyTask(device), TIMER_INTERVAL, TIMER_INTERVAL * 2);
        }
    }

    @Override
    public void prepare(String device, String imgFilePath, boolean fromAssets) {
        // prepare() is refused while a transfer or a preparation is under way, since both share
        // the same fields and timers.
        if (mState == State.programming || mState == State.waitingImgInfo) {
            throw new IllegalStateException("Can't prepare() in " + mState + " state.");
        }
        // The file is loaded only after the characteristics are found; if either step fails the
        // state stays as it was and no timer starts.
        if (initCharacteristics(device) && loadFile(imgFilePath, fromAssets) != -1) {
            mState = State.waitingImgInfo;
            startNotifyTimer(device);
        }
    }

    /**
     * 向远程设备写控制指令
     * CTRL_CMD_START_OAD_PROCESS   开始升级的指令
     * CTRL_CMD_GET_BLOCK_SIZE      获取block的指令
     * CTRL_CMD_CANCEL_OAD          取消升级的指令
     * CTRL_CMD_ENABLE_IMAGE        启用镜像的指令
     */
    private void writeCtrlCMD(byte cmd) {
        // Silently skipped before initCharacteristics() has succeeded, since both fields are still
        // null then.
        if (mGatt != null && mCharControlPoint != null) {
            mCharControlPoint.setValue(new byte[]{cmd});
            mGatt.writeCharacteristic(mCharControlPoint);
        }
    }

    /**
     * 释放资源。
     */
    @Override
    public void release() {
        // Timers are stopped before the callback is removed, so no scheduled task keeps writing
        // after release.
        cancelTimer();
        mBleService.removeBleCallBack(mBleCallBack);
    }

    @Override
    public void startProgramming(int interval) {
        // Only the first block is sent here. Later blocks are sent as the device requests them,
        // while mTimer adds up the elapsed time and mSendTimer retries a rejected write.
        if (mState == State.prepared) {
            mState = State.programming;
            mSendInterval = interval;

            // reset() reads mBlockSize, so it must run after the device has reported the block
            // size during preparation.
            mProgInfo.reset();

            Log.e(TAG, "startProgramming()");

            // A new Timer is needed each run because cancelTimer() leaves the old ones cancelled.
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new ProgressTask(), TIMER_INTERVAL, TIMER_INTERVAL);
            mSendTimer = new Timer();
            programBlock();

        } else {
            throw new IllegalStateException("start programming in illegal state: " + mState + ", you should start programming in prepared state by call prepare()");
        }
    }

    /**
     * Stop programming（停止升级，可能由异常引起）
     * 升级中途停止时会向设备发送取消升级的指令，之后的OAD过程就必须重头开始。
     */
    @Override
    public void stopProgramming() {

        cancelTimer();

        if (mGatt != null) {
            // Completion means every block was sent; iBlocks must be nonzero so an empty or
            // unstarted run is not reported as finished.
            if (mProgInfo.iBlocks != 0 && mProgInfo.iBlocks == mProgInfo.nBlocks) {
                mState = State.finished;
                if (mListener != null) {
                    mListener.onFinished(mGatt.getDevice().getAddress(), mFileImgHdr.len, mProgInfo.iTimeElapsed);
                }
            } else {

                // Only a run that was actually programming sends the cancel command to the device;
                // stopping in any other state just returns to idle.
                if (mState == State.programming) {
                    mState = State.interrupted;
                    writeCtrlCMD(CTRL_CMD_CANCEL_OAD);
                } else {
                    mState = State.idle;
                }


                if (mListener != null) {
                    mListener.onInterrupted(mGatt.getDevice().getAddress(), mProgInfo.iBytes, mFileImgHdr.len, mProgInfo.iTimeElapsed);
                }
            }
        }
    }

    /**
     * 定时任务，累计升级过程的耗时
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            // Each tick adds 100, so iTimeElapsed is an approximate elapsed time in milliseconds.
            mProgInfo.iTimeElapsed += TIMER_INTERVAL;
        }
    }

    /**
     * 1. 向蓝牙模块发送block数据
     */
    private class ProgramBlockTask extends TimerTask {
        @Override
        public void run() {
            // Calls the same method the device requests use, so a retry follows the same bounds
            // and failure counting.
            programBlock();
        }
    }

    /**
     * 依次打开通知、请求MTU（或获取block size），完成后取消定时器
     */
    private class NotifyTask extends TimerTask {
        String device;

        /**
         * Index of the next setup step; it advances once per timer tick whether or not the step
         * did anything.
         */
        int step = 0;

        NotifyTask(String device) {
            this.device = device;
        }

        /**
         * Reads the locally cached value of the client configuration descriptor and treats
         * anything other than the notification-enable value as disabled.
         */
        boolean isNotifyDisabled(BluetoothGattCharacteristic characteristic) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattAttributes.Client_Characteristic_Configuration);
            Log.d(TAG, "isNotifyDisabled() - [" + DataUtil.byteArrayToHex(descriptor.getValue()) + "]");

            return !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
        }

        @Override
        public void run() {
            // Steps 0 and 1 enable notifications on identify and control point, step 2 asks for
            // MTU 247 or, when it is already that large, for the block size, and any later step
            // stops the timer.
            switch (step) {
                case 0:
                    if (isNotifyDisabled(mCharIdentify)) {
                        Log.d(TAG, "mCharIdentify Enable Notification: " + mBleService.setCharacteristicNotification(mGatt, mCharIdentify, true));
                    }
                    break;
                case 1:
                    if (isNotifyDisabled(mCharControlPoint)) {
                        Log.d(TAG, "mCharControlPoint Enable Notification: " + mBleService.setCharacteristicNotification(mGatt, mCharControlPoint, true));
                    }
                    break;
                case 2:
                    // When the MTU request is sent, the flow continues in onMtuChanged(), which
                    // then asks for the block size.
                    if (mMtu < 247) {
                        Log.e(TAG, "requestMtu: " + 247);
                        mBleService.requestMtu(device, 247);
                    } else {
                        Log.e(TAG, "writeCtrlCMD(CTRL_CMD_GET_BLOCK_SIZE)");
                        writeCtrlCMD(CTRL_CMD_GET_BLOCK_SIZE);
                    }

                    break;
                default:
                    // Both the task and its timer are cancelled, and the field is cleared so
                    // another prepare() can start a new sequence.
                    cancel();
                    cancelNotifyTimer();
                    break;
            }
            step++;
        }
    }

    /**
     * 升级过程的进度
     * 1：已上传字节
     * 2：整个升级的block数
     * 3：已上传的block数
     * 4：总耗时
     */
    private class ProgInfo {
        int iBytes = 0;
        int iBlocks = 0;
        int nBlocks = 0;
        int iTimeElapsed = 0;

        void reset() {
            iBytes = 0;
            iBlocks = 0;
            iTimeElapsed = 0;
            // nBlocks rounds up: with block size 244 and len 1000, 1000 / 240 = 4 with remainder
            // 40, so nBlocks is 5.
            int len2 = mBlockSize - 4;
            nBlocks = mFileImgHdr.len / len2;
            if (mFileImgHdr.len % len2 > 0) {
                nBlocks++;
            }
        }
    }

    /**
     * Holds the fields of the image header; most are kept only for the log, while header and len
     * are what the transfer uses.
     */
    private class ImgHdr {
        String id;
        int crc;
        byte bimVer;
        byte hdrVer;
        String wirelessTechnology;
        ImgInfo imgInfo;
        String imgValidation;
        int len;
        int entryAddr;
        String softwareVer;
        int endAddr;
        int hdrLen;
        /**
         * The 22 bytes sent to the identify characteristic: id (8), BIM version (1), header
         * version (1), image info (4), length (4) and software version (4).
         */
        byte[] header = new byte[22];

        @Override
        public String toString() {
            return "OAD Image Identification Value: " + id +
                    "\nCRC: " + String.format("%08x", crc) +
                    "\nBIM Version: " + bimVer +
                    "\nImage Header Version: " + hdrVer +
                    "\nWireless Technology: " + wirelessTechnology +
                    "\nImage Information: " + imgInfo +
                    "\nImage Validation: " + imgValidation +
                    "\nImage Length: " + len +
                    "\nProgram Entry Address: " + entryAddr +
                    "\nImage Software Version: " + softwareVer +
                    "\nImage End Address: " + endAddr +
                    "\nHeader Length: " + hdrLen;
        }

        void update(byte[] inData) {
            // Each field is decoded at a fixed offset, and the fields the device needs are also
            // copied, in order, into the compact header array.
            id = new String(Arrays.copyOfRange(inData, 0, 8));
            System.arraycopy(inData, 0, header, 0, 8);

            crc = parseValue(Arrays.copyOfRange(inData, 8, 12));
            bimVer = inData[12];
            System.arraycopy(inData, 12, header, 8, 1);

            hdrVer = inData[13];
            System.arraycopy(inData, 13, header, 9, 1);

            // Printed with the higher byte first, so the two little-endian bytes read as one hex
            // number.
            wirelessTechnology = String.format("0x%02X%02X", inData[15], inData[14]);

            imgInfo = new ImgInfo(Arrays.copyOfRange(inData, 16, 20));
            System.arraycopy(inData, 16, header, 10, 4);

            // Kept only as a hex string without spaces for the log.
            imgValidation = DataUtil.byteArrayToHex(Arrays.copyOfRange(inData, 20, 24)).replaceAll(" ", "");

            len = parseValue(Arrays.copyOfRange(inData, 24, 28));
            System.arraycopy(inData, 24, header, 14, 4);

            entryAddr = parseValue(Arrays.copyOfRange(inData, 28, 32));
            softwareVer = new String(Arrays.copyOfRange(inData, 32, 36));
            System.arraycopy(inData, 32, header, 18, 4);

            endAddr = parseValue(Arrays.copyOfRange(inData, 36, 40));
            // Header length is a two-byte little-endian field, unlike the four-byte addresses
            // around it.
            hdrLen = parseValue(Arrays.copyOfRange(inData, 40, 42));

            Log.d(TAG, toString());
        }
    }

    private class ImgInfo {
        byte copyStatus;
        byte crcStatus;
        byte imgType;
        int imgNum;

        /**
         * Splits the four image-info bytes; the image number is masked so it reads as 0 to 255.
         */
        ImgInfo(byte[] inData) {
            copyStatus = inData[0];
            crcStatus = inData[1];
            imgType = inData[2];
            imgNum = inData[3] & 0xFF;
        }

        /**
         * This method and the two after it map known status bytes to text for the log and fall
         * back to the hex value for anything else.
         */
        String copyStatus() {
            String description = "";
            switch (copyStatus) {
                case (byte) 0xFE:
                    description = "Image to be copied to on-chip flash at location indicated in the image header";
                    break;
                case (byte) 0xFC:
                    description = "Image copied";
                    break;
                case (byte) 0xFF:
                    description = "Default status, no action needed";
                    break;
                default:
                    description = "Unknown Copy Status: 0x" + String.format("%02x", copyStatus);
                    break;
            }
            return description;
        }

        String crcStatus() {
            String description = "";
            switch (crcStatus) {
                case (byte) 0xFE:
                    description = "CRC Valid";
                    break;
                case (byte) 0xFC:
                    description = "CRC Invalid";
                    break;
                case (byte) 0xFF:
                    description = "CRC Not Calculated Yet";
                    break;
                default:
                    description = "Unknown CRC Status: 0x" + String.format("%02x", crcStatus);
                    break;
            }
            return description;
        }

        String imgType() {
            String description = "";
            switch (imgType) {
                case 0x00:
                    description = "Persistent application (for On-chip OAD)";
                    break;
                case 0x01:
                    description = "Application";
                    break;
                case 0x02:
                    description = "Stack";
                    break;
                case 0x03:
                    description = "Application & Stack Merged";
                    break;
                case 0x04:
                    description = "Network Processor";
                    break;
                case 0x05:
                    description = "Reserved";
                    break;
                case 0x06:
                    description = "BIM";
                    break;
                case 0x07:
                    description = "App & Stack Combined (App/Stack_Library)";
                    break;
                default:
                    description = "Unknown Image Type: 0x" + String.format("%02x", imgType);
                    break;
            }
            return description;
        }

        @Override
        public String toString() {
            return "ImgInfo [" + "Image Copy Status: " + copyStatus() +
                    ", CRC Status: " + crcStatus() +
                    ", Image Type: " + imgType() +
                    ", Image Number: " + imgNum + "]";
        }

    }
}
