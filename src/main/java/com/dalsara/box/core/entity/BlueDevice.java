/*
 * Connects to a Bluetooth LE device by its advertised name using BleManager, and reports every
 * failure through deviceError with a numeric code. connect checks for BLE support, retries turning
 * Bluetooth on if needed, then scans and connects. The GATT callback checks that the expected
 * service is present, and starts service discovery first when it is not yet done. Once the service
 * is found, bleConnected runs on the main looper and arms a 3-second timeout, which
 * bleCharacteristicNotification cancels when the notify descriptor write arrives. The retry
 * counters, the discovery start time and the timeouts are shared state driven through bleHandler.
 */
package com.dalsara.box.core.entity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.codec.binary.Hex;
import com.dalsara.box.core.util.L;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

public class BlueDevice extends Device {

	public static final String DEVICE_INFORMATION_SERVICE_UUID = "0000180a-0000-1000-8000-00805F9B34FB";
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_MESSAGE = "errorMessage";
	public static final String SERIAL_NUMBER_STRING_UUID="00002a25-0000-1000-8000-00805F9B34FB";	
	protected BleManager bleManager;
	protected int connectDuration=5*1000; //连接超时
	/**
	 * This value is compared with each service UUID after toUpperCase, so subclasses must set it
	 * in upper case. It must not be null, because equals is called on it.
	 */
	protected String bluetoothGattServiceUUID;
	protected String writeBluetoothGattCharacteristicUUID;
	protected String notifyBluetoothGattCharacteristicUUID;
	protected String name;


	protected int taskId=-1;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * construction needs a thread with a Looper.
	 */
	protected Handler bleHandler=new Handler();
	public BlueDevice(String name,Context context) {
		super(context);
		this.name=name;
		bleManager=new BleManager(context);
	}
	
	
	/**
	 * Always returns true. The outcome arrives later, through bleConnected or deviceError.
	 */
	@Override
	public boolean connect() {
		if(!bleManager.isSupportBle()){
			deviceError("001","设备不支持BLE");
		}else{
			if(!bleManager.isBlueEnable()){
				// With 2, enabling is tried at 0 s and 5 s, and the first try that turns Bluetooth on
				// connects. If neither does, at 10 s it connects if Bluetooth has come on since, or
				// reports 002.
				enableTimes=2;
				bleHandler.post(enableBluetooth);
			}else{
				connectTimes=0;
				connectDevice();
			}	
		}
		return true;
	}
	@Override
	public boolean isConnect() {
		return bleManager.isConnected();
	}
	private int enableTimes; //开启蓝牙 命令循环次数
	private Runnable enableBluetooth=new Runnable() {
		
		@Override
		public void run() {
			if(enableTimes-- >0){
				// The next run is scheduled before trying, and removed again when this try succeeds.
				bleHandler.postDelayed(enableBluetooth, 1000*5);
				bleManager.enableBluetooth();
				if(bleManager.isBlueEnable()){
					// Enabled: the next try is not needed.
					bleHandler.removeCallbacks(enableBluetooth);
					connectTimes=0;
					connectDevice();
				}
			}else{
				if(bleManager.isBlueEnable()){
					connectTimes=0;
					connectDevice();
				}else {
					deviceError("002","开启pad蓝牙命令超时(超时)");	
				}
			}
		}
	};
	private int connectTimes;

	/**
	 * connectTimes counts scan-and-connect attempts, and the retry paths stop after the second
	 * one. An existing GATT connection is closed first so the new scan starts clean.
	 * connectDuration is passed as the scan timeout.
	 */
	private void connectDevice() {
		connectTimes++;
		if(bleManager.isConnected()){
			disconnect();
		}
		bleManager.scanNameAndConnect(name, connectDuration, false, bleGattCallback);
	}
	
