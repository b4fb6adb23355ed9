/*
 * Wraps the default Bluetooth adapter to run a timed low-energy scan, open a GATT link to a chosen
 * device, write hex-encoded commands to one characteristic of service "1000" and switch
 * notifications on another. Callers must call init first, because scan, checkBluetooth, cancelScan
 * and getBondedDevices dereference the adapter it stores. Scan results and GATT events reach the
 * caller only through the two callbacks given to the constructor. The GATT handle is shared
 * between the caller's thread and the background threads started by connect and sendMessage. close
 * clears both the adapter and the handle, so init must run again before the helper is reused.
 */
package com.fenmevo.wisdomseal.hlsd.constant.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BlueToothHelper {

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothSocket  bluetoothSocket;
	private BluetoothGatt bluetoothGatt;
	private BluetoothGattCallback mgattCallBack;
	private Context context;
	/**
	 * Set by scan and cleared by cancelScan or by the timer task; the task checks it so that a
	 * scan already cancelled is not stopped a second time.
	 */
	private boolean isScaning=false;
	private Timer scanTimer;
	private BluetoothAdapter.LeScanCallback leScanCallback;
	 private static final String CHARACTERISTIC_NOTIFICATION_CONFIG="00002902-0000-1000-8000-00805f9b34fb";
	public BlueToothHelper(BluetoothGattCallback gattCallback,BluetoothAdapter.LeScanCallback leScanCallback){
		this.mgattCallBack=gattCallback;
		this.leScanCallback=leScanCallback;
	}
	public void init() {
		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	}
	
	public BluetoothAdapter getBluetoothAdapter(){
		return bluetoothAdapter;
	}
	
	public boolean checkBluetooth(){
		  return bluetoothAdapter.isEnabled();
	}
	public void scan(){
		isScaning=true;
		bluetoothAdapter.startLeScan(leScanCallback);		//开始蓝牙扫描
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				if(bluetoothAdapter != null &&isScaning){
					bluetoothAdapter.stopLeScan(leScanCallback);
					isScaning=false;
				}
			}
		};
		// Cancelling the old Timer discards its pending stop task, so each call restarts the
		// window: the scan stops 8000 ms after the latest call, not the first.
		if(scanTimer != null){
			scanTimer.cancel();
		}
		scanTimer = new Timer();
		scanTimer.schedule(task, 8000);
	}
	public boolean isScan(){
		return isScaning;
	}
	public void cancelScan(){
		isScaning=false;
		bluetoothAdapter.stopLeScan(leScanCallback);
	}
	public Set<BluetoothDevice> getBondedDevices(){//已配对设备
		return bluetoothAdapter.getBondedDevices();
	}
	
	public void connect(final BluetoothDevice device, final  Context context) {
		 final   UUID uuid=UUIDHelper.uuidFromString("1000");
		this.context = context;
		//建立socket时需要知道UUID
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Socket creation and the GATT connection share one try block, so an IOException
				// from creating the socket skips the GATT connection entirely.
				try {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
						bluetoothSocket=device.createInsecureRfcommSocketToServiceRecord(uuid);
					}else{
						bluetoothSocket=device.createRfcommSocketToServiceRecord(uuid);
					}
					// Closes any earlier handle first so that reconnecting does not leave a
					// previous GATT client open.
					if(bluetoothGatt!=null)
					bluetoothGatt.close();
					// autoConnect false asks for a direct connection over the LE transport; the
					// outcome arrives asynchronously in mgattCallBack.
					bluetoothGatt=device.connectGatt(context, false, mgattCallBack, BluetoothDevice.TRANSPORT_LE);
					bluetoothGatt.connect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("","");
			};
		}).start();
		
	}
	public void disConnect(){
		try{
			// Any exception is swallowed, including the one thrown when no connection was ever
			// made and the handle is still null.
			bluetoothGatt.disconnect();
		}catch(Exception e){}
	}
	/**
	 * 关闭连接
	 */
	public void close() {
		try {
			if(bluetoothSocket != null){
				bluetoothSocket.close();
				bluetoothSocket = null;
			}
			// The adapter is cleared too, so init must be called again before scan or
			// checkBluetooth.
			bluetoothAdapter = null;
			if(bluetoothGatt != null){
				bluetoothGatt.close();
			}
			bluetoothGatt = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否连接成功
	 */
	public boolean isConnect() {
		// The socket is never opened, so only the GATT link to the device counts.
		return bluetoothGatt != null && context != null
				&& ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
				.getConnectionState(bluetoothGatt.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
	}
	 public void sendMessage(final String msg){
		 // Nothing is sent until connect has created a handle; if the service has not been
		 // discovered yet, getService returns null and the message is dropped without error.
		 if(bluetoothGatt!=null)
		 new Thread(new Runnable() {
		           public void run() {
		        	 	  // Reads the field into a local once, so that close setting it to null on
		        	 	  // another thread cannot affect this run after the null check.
		        	 	  BluetoothGatt gatt = bluetoothGatt;
		        	 	  if(gatt == null) return;
		        	 	  BluetoothGattService service = gatt.getService(UUIDHelper.uuidFromString("1000"));
		        	 	  if(service == null) return;
		        	 	  BluetoothGattCharacteristic charac = service.getCharacteristic(UUIDHelper.uuidFromString("1001"));
		                  charac.setValue( ByteUtil.hexStr2bytes(msg));
		                 // The write is only queued here; its completion is reported to
		                 // mgattCallBack.
		                 gatt.writeCharacteristic(charac);
		                
		                gatt.setCharacteristicNotification(charac, true);
		          }
		 }).start();
	 }
	 /**
	  * Turns on local delivery for characteristic "1002", then writes its configuration descriptor
	  * so that the device starts or stops sending updates; the write result arrives in
	  * mgattCallBack.
	  */
	 public void setNotify(boolean enable) {
		    if (null == bluetoothGatt) {
		        return;
		    }
		    BluetoothGattService service = bluetoothGatt.getService(UUIDHelper.uuidFromString("1000"));
		    if (null == service) {
		        return;
		    }

		    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUIDHelper.uuidFromString("1002"));
		    bluetoothGatt.setCharacteristicNotification(characteristic, true);

		    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
		            UUIDHelper.uuidFromString(CHARACTERISTIC_NOTIFICATION_CONFIG));

		    // A characteristic that allows both notify and indicate gets notification, because
		    // notify is tested first; one with neither keeps whatever value the descriptor already
		    // holds.
		    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
		        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
		                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		    } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
		        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
		                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		    }

		    bluetoothGatt.writeDescriptor(descriptor);
		}
}
