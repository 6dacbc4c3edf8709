// Stand-in for FastBle's ScanResult: a device found by a scan.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    private final BluetoothDevice device;

    public ScanResult(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
