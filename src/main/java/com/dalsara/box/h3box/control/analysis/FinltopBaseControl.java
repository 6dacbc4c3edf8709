/*
 * Drives one measurement as a state machine over analysisState, using one Handler to resend a
 * device command every second until a reply moves the state on. analysis connects and polls the
 * device state. The state reply either sends the start command, or first sends a reset whose BOX
 * stop reply then leads to the start command. The start reply marks STATE_STARTED and silences the
 * ringer. stopAnalysis and stop classify the run as ended or failed and resend the stop command.
 */
package com.dalsara.box.h3box.control.analysis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.dalsara.box.core.base.AnalysisControl;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.SerialPortDevice;
import com.dalsara.box.core.util.L;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.StartMessage;
import com.dalsara.datalink.protocol.StateMessage;
import com.dalsara.datalink.protocol.StopMessage;

public class FinltopBaseControl extends AnalysisControl {
    public static final int STATE_PREPARE = 10;//分析准备
    public static final int STATE_START = 11;//准备开始无线检测
    public static final int STATE_CONNECTED = 12; // 无线连接成功
    public static final int STATE_CHECKED = 13; // 无线连接检测完成
    public static final int STATE_RESETED = 14; // 箱体关闭完成
    public static final int STATE_STARTED = 15; // 后台开始检测完成
    public static final int STATE_ANALYSING = 16; // 开始检测成功
    public static final int STATE_ANALYSING_EXIT = 17; // 检测提前退出
    public static final int STATE_END = 18; // 检测结束
    public static final int STATE_STOP = 19; // 后台检测完成
    public static final int STATE_ANALYZED = 20; // 检测解析完成
    public static final int STATE_OVER = 21; // 数据上传完成
    public static final int STATE_CONNECT_ERROR = 1; // Ble连接失败
    public static final int STATE_DEVICE_ERROR = 2; // Ble硬件错误
    public static final int STATE_RESET_ERROR = 3; // Ble箱体关闭返回
    public static final int STATE_START_ERROR = 4; // Ble启动检测返回
    public static final int STATE_ANALYSING_ERROR = 5; // 检测返回错误（检测状态丢失）
    public static final int STATE_RESULT_ERROR = 6; // 检测结果未知错误

