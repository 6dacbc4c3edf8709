/*
 * Pairs serialize and deserialize under the same serializeType, so text written with one layout
 * number is read back with that same number.
 */
package com.dalsara.box.core.base;

/**
 * An entity that converts to and from the hex payload text of a device record. serializeType
 * selects the record layout, e.g. 2 for the body-fat scale.
 */
public interface ISerialize {

    String serialize(int serializeType);

    /**
     * @return true when the text was read into this entity
     */
    boolean deserialize(int serializeType, CharSequence serializeString);
}
