// Stand-in for FastBle 1.1's BleManager: there is no radio here, so it connects to the SimulatedPeripherals a run registers.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * scanNameAndConnect finds a registered peripheral by name, or reports onNotFoundDevice after the
 * timeout. Connecting reports onConnectionStateChange and onConnectSuccess; the GATT the callback
 * gets lists the peripheral's services once discoverServices() is called on it, which reports
 * onServicesDiscovered. notify() turns notifications on and reports onDescriptorWrite; each
 * command writeDevice() sends is answered by the peripheral's responder, and each answer reaches
 * the notify callback's onSuccess and onCharacteristicChanged. Every callback runs on the main
 * looper. The GATT object is the platform's, as the Robolectric host models it: the peripheral's
 * services are offered to it through the host's shadow.
 */
public class BleManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final Map<UUID, BleCharacterCallback> notifyCallbacks = new HashMap<>();
    private BleGattCallback callback;
    private SimulatedPeripheral peripheral;
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean serviceDiscovered;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleGattCallback target = callback;
            target.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                target.onConnectSuccess(gatt, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            serviceDiscovered = status == BluetoothGatt.GATT_SUCCESS;
            BleGattCallback target = callback;
            handler.post(() -> target.onServicesDiscovered(gatt, status));
        }
    };

    public BleManager(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * Only checks that an adapter exists, whereas FastBle also requires the system's BLE feature.
     */
    public boolean isSupportBle() {
        return adapter != null;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isServiceDiscovered() {
        return serviceDiscovered;
    }

    /**
     * Nothing is scanned here. The timeout only delays onNotFoundDevice, and a registered
     * peripheral is found and connected on the next turn of the main looper, whereas FastBle scans
     * the radio until the timeout.
     */
    public boolean scanNameAndConnect(String name, long timeOut, boolean autoConnect, BleGattCallback callback) {
        this.callback = callback;
        SimulatedPeripheral found = SimulatedPeripheral.find(name);
        if (found == null) {
            handler.postDelayed(callback::onNotFoundDevice, timeOut);
            return true;
        }
        BluetoothDevice device = adapter.getRemoteDevice(found.getAddress());
        handler.post(() -> {
            callback.onFoundDevice(new ScanResult(device));
            peripheral = found;
            gatt = device.connectGatt(context, autoConnect, gattCallback);
            offerServices(gatt, found);
            connected = true;
            serviceDiscovered = false;
            gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
        return true;
    }

    public void closeBluetoothGatt() {
        if (gatt != null) {
            BluetoothGatt closed = gatt;
            BleGattCallback target = callback;
            closed.close();
            gatt = null;
            peripheral = null;
            notifyCallbacks.clear();
            serviceDiscovered = false;
            if (connected) {
                connected = false;
                handler.post(() -> target.onConnectionStateChange(closed, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
            }
        }
    }

    /**
     * Forgets the discovered services, so they are discovered again.
     */
    public void refreshDeviceCache() {
        // Only this flag is reset; FastBle also clears the GATT's own service cache through its
        // hidden refresh method.
        serviceDiscovered = false;
    }

    public boolean readDevice(String serviceUuid, String characteristicUuid, BleCharacterCallback readCallback) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, characteristicUuid);
        handler.post(() -> {
            if (characteristic == null || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                readCallback.onFailure(new BleException(BleException.ERROR_CODE_OTHER, "characteristic not readable: " + characteristicUuid));
            } else {
                readCallback.onSuccess(characteristic);
            }
        });
        return characteristic != null;
    }

    public boolean notify(String serviceUuid, String characteristicUuid, BleCharacterCallback notifyCallback) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, characteristicUuid);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(SimulatedPeripheral.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            handler.post(() -> notifyCallback.onFailure(new BleException(BleException.ERROR_CODE_OTHER, "characteristic cannot notify: " + characteristicUuid)));
            return false;
        }
        notifyCallbacks.put(characteristic.getUuid(), notifyCallback);
        // The descriptor value is only set locally and success is posted at once, whereas FastBle
        // enables notification on the GATT and waits for the device to confirm the descriptor
        // write.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        BluetoothGatt current = gatt;
        BleGattCallback target = callback;
        handler.post(() -> target.onDescriptorWrite(current, descriptor, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    public boolean writeDevice(String serviceUuid, String characteristicUuid, byte[] data, BleCharacterCallback writeCallback) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            if (writeCallback != null) {
                handler.post(() -> writeCallback.onFailure(new BleException(BleException.ERROR_CODE_OTHER, "characteristic not found: " + characteristicUuid)));
            }
            return false;
        }
        // Nothing is sent over a radio: the value lands on the local characteristic and onSuccess
        // is posted at once, whereas FastBle reports success from the GATT's write callback.
        characteristic.setValue(data);
        if (writeCallback != null) {
            handler.post(() -> writeCallback.onSuccess(characteristic));
        }
        SimulatedPeripheral device = peripheral;
        BluetoothGatt current = gatt;
        BleGattCallback target = callback;
        handler.post(() -> {
            // The answers reach the app only while this connection lasts and notifications are on.
            BluetoothGattCharacteristic notifying = device.getNotifyCharacteristic();
            for (byte[] answer : device.answer(data)) {
                BleCharacterCallback notifyCallback = notifyCallbacks.get(notifying.getUuid());
                if (gatt != current || notifyCallback == null) {
                    return;
                }
                notifying.setValue(answer);
                notifyCallback.onSuccess(notifying);
                target.onCharacteristicChanged(current, notifying);
            }
        });
        return true;
    }

    private BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
        return connected && peripheral != null ? peripheral.find(serviceUuid, characteristicUuid) : null;
    }

    /**
     * The host's GATT lists only the services handed to its shadow, which a discoverServices()
     * call then reports; this is where the simulated peripheral's services enter it.
     */
    private static void offerServices(BluetoothGatt gatt, SimulatedPeripheral peripheral) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, gatt);
            Method add = shadow.getClass().getMethod("addDiscoverableService", BluetoothGattService.class);
            for (BluetoothGattService service : peripheral.getServices()) {
                add.invoke(shadow, service);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the simulated peripheral needs the Robolectric host", e);
        }
    }
}
