/*
 * Base for one measurement run. A subclass sets the device, calls start to begin listening, and
 * later calls onDestroy to stop. Every local broadcast named in getIntentFilter reaches
 * receiveBroadcast, which sorts the serialized message by its class into one of the empty hooks,
 * so a subclass overrides only the hooks it needs. analysis, measure and stop pass on to the
 * device; the two that return a boolean give false when no device is set.
 */
package com.dalsara.box.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsara.box.core.Constants;
import com.dalsara.box.core.entity.Device;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.BloodPressureMessage;
import com.dalsara.datalink.protocol.BloodsugarMessage;
import com.dalsara.datalink.protocol.EcgMessage;
import com.dalsara.datalink.protocol.ErrorMessage;
import com.dalsara.datalink.protocol.OxygenMessage;
import com.dalsara.datalink.protocol.QueryMessage;
import com.dalsara.datalink.protocol.SnMessage;
import com.dalsara.datalink.protocol.StartMessage;
import com.dalsara.datalink.protocol.StateBloodPressureMessage;
import com.dalsara.datalink.protocol.StateBloodSugarMessage;
import com.dalsara.datalink.protocol.StateMessage;
import com.dalsara.datalink.protocol.StateUricacidMessage;
import com.dalsara.datalink.protocol.StopMessage;
import com.dalsara.datalink.protocol.TemperatureMessage;
import com.dalsara.datalink.protocol.TestMessage;
import com.dalsara.datalink.protocol.UricacidMessage;
import com.dalsara.datalink.protocol.VersionMessage;

/**
 * <b>@description: 检测控制基类 <br>
 * Owns the device and receives the local broadcasts the device sends for each link message
 * (the message under extra "data") and "linkError", and hands each to its hook by type.
 */
public class AnalysisControl {

    protected Context context;

    /**
     * Null until a subclass calls setDevice; every device call below checks for null first.
     */
    protected Device device;

    protected int analysisState;

    protected int taskId;

    /**
     * Passes every intent to receiveBroadcast, so a subclass can override that method to handle
     * extra actions it adds to getIntentFilter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            receiveBroadcast(intent);
        }
    };

    public AnalysisControl(Context context) {
        this.context = context;
    }

    /**
     * Listens first, so that replies to what prepareAnalysis sends are not missed.
     */
    public void start() {
        // LocalBroadcastManager delivers on the main thread, so every hook below runs there.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, getIntentFilter());
        prepareAnalysis();
    }

    protected void prepareAnalysis() {
    }

    protected void setDevice(Device device) {
        this.device = device;
    }

    protected boolean deviceConnect() {
        // The result of connect decides whether analysis goes on. Without a device this is false
        // and connect is never called.
        return device != null && device.connect();
    }

    protected boolean connected() {
        // Asks the device whether its link is up; gives false when no device is set.
        return device != null && device.link();
    }

    /**
     * Connects the device; the run may go on when that succeeds. A BLE device reports the link
     * later through its own broadcast.
     */
    public boolean analysis(Object object) {
        return deviceConnect();
    }

    public boolean measure(String cmd) {
        // Passes cmd on unchanged and returns the device's answer, or false when there is no
        // device.
        return device != null && device.measure(cmd);
    }

    public void stop() {
        if (device != null) {
            device.stop();
        }
    }

    public void onDestroy() {
        // Pairs with start; after this, no hook is called again for this object.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    protected void setAnalysisState(int analysisState) {
        this.analysisState = analysisState;
    }

    /**
     * An action must be listed here for its message to reach receiveBroadcast. A subclass can
     * widen the filter by overriding this method and adding to the filter from super.
     */
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StateMessage.ACTION);
        filter.addAction(StartMessage.ACTION);
        filter.addAction(StopMessage.ACTION);
        filter.addAction(ErrorMessage.ACTION);
        filter.addAction(QueryMessage.ACTION);
        filter.addAction(TestMessage.ACTION);
        filter.addAction(SnMessage.ACTION);
        filter.addAction(VersionMessage.ACTION);
        filter.addAction(StateBloodPressureMessage.ACTION);
        filter.addAction(StateBloodSugarMessage.ACTION);
        filter.addAction(StateUricacidMessage.ACTION);
        filter.addAction(OxygenMessage.ACTION);
        filter.addAction(EcgMessage.ACTION);
        filter.addAction(BloodPressureMessage.ACTION);
        filter.addAction(TemperatureMessage.ACTION);
        filter.addAction(UricacidMessage.ACTION);
        filter.addAction(BloodsugarMessage.ACTION);
        filter.addAction(Constants.LINK_ERROR);
        return filter;
    }

    /**
     * Measurement data, TestMessage and anything else not named here go to setAnalysisData.
     */
    protected void receiveBroadcast(Intent intent) {
        // The link error is matched by its action before anything else, since none of the message
        // class checks below would catch it.
        if (Constants.LINK_ERROR.equals(intent.getAction())) {
            linkError();
            return;
        }
        // A missing extra gives null, which fails every instanceof test, so the broadcast is
        // dropped.
        Object message = intent.getSerializableExtra(LinkMessage.DATA);
        // The first matching branch wins, so a type tested lower down is reached only when no
        // earlier test matched.
        if (message instanceof StateMessage) {
            stateDevice((StateMessage) message);
        } else if (message instanceof StartMessage) {
            startAnalysis((StartMessage) message);
        } else if (message instanceof StopMessage) {
            completeAnalysis((StopMessage) message);
        } else if (message instanceof ErrorMessage) {
            errorAnalysis((ErrorMessage) message);
        } else if (message instanceof StateBloodPressureMessage || message instanceof StateBloodSugarMessage
                || message instanceof StateUricacidMessage) {
            // The three device state replies, for blood pressure, blood sugar and uric acid, share
            // one hook.
            stateMessage((LinkMessage) message);
        } else if (message instanceof SnMessage || message instanceof VersionMessage) {
            // Serial number and version replies share infoDevice.
            infoDevice((LinkMessage) message);
        } else if (message instanceof LinkMessage) {
            setAnalysisData((LinkMessage) message);
        }
    }

    /**
     * Each hook below is an empty default for a subclass to override.
     */
    protected void stateDevice(StateMessage linkMessage) {
    }

    protected void startAnalysis(StartMessage linkMessage) {
    }

    protected void completeAnalysis(StopMessage linkMessage) {
    }

    protected void errorAnalysis(ErrorMessage linkMessage) {
    }

    protected void stateMessage(LinkMessage linkMessage) {
    }

    protected void infoDevice(LinkMessage linkMessage) {
    }

    protected void setAnalysisData(LinkMessage linkMessage) {
    }

    protected void otherData(LinkMessage linkMessage) {
    }

    protected void stopAnalysis() {
    }

    protected void linkError() {
    }
}
