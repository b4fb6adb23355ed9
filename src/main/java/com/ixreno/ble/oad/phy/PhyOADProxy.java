/*
 * Runs a PHY firmware update over BLE using an HEXEFile and three characteristics of the OTA
 * service. prepare loads the file and looks up the characteristics; if the data characteristic is
 * missing, it writes a switch command, scans for the OTA-mode address and reconnects, after which
 * onServicesDiscovered looks them up again. Turning on notifications moves the state to prepared,
 * and startProgramming sends the opening command. From then on device notifications and write
 * callbacks drive each other: mWaitingWriteCallback allows one GATT write at a time, and
 * mHandleResponse holds the 0x81 and 0x84 replies until the next command-write callback arrives.
 */
package com.ixreno.ble.oad.phy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.ixreno.api.DataUtil;
import com.ixreno.ble.BleCallBack;
import com.ixreno.ble.BleService;
import com.ixreno.ble.oad.OADListener;
import com.ixreno.ble.oad.OADProxy;
import com.ixreno.ble.oad.OADType;
import com.ixreno.ble.oad.State;
import com.ixreno.ble.scan.LeScanResult;
import com.ixreno.ble.scan.LeScanner;
import com.ixreno.ble.scan.OnLeScanListener;
import com.ixreno.gatt.GattAttributes;

import java.util.Arrays;

public class PhyOADProxy extends OADProxy {
	private static final String TAG 									= "PhyOADProxy";

	/**
	 * Sent after the device reports that the whole file has been received.
	 */
	private static final byte[] CMD_REBOOT 						= { 0x04 };

	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mCharNotify;
	private BluetoothGattCharacteristic mCharCmdWrite;
	private BluetoothGattCharacteristic mCharDataWrite;
	private long		mStartTime;
	private int			mCompleteSize								= 0;

	/**
	 * Set from writeCharacteristic's result and cleared in onCharacteristicWrite; while set,
	 * writeCmd and writeFileData send nothing.
	 */
	private boolean	mWaitingWriteCallback				= false;
	private HEXEFile mHEXEFile;
	// OTA MAC address
	private String mOtaMac;
	// 切换至OTA模式命令
	private byte[]	mToOTACmd 									= { 0x01, (byte) 0x02 };
	/**
	 * Last notification value, read by onCharacteristicWrite when mHandleResponse is set.
	 */
	private byte[] mResponseValue;	// Response of remote device
	// 处理回复标志
	private boolean mHandleResponse;

	public PhyOADProxy(BleService bleService, OADListener oadListener) {
		super(bleService, oadListener);
		mType	= OADType.phy6202_oad;
		mBleService.addBleCallBack(mBleCallBack);
	}

