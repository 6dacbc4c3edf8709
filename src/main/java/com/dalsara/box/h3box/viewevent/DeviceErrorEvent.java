package com.dalsara.box.h3box.viewevent;

import android.view.View;

/**
 * Click handlers of the device_error panel, bound by DeviceErrorBinding.
 */
public interface DeviceErrorEvent {

    void call(View v);

    void online(View v);
}
