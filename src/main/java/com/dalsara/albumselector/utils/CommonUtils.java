/*
 * A null guard that lets a caller check a reference and use it in the same expression.
 */
package com.dalsara.albumselector.utils;

public class CommonUtils {

    /**
     * Throws NullPointerException for null, else returns the reference.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