    public Long analysisStartTime;
    /**
     * Retry loops resend every 1000 ms and give up once 6000 ms have passed since their first
     * send, so about six sends go out before a timeout.
     */
    protected static final int ACTION_REPEAT_INTERVAL = 1000;
    protected static final int ACTION_REPEAT_TIMEOUT = 6000;
    protected static final String resetAnalysisAction = "53430EFFFF04FFFFF100";
    protected static final String stateAnalysisAction = "53430EFFFF05FFFF0000FF";
    protected String startAnalysisAction;
    protected String stopAnalysisAction;
    protected int stopSecond;
    /**
     * Minimum run length in ms; stopAnalysis marks a run that stops sooner as
     * STATE_ANALYSING_ERROR.
     */
    protected int analysisTime = 5 * 1000;
    protected Handler actionHandler = new Handler();
    /**
     * First-send timestamps of the start, stop, reset and state loops. A value of 0 means the loop
     * has not sent yet, so setting it back to 0 arms the next loop.
     */
    private long actionStartTime = 0;
    private long endStartTime = 0;
    private long resetStartTime = 0;
    private long stateStartTime = 0;
    /**
     * Resends the start command while the state is STATE_CHECKED or STATE_RESETED, and the start
     * reply cancels it in startAnalysis. On timeout it sets STATE_CONNECT_ERROR and reports error
     * 012 through bleDeviceError.
     */
    private Runnable actionRunnable = new Runnable() {
        @Override
        public void run() {
            if (analysisState == STATE_CHECKED || analysisState == STATE_RESETED) {
                if (actionStartTime == 0) {
                    actionStartTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() >= (actionStartTime + ACTION_REPEAT_TIMEOUT)) {
                    actionStartTime = 0;
                    setAnalysisState(STATE_CONNECT_ERROR);
                    actionHandler.removeCallbacks(actionRunnable);
                    bleDeviceError("012", "开始检测命令超时（超时）");
                    return;
                }
                // The next retry is scheduled only when the send succeeds, so a failed measure
                // ends the loop without reporting an error.
                if (measure(startAnalysisAction)) {
                    actionHandler.postDelayed(actionRunnable, ACTION_REPEAT_INTERVAL);
                }
            }
        }
    };
    /**
     * Resends the reset command while the state is STATE_CHECKED. A BOX stop reply in
     * completeAnalysis moves the state to STATE_RESETED, which cancels the loop. On timeout it
     * reports error 015 and leaves the state unchanged.
     */
    protected Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (analysisState == STATE_CHECKED) {
                if (resetStartTime == 0) {
                    resetStartTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() >= (resetStartTime + ACTION_REPEAT_TIMEOUT)) {
                    bleDeviceError("015", "关闭检测命令超时（超时）");
                    resetStartTime = 0;
                    return;
                }
                if (measure(resetAnalysisAction)) {
                    actionHandler.postDelayed(resetRunnable, ACTION_REPEAT_INTERVAL);
                }
            }
        }
    };

    /**
     * Resends the stop command once a second. completeAnalysis cancels it when a stop reply
     * arrives, and after the timeout it stops without reporting anything.
     */
    protected Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (analysisState < STATE_ANALYZED || analysisState > STATE_STARTED) {
                if (endStartTime == 0) {
                    endStartTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() >= (endStartTime + ACTION_REPEAT_TIMEOUT)) {
                    endStartTime = 0;
                    return;
                }
                if (measure(stopAnalysisAction)) {
                    // Removing before reposting keeps at most one pending copy, even if
                    // endRunnable was also posted from stop.
                    actionHandler.removeCallbacks(endRunnable);
                    actionHandler.postDelayed(endRunnable, ACTION_REPEAT_INTERVAL);
                }
            }
        }
    };

    public FinltopBaseControl(Context context) {
        super(context);
    }

    @Override
    protected void prepareAnalysis() {
        super.prepareAnalysis();
        setDevice(SerialPortDevice.getDevice());
        setAnalysisState(STATE_PREPARE);
    }

    @Override
    public boolean analysis(Object object) {
        // The session starts only when the parent accepts the request: it sets STATE_START and
        // then calls afterAnalysis, which by default connects.
        if (super.analysis(object)) {
            stateStartTime = 0;
            setAnalysisState(STATE_START);
            afterAnalysis();
            return true;
        }
        return false;
    }

    protected void afterAnalysis() {
        connected();
    }

    @Override
    public boolean connected() {
        setAnalysisState(STATE_CONNECTED);
        return device != null && device.link() && checkState();
    }

    protected boolean checkState() {
        // Posts the poll only while the state is at most STATE_CHECKED, e.g. from STATE_CONNECTED
        // (12); it always returns true.
        if (STATE_CHECKED >= analysisState) {
            stateStartTime = 0;
            actionHandler.post(stateRunnable);
        }
        return true;
    }

    /**
     * Sends the state query while the state is STATE_CONNECTED, and stateDevice cancels it when
     * the reply arrives. If no reply comes within 6000 ms, it sets STATE_ANALYSING_ERROR.
     */
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            if (analysisState == STATE_CONNECTED) {
                if (stateStartTime == 0) {
                    stateStartTime = System.currentTimeMillis();
                    Log.d("stateTime", String.valueOf(stateStartTime));
                } else if (System.currentTimeMillis() >= (stateStartTime + ACTION_REPEAT_TIMEOUT)) {
                    Log.d("stateTime", String.valueOf(stateStartTime) + String.valueOf(System.currentTimeMillis()) + "    " + String.valueOf(analysisState));
                    stateStartTime = 0;
                    setAnalysisState(STATE_ANALYSING_ERROR);
                    actionHandler.removeCallbacks(stateRunnable);
                    return;
                }
                if (measure(stateAnalysisAction))
                    actionHandler.postDelayed(stateRunnable, ACTION_REPEAT_INTERVAL);
            }
        }
    };

    @Override
    protected void stateDevice(StateMessage linkMessage) {
        super.stateDevice(linkMessage);
        // Marks STATE_CHECKED and stops polling before choosing the next command. A device state
        // of 0 goes straight to the start command; any other value sends the reset first.
        setAnalysisState(STATE_CHECKED);
        actionHandler.removeCallbacks(stateRunnable);
        stateStartTime = 0;
        if (linkMessage.state == 0) {
            postStart();
        } else {
            actionHandler.post(resetRunnable);
        }
    }

    protected void postStart() {
        actionHandler.post(actionRunnable);
    }

    @Override
    protected void completeAnalysis(StopMessage linkMessage) {
        super.completeAnalysis(linkMessage);
        endStartTime = 0;
        actionHandler.removeCallbacks(endRunnable);
        // A BOX stop reply answers the reset, so it ends the reset loop and sends the start
        // command. Any other stop reply ends the run through stopAnalysis, but only from
        // STATE_STARTED upward or from an error state below STATE_PREPARE.
        if (linkMessage.analysisType == AnalysisType.BOX.value()) {
            setAnalysisState(STATE_RESETED);
            actionHandler.removeCallbacks(resetRunnable);
            resetStartTime = 0;
            postStart();
        } else {
            if (analysisState >= STATE_STARTED || analysisState < STATE_PREPARE) {
                stopAnalysis();
            }
        }
    }

    @Override
    protected void otherData(LinkMessage linkMessage) {
        super.otherData(linkMessage);
    }

    @Override
    protected final void startAnalysis(StartMessage linkMessage) {
        super.startAnalysis(linkMessage);
        actionHandler.removeCallbacks(actionRunnable);
        setAnalysisState(STATE_STARTED);
        actionStartTime = 0;
        analysisStartTime = System.currentTimeMillis();
        audio(true);
        started();
    }

    /**
     * true switches the ringer to silent and false switches it to normal; normal is set whatever
     * mode was active before silencing.
     */
    protected void audio(boolean silent) {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (silent) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    @Override
    protected void stopAnalysis() {
        super.stopAnalysis();
        // Only a run from STATE_STARTED up to, but not including, STATE_END is classified. With
        // analysisTime 6000, a run stopped 4000 ms after its start reply becomes
        // STATE_ANALYSING_ERROR, and one stopped after 7000 ms becomes STATE_END; both cases
        // restore the ringer.
        if (analysisState >= STATE_STARTED && analysisState < STATE_END) {
            if ((System.currentTimeMillis() - analysisStartTime) < analysisTime) {
                setAnalysisState(STATE_ANALYSING_ERROR);
            } else
                setAnalysisState(STATE_END);
            audio(false);
        }
    }

    @Override
    public void stop() {
        L.d("stop  " + String.valueOf(analysisState));
        if (actionHandler != null) {
            // Drops the pending stop and every retry, so none of them reaches a later run.
            actionHandler.removeCallbacksAndMessages(null);
        }
        // STATE_END moves to STATE_STOP and then to STATE_ANALYZED. Below STATE_STOP, an error run
        // or a run from STATE_STARTED on resends the stop command, and only the latter is treated
        // as completed; earlier states do nothing. These posts come after the clearing above, so
        // they survive it.
        if (analysisState == STATE_END) {
            setAnalysisState(STATE_STOP);
            finltopAnalysisCompleted();
        } else if (analysisState < STATE_STOP) {
            if (analysisState == STATE_ANALYSING_ERROR || analysisState == STATE_RESULT_ERROR) {// 异常结束
                actionHandler.post(endRunnable);
            } else if (analysisState >= STATE_STARTED) {
                actionHandler.post(endRunnable);
                finltopAnalysisCompleted();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the ringer and drops every pending retry so that none runs after destruction.
        audio(false);
        if (actionHandler != null)
            actionHandler.removeCallbacksAndMessages(null);
    }

    public void onStop() {

    }

    @Override
    protected void setAnalysisState(int analysisState) {
        L.d("setAnalysisState" + String.valueOf(analysisState));
        this.analysisState = analysisState;
    }

    protected void started() {

    }

    /**
     * The base version only marks STATE_ANALYZED; an override can check the result before calling
     * it.
     */
    protected void finltopAnalysisCompleted() {
        setAnalysisState(STATE_ANALYZED);
    }

    final protected void bleDeviceError(Intent intent) {
        bleDeviceError(intent.getStringExtra("errorCode"), intent.getStringExtra("errorMessage"));
    }

    /**
     * Does nothing here, so timeout errors from the retry loops are not reported unless a subclass
     * overrides this method.
     */
    public void bleDeviceError(String errorCode, String errorMessage) {
    }

    protected void analysisStart() {
        // Acts only from STATE_STARTED: it moves to STATE_ANALYSING and, if stopSecond is
        // positive, schedules stop after stopSecond ms, replacing any earlier schedule. For
        // example, 90000 stops a run 90 s after it starts.
        if (analysisState == STATE_STARTED) {
            setAnalysisState(STATE_ANALYSING);
            L.d("analysisStart" + String.valueOf(stopSecond));
            if (stopSecond > 0) {
                actionHandler.removeCallbacks(stopRunnable);
                L.d("analysisStart stopRunnable");
                actionHandler.postDelayed(stopRunnable, stopSecond);
            }
        }
    }

    /**
     * Exceptions from stop are printed instead of escaping into the Handler's message loop.
     */
    protected Runnable stopRunnable = () -> {
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = super.getIntentFilter();
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.BloodPressureMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.BloodsugarMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.ANALYSISDATA");
        filter.addAction("com.dalsara.datalink.protocol.ErrorMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.OxygenMessage");
        filter.addAction("com.dalsara.datalink.protocol.QueryMessage");
        filter.addAction("com.dalsara.datalink.protocol.SnMessage");
        filter.addAction("com.dalsara.datalink.protocol.StartMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.StateBloodpressureMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.StateBloodSugarMessage");
        filter.addAction("com.dalsara.datalink.protocol.StateMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.StateUricacidMessage");
        filter.addAction("com.dalsara.datalink.protocol.StopMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.TemperatureMessage");
        filter.addAction("com.dalsara.datalink.protocol.TestMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.UricacidMessage");
        filter.addAction("com.dalsara.box.core.bluetooth.BleState.VersionMessage");
        return filter;
    }
}
