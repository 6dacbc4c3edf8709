/*
 * Contract named "ecg" with one method that takes a data string to show.
 */
package com.dalsara.box.h3box.jsinterface;

public interface EcgInterface {
    String INTERFACE_NAME = "ecg";

    void showEcg(String data);

}
