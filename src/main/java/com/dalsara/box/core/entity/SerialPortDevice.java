/*
 * A single shared device that talks to the serial port through SerialUtil.INIT. Each result from
 * the port is rebroadcast locally under the result's own action, with the result attached as the
 * "data" extra. Each result also re-arms a 3-second timer, which broadcasts LINK_ERROR once
 * results stop arriving. measure appends an XOR check string to a hex command and writes the
 * decoded bytes.
 */
package com.dalsara.box.core.entity;

import android.content.Intent;
import android.os.Handler;

import com.dalsara.box.core.Constants;
import com.dalsara.box.core.codec.DecoderException;
import com.dalsara.box.core.codec.binary.Hex;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.MathUtil;
import com.dalsara.serialport.SerialUtil;

import org.apache.commons.lang3.StringUtils;

public class SerialPortDevice extends Device {

    public static final String DEVICE_DATA = "data";

    private static SerialPortDevice device;

    private int order = 0;

    private int skip = 0;

    private SerialPortDevice() {
        super(App.getInstance());
        // The handler and runnable fields below are initialised before this body runs, so they
        // already exist when the callback is registered.
        SerialUtil.INIT.setCallback(result -> {
            dataTramHandler.removeCallbacks(dataRunnable);
            dataTramHandler.postDelayed(dataRunnable, 3000);
            L.d("sequencesequence", String.valueOf(result.sequenceId) + result.action);
            // With order at 5, an id of 8 adds one skip and sets order to 8; an id of 6 or lower
            // only replaces order.
            if (order + 1 < result.sequenceId) {
                skip++;
                order = result.sequenceId;
                L.d("sequencesequenceskip", String.valueOf(skip) + "/" + String.valueOf(order));
            } else {
                order = result.sequenceId;
            }
            if (StringUtils.isNotEmpty(result.action)) {
                Intent intent = new Intent(result.action);
                intent.putExtra(DEVICE_DATA, result);
                localBroadcastManager.sendBroadcast(intent);
            }
        });
    }

    @Override
    public boolean connect() {
        return true;
    }

    @Override
    public boolean link() {
        SerialUtil.INIT.startRead();
        return true;
    }

    @Override
    public boolean measure(String cmd) {
        boolean result = true;
        if (!StringUtils.isEmpty(cmd)) {
            // An empty command returns true and sends nothing; a failed hex decode, or a setData
            // result other than 1, returns false.
            cmd = cmd + MathUtil.getXORString(cmd);

            try {
                if (SerialUtil.INIT.setData(Hex.decodeHex(cmd.toCharArray())) != 1) {
                    result = false;
                }
            } catch (DecoderException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean disconnect() {
        SerialUtil.INIT.stopRead();
        return true;
    }

    @Override
    public boolean stop() {
        SerialUtil.INIT.closeSerialPort();
        return true;
    }

    public static SerialPortDevice getDevice() {
        if (device == null) {
            device = new SerialPortDevice();
        }
        return device;
    }

    /**
     * Created without a Looper argument, so it binds to the thread that first calls getDevice, and
     * that thread needs a Looper.
     */
    private Handler dataTramHandler = new Handler();

    private Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Constants.LINK_ERROR);
            localBroadcastManager.sendBroadcast(intent);
        }
    };

}
