/*
 * Contract with the name constant "album" and one no-argument picSelect action.
 */
package com.dalsara.box.h3box.jsinterface;

public interface AlbumInterface {
    String INTERFACE_NAME = "album";

    void picSelect();
}
