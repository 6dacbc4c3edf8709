/*
 * Immutable pair of code and display name, fixed by the constructor. Neither value is checked, so
 * either may be null.
 */
package com.dalsara.box.h3box.entity;

/**
 * A disease a user may have, by the code that User.userSick keeps and the name shown.
 */
public class Sick {

    private String typeCode;

    private String typeName;

    public Sick(String typeCode, String typeName) {
        this.typeCode = typeCode;
        this.typeName = typeName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }
}
