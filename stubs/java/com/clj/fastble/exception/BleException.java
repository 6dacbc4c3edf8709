// Stand-in for FastBle's BleException: a failed BLE operation, with a code and a description.
package com.clj.fastble.exception;

public class BleException {
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
