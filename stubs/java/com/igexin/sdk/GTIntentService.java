// Stand-in for GeTui's GTIntentService: an IntentService that hands each push event to its callbacks.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Each intent carries one event, chosen by the extra it holds:
 * <ul>
 * <li>{@link #EXTRA_PID} (int): the push service's process id, to onReceiveServicePid;</li>
 * <li>{@link #EXTRA_CLIENT_ID} (String): the client id, to onReceiveClientId;</li>
 * <li>{@link #EXTRA_PAYLOAD} (byte[]): a transmitted message, to onReceiveMessageData, with the
 * optional String extras {@link #EXTRA_APPID}, {@link #EXTRA_TASK_ID} and {@link #EXTRA_MESSAGE_ID};</li>
 * <li>{@link #EXTRA_ONLINE} (boolean): the online state, to onReceiveOnlineState;</li>
 * <li>{@link #EXTRA_COMMAND} (int): a command receipt, to onReceiveCommandResult.</li>
 * </ul>
 * For example, a run delivers the payload "update" with
 * {@code new Intent(ctx, GeTuiIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, "update".getBytes())}.
 */
public abstract class GTIntentService extends IntentService {
    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_APPID = "appid";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_COMMAND = "command";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_PID)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
        }
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        if (intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_APPID), intent.getStringExtra(EXTRA_TASK_ID),
                    intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getByteArrayExtra(EXTRA_PAYLOAD), getPackageName(),
                    PushManager.getInstance().getClientid(this)));
        }
        if (intent.hasExtra(EXTRA_ONLINE)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
        }
        if (intent.hasExtra(EXTRA_COMMAND)) {
            onReceiveCommandResult(this, new GTCmdMessage(intent.getIntExtra(EXTRA_COMMAND, 0)));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
