/*
 * Event object carrying an Android NetworkInfo.State, set in the constructor and replaceable
 * through setState; it holds no other connection data.
 */
package com.dalsara.box.h3box.event;

import android.net.NetworkInfo;

public class NetConnectEvent {
    private NetworkInfo.State state;

    public NetConnectEvent(NetworkInfo.State state) {
        this.state = state;
    }


    public NetworkInfo.State getState() {
        return state;
    }

    public void setState(NetworkInfo.State state) {
        this.state = state;
    }
}