	@Override
	public boolean disconnect() {
		bleManager.closeBluetoothGatt();
		return true;
	}
	private long startDiscover=0;
	private BleGattCallback bleGattCallback=new BleGattCallback() {

		// Traced from connect: the first attempt sets connectTimes to 1. A miss retries, which
		// sets it to 2, and a second miss reports 004.
		@Override
		public void onNotFoundDevice() {
			if(connectTimes<2){
				connectDevice();
			}else {
				deviceError("004","未搜索到设备蓝牙 （超时）");	
			}
		}
		
		@Override
		public void onFoundDevice(ScanResult scanResult) {
			L.d("找到设备");
		}
		@Override
		public void onConnectSuccess(BluetoothGatt gatt, int status) {
			// For status 133, the device cache is refreshed and the connection is retried once,
			// using the same connectTimes limit as onNotFoundDevice.
			if(status==133){
				bleManager.refreshDeviceCache();
				if(connectTimes<2){
					connectDevice();
				}else {
					deviceError("022","连接设备蓝牙出错133");
				}
			}else if(gatt.getServices().size()==0||!bleManager.isServiceDiscovered()){
				discoverServices(gatt);
			}else{
				startDiscover=System.currentTimeMillis();
				this.onServicesDiscovered(gatt, status);
			}
		}

		
		@Override
		public void onConnectFailure(BleException exception) {
			// Failures with code 201 are ignored here. Every other code reports 006.
			if(exception.getCode()!=201){
				deviceError("006","连接设备蓝牙出错"+exception.getDescription());	
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			// Any result of service discovery cancels the pending discovery timeout.
			bleHandler.removeCallbacks(discoverRunnable);
			if(status!=0){
				deviceError("008","搜索蓝牙服务列表出错,状态码"+status);
			}else{
					List<BluetoothGattService> gattServices = gatt.getServices();
					if(gattServices.size()!=0){
						boolean found=false;
						for(BluetoothGattService gattService:gattServices){
							if(gattService.getUuid()!=null&&bluetoothGattServiceUUID.equals(gattService.getUuid().toString().toUpperCase())){
								found=true;
								break;
							}
						}
						if(!found){
							disconnect();
							deviceError("010", "未获取到对应服务");
						}else{
							// bleConnected runs on the main looper, not on the thread that
							// delivered this callback.
							new Handler(context.getMainLooper()).post(() -> BlueDevice.this.bleConnected());
						}
					}else{
						deviceError("008","搜索蓝牙服务列表出错");
					}
				
			}
		}
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			// Status 8 reconnects at once. Unlike the paths above, this one does not check
			// connectTimes.
			if(status==8){
				connectDevice();
			}
		}
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			// UUID.fromString is applied on every descriptor write, so
			// notifyBluetoothGattCharacteristicUUID must hold a valid UUID string.
			if(descriptor.getCharacteristic().getUuid().equals(UUID.fromString(notifyBluetoothGattCharacteristicUUID))){
				bleCharacteristicNotification();
			}
		}
	};

	Runnable discoverRunnable=new Runnable() {

		@Override
		public void run() {
			bleHandler.removeCallbacks(discoverRunnable);
			// The timeout is posted 6 s after discovery starts but fails only if discovery is
			// still missing and more than 5 s have passed since startDiscover.
			if(!bleManager.isServiceDiscovered()&&System.currentTimeMillis()>(startDiscover+1000*5)){
				deviceError("009","未获取到蓝牙服务列表（超时）");
			}
		}
	};

	private void discoverServices(BluetoothGatt gatt) {
		if(gatt.discoverServices()){
			startDiscover=System.currentTimeMillis();
			bleHandler.postDelayed(discoverRunnable, 1000*6);
		}else{
			deviceError("021", "开始搜索服务列表出错");
		}
	}
	protected Runnable notifyRunnable=new Runnable() {
		@Override
		public void run() {
			deviceError("011", "未能连接到对应服务（超时）");
		}
	};
	
	/**
	 * Subclasses that override this must still post notifyRunnable, or the 011 timeout is never
	 * armed.
	 */
	protected void bleConnected(){
		bleHandler.postDelayed(notifyRunnable, 3*1000);
	}
	public void bleCharacteristicNotification(){
		bleHandler.removeCallbacks(notifyRunnable);
	}
	
	public void bleCharacteristicChanged(Intent intent){
	}
	protected void setValue(String value){
		
	}
	
	public void bleConnectFailed(Intent intent){
	}
	private AnalysisType analysisType;
	
	public AnalysisType getAnalysisType() {
		return analysisType;
	}
	public void setAnalysisType(AnalysisType analysisType) {
		this.analysisType = analysisType;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}


	/**
	 * Reads the serial number characteristic of the standard Device Information service. The
	 * callback receives the bytes converted with Hex.encodeHex, not the bytes read as text. An
	 * empty value or a failed read gives "", and a null callback skips the read entirely.
	 */
	public void getSerialNumberString(Callback callback){
		if(callback != null) {
			bleManager.readDevice(BlueDevice.DEVICE_INFORMATION_SERVICE_UUID, BlueDevice.SERIAL_NUMBER_STRING_UUID, new BleCharacterCallback() {
				@Override
				public void onSuccess(BluetoothGattCharacteristic characteristic) {
					byte[] value = characteristic.getValue();
					if (ArrayUtils.isEmpty(value)) {
						callback.run("");
					} else {
						String sn = new String(Hex.encodeHex(value));
						callback.run(sn);
					}
				}

				@Override
				public void onFailure(BleException exception) {
					callback.run("");
				}
			});
		}
	}

}
