/*
 * Names three packet kinds, each keyed by a character code. valueOf(int) maps a code back, so 68
 * ('D') gives DATA, and any other code gives null.
 */
package com.dalsara.box.core.entity;

public enum PackageType {

    COMMAND('C'),

    DATA('D'),

    STATE('T');

    private int value;

    PackageType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static PackageType valueOf(int value) {
        switch (value) {
            case 'C':
                return COMMAND;
            case 'D':
                return DATA;
            case 'T':
                return STATE;
            default:
                return null;
        }
    }
}
