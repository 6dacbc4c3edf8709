/*
 * Maps one-byte command codes to named constants, each of which stores its code for value() to
 * return.
 */
package com.dalsara.box.core.entity;

public enum CommandType {
    STATE(0), PACKAGE(0x0e), VERSION(0xfb), ADDRESS(0xfd), //蓝牙地址
    SEND(0xf0), STOP(0xf1), BEAT(0xf2), //心跳
    EXCEPTION(0xff);

    private int value;

    CommandType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Reverse lookup from a numeric code; 251 and 253 equal 0xfb and 0xfd. A code not listed
     * returns null, whereas the built-in valueOf(String) throws.
     */
    public static CommandType valueOf(int value) {
        CommandType type = null;
        switch (value) {
            case 0:
                type = STATE;
                break;
            case 0x0e:
                type = PACKAGE;
                break;
            case 251:
                type = VERSION;
                break;
            case 253:
                type = ADDRESS;
                break;
            case 0xf0:
                type = SEND;
                break;
            case 0xf1:
                type = STOP;
                break;
            case 0xf2:
                type = BEAT;
                break;
            case 0xff:
                type = EXCEPTION;
                break;
        }
        return type;
    }
}
