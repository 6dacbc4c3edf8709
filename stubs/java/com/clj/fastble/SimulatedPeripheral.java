// Stand-in for a BLE peripheral (no radio here): a device that a run registers in-process for BleManager to find and talk to.
package com.clj.fastble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A peripheral with one service holding a write and a notify characteristic. Each command
 * written to it is handed to the responder, whose answers arrive as notifications, in order,
 * once notifications are on. setReadValue adds readable characteristics, such as the serial
 * number in the device information service. For example, a scale that answers its start
 * command with a reading:
 * <pre>
 * SimulatedPeripheral.register(new SimulatedPeripheral(name, service, write, notify,
 *         command -&gt; Arrays.equals(command, start) ? Collections.singletonList(reading) : null));
 * </pre>
 */
public class SimulatedPeripheral {
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Map<String, SimulatedPeripheral> REGISTERED = new ConcurrentHashMap<>();

    public interface Responder {
        /**
         * The notifications that answer a written command; null or empty for none.
         */
        List<byte[]> answer(byte[] command);
    }

    private final String name;
    private final Responder responder;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic notifyCharacteristic;

    public SimulatedPeripheral(String name, String serviceUuid, String writeUuid, String notifyUuid, Responder responder) {
        this.name = name;
        this.responder = responder;
        BluetoothGattService service = service(serviceUuid);
        int properties = BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | (notifyUuid.equalsIgnoreCase(writeUuid) ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0);
        notifyCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(notifyUuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        if (service.getCharacteristic(UUID.fromString(writeUuid)) == null) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(writeUuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
    }

    public static void register(SimulatedPeripheral peripheral) {
        REGISTERED.put(peripheral.name, peripheral);
    }

    public static void unregister(String name) {
        REGISTERED.remove(name);
    }

    static SimulatedPeripheral find(String name) {
        return name == null ? null : REGISTERED.get(name);
    }

    /**
     * Adds a characteristic that reads as value, in the given service.
     */
    public SimulatedPeripheral setReadValue(String serviceUuid, String characteristicUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(characteristicUuid),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        service(serviceUuid).addCharacteristic(characteristic);
        return this;
    }

    /**
     * A fixed address made from the name.
     */
    String getAddress() {
        int hash = name.hashCode();
        return String.format(Locale.US, "02:00:%02X:%02X:%02X:%02X", (hash >>> 24) & 0xff, (hash >>> 16) & 0xff, (hash >>> 8) & 0xff, hash & 0xff);
    }

    List<BluetoothGattService> getServices() {
        return services;
    }

    BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(UUID.fromString(serviceUuid))) {
                return service.getCharacteristic(UUID.fromString(characteristicUuid));
            }
        }
        return null;
    }

    List<byte[]> answer(byte[] command) {
        List<byte[]> answers = responder == null ? null : responder.answer(command.clone());
        return answers == null ? Collections.<byte[]>emptyList() : answers;
    }

    private BluetoothGattService service(String uuid) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(UUID.fromString(uuid))) {
                return service;
            }
        }
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }
}
