/*
 * Bridges the analysis base class to a single Callback by passing one of the string constants
 * below to callback.run for each link event: connect, start, stop, error, measured value, state or
 * device info. Value, state and info messages are also kept in lastMessage, so the callback can
 * read them back through getLinkMessage. On connect and on every error, the reset command is sent
 * to the device before the callback runs.
 */
package com.dalsara.box.h3box.control.analysis;

import android.content.Context;
import android.content.IntentFilter;

import com.dalsara.box.core.base.AnalysisControl;
import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.entity.FinlTopData;
import com.dalsara.box.core.entity.SerialPortDevice;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.ErrorMessage;
import com.dalsara.datalink.protocol.StartMessage;
import com.dalsara.datalink.protocol.StopMessage;

public class AdjustControl extends AnalysisControl {
    protected static final String resetAnalysisAction = "53430EFFFF04FFFFF100";
    public static final String CONNECT = "connect";
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String ERROR = "error";
    public static final String VALUE = "value";
    public static final String STATE = "state";
    public static final String INFO = "info";
    /**
     * Holds the latest value, state or info message. Each new one replaces the previous, and it
     * stays null until the first one arrives.
     */
    private LinkMessage lastMessage;

    private Callback callback;

    /**
     * Installs a fresh User whose id is the pad id as the application's current user, replacing
     * any earlier one.
     */
    public AdjustControl(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        User user = new User();
        user.setId(PhoneUtil.getPadId());
        App.getApplication().setCurrentUser(user);
    }

    @Override
    protected void prepareAnalysis() {
        super.prepareAnalysis();
        setDevice(SerialPortDevice.getDevice());
        // The && short-circuits: the link is only attempted once deviceConnect succeeds, and
        // connected runs only when both succeed.
        if (deviceConnect() && device.link()) {
            connected();
        }
    }

    @Override
    protected boolean connected() {
        measure(resetAnalysisAction);
        // callback may be null; every event checks for that, so with no callback the events are
        // simply not reported.
        if (callback != null) {
            callback.run(CONNECT);
        }
        return true;
    }

    @Override
    protected void startAnalysis(StartMessage linkMessage) {
        super.startAnalysis(linkMessage);
        if (callback != null) {
            callback.run(START);
        }
    }

    @Override
    protected void completeAnalysis(StopMessage linkMessage) {
        super.completeAnalysis(linkMessage);
        if (callback != null) {
            callback.run(STOP);
        }
    }

    @Override
    protected void errorAnalysis(ErrorMessage linkMessage) {
        super.errorAnalysis(linkMessage);
        // Sends the reset command again after the parent has handled the error, before ERROR is
        // reported.
        measure(resetAnalysisAction);
        if (callback != null) {
            callback.run(ERROR);
        }
    }

    @Override
    public void setAnalysisData(LinkMessage linkMessage) {
        lastMessage = linkMessage;
        if (callback != null) {
            callback.run(VALUE);
        }
    }

    @Override
    protected void stateMessage(LinkMessage linkMessage) {
        lastMessage = linkMessage;
        if (callback != null) {
            callback.run(STATE);
        }
    }

    @Override
    public void setAnalysisState(int analysisState) {
        this.analysisState = analysisState;
    }

    public FinlTopData getFinlTopData() {
        return null;
    }

    public String getState() {
        return "";
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Adds the serial-number, test and version actions to the parent's filter so those
        // messages also reach this control.
        IntentFilter filter = super.getIntentFilter();
        filter.addAction("com.dalsara.datalink.protocol.SnMessage");
        filter.addAction("com.dalsara.datalink.protocol.TestMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.VersionMessage");
        return filter;
    }

    public LinkMessage getLinkMessage() {
        return lastMessage;
    }

    @Override
    protected void infoDevice(LinkMessage linkMessage) {
        lastMessage = linkMessage;
        if (callback != null) {
            callback.run(INFO);
        }
    }
}
