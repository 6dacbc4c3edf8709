/*
 * Drives the scale through the inherited bleManager. Once the scale connects, it subscribes to
 * notifications, and after the descriptor write it announces the connection. Each incoming packet
 * is hex-encoded and broadcast, commands go out as hex text decoded to bytes, and errors are
 * passed on with their code and message.
 */
package com.dalsara.box.h3box.entity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.dalsara.box.core.codec.DecoderException;
import com.dalsara.box.core.codec.binary.Hex;
import com.dalsara.box.core.entity.BleState;
import com.dalsara.box.core.entity.BlueDevice;
import com.dalsara.box.core.util.EnumUtil;

/**
 * The body-fat scale over BLE: readings arrive as notifications and go out, with the connection
 * and every error, as local broadcasts scoped "bodyfat".
 */
public class FinltopBodyFatDevice extends BlueDevice {
    private static final String TAG = "bodyfat";

    public FinltopBodyFatDevice(String name, Context context) {
        super(name, context);
        // The scale uses one service, with separate characteristics for writing commands and for
        // receiving notifications.
        bluetoothGattServiceUUID = "0000FFF0-0000-1000-8000-00805F9B34FB";
        writeBluetoothGattCharacteristicUUID = "0000FFF2-0000-1000-8000-00805F9B34FB";
        notifyBluetoothGattCharacteristicUUID = "0000FFF1-0000-1000-8000-00805F9B34FB";
    }

    /**
     * Turns on the notifications; the descriptor write that follows reports the connection.
     */
    @Override
    protected void bleConnected() {
        super.bleConnected();
        // Registered after the base class's connect handling; onSuccess runs for each notification
        // that arrives.
        bleManager.notify(bluetoothGattServiceUUID, notifyBluetoothGattCharacteristicUUID, new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                // Example: a packet with the bytes 0x12 0x34 is broadcast as the text 1234 under
                // VALUE.
                localBroadcastManager.sendBroadcast(broadcast(BleState.ANALYSISDATA)
                        .putExtra("VALUE", new String(Hex.encodeHex(characteristic.getValue()))));
            }

            @Override
            public void onFailure(BleException exception) {
                // The notify timeout reports 011.
            }
        });
    }

    @Override
    public void bleCharacteristicNotification() {
        super.bleCharacteristicNotification();
        // CONNECTED is sent from here, after notifications are enabled, so listeners learn of the
        // connection only once readings can arrive.
        localBroadcastManager.sendBroadcast(broadcast(BleState.CONNECTED));
    }

    /**
     * Writes the hex command to the scale; false when there is none.
     */
    @Override
    public boolean measure(String command) {
        if (command == null) {
            return false;
        }
        try {
            // Example: "AB01" becomes the two bytes 0xAB 0x01. An odd length or a non-hex
            // character throws DecoderException and yields false; otherwise the result is whatever
            // writeDevice returns.
            return bleManager.writeDevice(bluetoothGattServiceUUID, writeBluetoothGattCharacteristicUUID, Hex.decodeHex(command.toCharArray()), null);
        } catch (DecoderException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void deviceError(String code, String message) {
        localBroadcastManager.sendBroadcast(broadcast(BleState.DEVICEERROR).putExtra(ERROR_CODE, code).putExtra(ERROR_MESSAGE, message));
    }

    private Intent broadcast(BleState state) {
        // The action name combines the state with TAG through EnumUtil, so receivers must register
        // for the same state and TAG pair.
        return new Intent(EnumUtil.getCanonicalName(state, TAG));
    }
}