	// MAC地址转换为OTA模式下的MAC地址
	private String convertToOtaMac(String realAddress) {
		// Adds 1 to the last address byte: AA:BB:CC:DD:EE:10 becomes AA:BB:CC:DD:EE:11. A last
		// byte of FF wraps to 00 and no carry reaches byte 4.
		String otaAddress = realAddress.replaceAll(":", "");
		byte[] data = DataUtil.hexToByteArray(otaAddress);
		data[5] += 0x01;
		otaAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
			data[0], data[1], data[2], data[3], data[4], data[5]);
		return otaAddress;
	}

	/**
	 * Returns true only when the data characteristic exists, which means the device is already in
	 * OTA mode; turning on notifications leads to onDescriptorWrite, which sets the prepared
	 * state.
	 */
	private boolean initCharacteristics(String mac) {
		mGatt = mBleService.getBluetoothGatt(mac);
		if (mGatt != null) {
			BluetoothGattService oadService = mGatt.getService(Uuids.SERVICE_OTA_UUID);
			if (oadService != null) {
				mCharNotify			= oadService.getCharacteristic(Uuids.CHARACTERISTIC_OTA_NOTIFY_UUID);
				mCharCmdWrite		= oadService.getCharacteristic(Uuids.CHARACTERISTIC_OTA_WRITE_UUID);
				mCharDataWrite	= oadService.getCharacteristic(Uuids.CHARACTERISTIC_OTA_DATA_WRITE_UUID);
				if (mCharDataWrite != null) {
					mOtaMac = mac;
					// Commands are written with a response, while data packets use
					// write-without-response.
					mCharCmdWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					mCharDataWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					mBleService.setCharacteristicNotification(mGatt, mCharNotify, true);
					return true;
				} else {
					// The OTA service exists but without the data characteristic, so the device is
					// asked to switch modes.
					toOTAState();
				}
			} else {
				Log.e(TAG, "OAD not supported: " + mGatt.getDevice().getAddress());
			}
		} else {
			Log.e(TAG, "设备未连接，无法升级：" + mac);
		}
		return false;
	}

	@Override
	public void prepare(String mac, String file, boolean assets) {
		// No characteristics are looked up if the file could not be loaded; the state becomes
		// prepared only later, in onDescriptorWrite.
		mHEXEFile = HEXEFile.create(mBleService, file, assets);
		if (mHEXEFile != null) {
			initCharacteristics(mac);
		}
	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	@Override
	public void release() {
		mBleService.removeBleCallBack(mBleCallBack);
	}

	/**
	 * Null or empty input is ignored and the current switch command is kept.
	 */
	public void setOTACmd(byte[] cmd) {
		if (cmd != null && cmd.length > 0) {
			mToOTACmd = cmd;
		}
	}

	@Override
	public void startProgramming(int oadType) {
		// Requires the prepared state, which is set only when notifications on the notify
		// characteristic have been turned on.
		if (mState != State.prepared) {
			throw new IllegalStateException("start programming in illegal state: " + mState
				+ ", you should start programming in prepared state by call prepare()");
		}
		mState = State.programming;
		mStartTime = System.currentTimeMillis();
		mCompleteSize = 0;
		// The opening command carries the partition count in its second byte.
		byte[] cmd = { 0x01, (byte) mHEXEFile.partitionCount(), 0x00 };
		writeCmd(cmd);
	}

	@Override
	public void stopProgramming() {
		mState = State.idle;
	}

	/**
	 * The scan starts only if the switch command write was accepted, and its listener looks for
	 * the address computed by convertToOtaMac.
	 */
	private void toOTAState() {
		if (mGatt != null && mCharCmdWrite != null) {
			String address = mGatt.getDevice().getAddress();
			mOtaMac = convertToOtaMac(address);
			// 写入切换命令
			mCharCmdWrite.setValue(mToOTACmd);
			boolean ok = mGatt.writeCharacteristic(mCharCmdWrite);
			log("切换至OTA模式 -> " + ok);
			if (ok) {
				// 扫描新设备，以便连接
				LeScanner.startScan(mOnLeScanListener);
			}
		}
	}

	private void writeCmd(byte[] value) {
		// A command passed in while another write is pending is dropped, not queued.
		if (mGatt != null && ! mWaitingWriteCallback) {
			mCharCmdWrite.setValue(value);
			mWaitingWriteCallback = mGatt.writeCharacteristic(mCharCmdWrite);
			log("writeCmd() -> " + DataUtil.byteArrayToHex(value) + ", ok=" + mWaitingWriteCallback);
		}
	}

	private void writeFileData(byte[] value) {
		// Packets go out only while programming, so stopProgramming halts the data chain at the
		// next write callback.
		if (mGatt != null && mState == State.programming && ! mWaitingWriteCallback) {
			mCharDataWrite.setValue(value);
			mWaitingWriteCallback = mGatt.writeCharacteristic(mCharDataWrite);
		} else {
			log("mState=" + mState + ", mWaitingWriteCallback=" + mWaitingWriteCallback);
		}
	}

	/**
	 * Device replies go to onCharacteristicChanged and write completions to onCharacteristicWrite;
	 * together they move the transfer forward.
	 */
	private final BleCallBack mBleCallBack = new BleCallBack() {
		// From Notifications
		@Override
		public void onCharacteristicChanged(String address,
				BluetoothGattCharacteristic characteristic) {
			String uuid = characteristic.getUuid().toString();
			if (Uuids.CHARACTERISTIC_OTA_NOTIFY_UUID.toString().equals(uuid)) {
				// Save response value
				mResponseValue								= characteristic.getValue();
				String rspStr				= DataUtil.byteArrayToHex(characteristic.getValue());
				// 回复0x81， 准备完毕，向目标设备发送分区操作命令
				if (Arrays.equals(HEXEFile.RSP_START_OTA, characteristic.getValue())) {
					log("OTA response: " + rspStr);
					// For 0x81 and 0x84 nothing is written here; the next step runs in
					// onCharacteristicWrite for the command characteristic.
					mHandleResponse = true;
				}
				// 回复0x84，进入数据传输状态，持续发送数据
				else if (Arrays.equals(HEXEFile.RSP_OF_PARTITION_CMD, characteristic.getValue())) {
					log("OTA response: " + rspStr);
					mHandleResponse = true;
				}
				// 回复0x87, 一个块传输完毕，发送下一个数据块
				else if (Arrays.equals(HEXEFile.RSP_BLOCK_COMPLETE, characteristic.getValue())) {
					log("OTA response: " + rspStr);
					// A block is done, so the first packet of the next block is sent; each later
					// packet is sent from the data-write callback.
					writeFileData(mHEXEFile.next());
				}
				// 回复0x85, 一个分区的数据传输完毕，发送下一个分区的命令
				else if (Arrays.equals(HEXEFile.RSP_PARTITION_COMPLETE, characteristic.getValue())) {
					log("OTA response: " + rspStr);
					// Moves the cursor to the next partition and sends that partition's command.
					writeCmd(mHEXEFile.nextPartition().getCmd());
				}
				// 回复0x83, PHY文件传输完毕
				else if (Arrays.equals(HEXEFile.RSP_FILE_COMPLETE, characteristic.getValue())) {
					log("OTA response: " + rspStr + " [PHY OTA finished] Reboot ->");
					writeCmd(CMD_REBOOT);
				} else {
					Log.e(TAG, "Response error: " + rspStr);
					// Any value not in the table above ends programming.
					stopProgramming();
				}
			}
		}

		@Override
		public void onCharacteristicWrite(String address,
				BluetoothGattCharacteristic characteristic, int status) {
			String uuid = characteristic.getUuid().toString();
			// 数据写入回调
			if (Uuids.CHARACTERISTIC_OTA_DATA_WRITE_UUID.toString().equals(uuid)) {
				// Clearing the flag first lets the next packet be written from this callback.
				mWaitingWriteCallback = false;
				mCompleteSize += characteristic.getValue().length;
				// Percent of all bytes sent: 500 of 2000 bytes gives 25; at 100 the state becomes
				// finished and onFinished is called instead of onProgressChanged.
				int progress = (int) ((mCompleteSize * 1.0 / mHEXEFile.totalSize()) * 100);
				if (mListener != null) {
					long useTime = System.currentTimeMillis() - mStartTime;
					if (progress < 100) {
						mListener.onProgressChanged(address, mCompleteSize, mHEXEFile.totalSize(), useTime);
					} else {
						mState = State.finished;
						mListener.onFinished(address, mHEXEFile.totalSize(), useTime);
					}
				}
				log("Write OTA data(" + progress + "%): " + DataUtil.byteArrayToHex(characteristic.getValue()));
				if (status != BluetoothGatt.GATT_SUCCESS) {
					Log.e(TAG, "OTA data write error: " + status);
					stopProgramming();
				} else {
					// A null packet means the block or file is done, so the chain waits for the
					// device's next notification.
					byte[] value = mHEXEFile.next();
					if (value != null) {
						writeFileData(value);
					}
				}
			}
			// 命令写入回调
			else if (Uuids.CHARACTERISTIC_OTA_WRITE_UUID.toString().equals(uuid)) {
				log("Write OTA cmd: " + DataUtil.byteArrayToHex(characteristic.getValue()) + ", status=" + status + ", mWaitingWriteCallback=" + mWaitingWriteCallback);
				mWaitingWriteCallback = false;
				// Runs the step held back from a 0x81 or 0x84 reply, then clears the flag so it
				// runs only once.
				if (mHandleResponse) {
					// 回复0x81, 准备完毕，发送分区命令
					if (Arrays.equals(HEXEFile.RSP_START_OTA, mResponseValue)) {
						writeCmd(mHEXEFile.nextPartition().getCmd());
					}
					// 回复0x84, 应开始传输数据
					else if (Arrays.equals(HEXEFile.RSP_OF_PARTITION_CMD, mResponseValue)) {
						writeFileData(mHEXEFile.next());
					}
					mHandleResponse = false;
				}
			}
		}

		@Override
		public void onDescriptorWrite(String address,
				BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				String characteristicUuid = descriptor.getCharacteristic().getUuid().toString();
				String descriptorUuid			= descriptor.getUuid().toString();
				// Only the notify characteristic's configuration descriptor set to enable
				// notifications counts as prepared.
				if (characteristicUuid.equals(Uuids.CHARACTERISTIC_OTA_NOTIFY_UUID.toString()) &&
					descriptorUuid.equals(GattAttributes.Client_Characteristic_Configuration.toString()) &&
					Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue())
				) {
					mState = State.prepared;
					if (mListener != null) {
						mListener.onPrepared(address);
					}
				}
			}
		}

		@Override
		public void onServicesDiscovered(String address) {
			// Reacts only to the OTA-mode address, then reconnects the characteristics there,
			// which turns on notifications again.
			if (address.equals(mOtaMac)) {
				log("成功切换至OTA");
				// OTA模式无需自动连接
				mBleService.setAutoConnect(address, false);
				initCharacteristics(address);
			}
		}

	};

	private OnLeScanListener mOnLeScanListener = new OnLeScanListener() {

		@Override
		public void onLeScan(LeScanResult result) {
			// Scanning stops as soon as the OTA-mode address is seen, then the device at that
			// address is connected.
			if (result.getDevice().getAddress().equals(mOtaMac)) {
				log("发现OTA模式下的设备");
				LeScanner.stopScan();
				mBleService.connect(mOtaMac, true);
			}
		}

		@Override
		public void onScanStart() {
		}

		@Override
		public void onScanStop() {
		}

		@Override
		public void onScanFailed(int errorCode) {

		}
	};

}
