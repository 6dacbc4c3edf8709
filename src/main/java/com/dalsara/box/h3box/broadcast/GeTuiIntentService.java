/*
 * Receives push SDK callbacks on a service, wraps each one's data in a new GeTuiSdkPushBean and
 * posts it with a type code to a handler on the main looper, so all follow-up work runs on the
 * main thread. The handler acts on two types: a payload starting with the update command either
 * downloads from the text after it or runs a general update check, and a client id is uploaded to
 * the server together with a version sync. Process id and online notifications are posted as well,
 * but the handler does nothing with them. A static flag remembers a successful upload for the rest
 * of the process.
 */
package com.dalsara.box.h3box.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalsara.box.core.service.Updater;
import com.dalsara.box.core.util.AppUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.entity.PadInfo;
import com.dalsara.box.h3box.http.PhoneInfoService;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.VersionService;
import com.dalsara.box.h3box.service.Update;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 *
 * onReceiveMessageData 处理透传消息
 *
 * onReceiveClientId 接收 cid <br>
 *
 * onReceiveOnlineState cid 离线上线通知
 *
 * onReceiveCommandResult 各种事件处理回执
 */
public class GeTuiIntentService extends GTIntentService {

    /**
     * Overwritten by every callback; each posted message keeps its own bean reference, so the
     * handler reads the bean that was posted and not this field.
     */
    private GeTuiSdkPushBean pushBean;

    /**
     * Used both as Message.what when posting and as the handler's case labels.
     */
    private final int msgPid = 0x01;
    private final int msgPayload = 0x02;
    private final int msgCid = 0x03;
    private final int msgOnline = 0x04;

    /**
     * Bound to the main looper, so handleMessage, the Updater start and the Rx observeOn callbacks
     * all run there, whatever thread the SDK calls from.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            // When posted by dealWithEvents, obj is always a non-null GeTuiSdkPushBean.
            if (obj != null) {
                GeTuiSdkPushBean pushBean = (GeTuiSdkPushBean) obj;
                if (pushBean != null) {
                    switch (what) {
                        case msgPid:
                            break;

                        case msgPayload:
                            String payload = pushBean.getPayload();
                            if (payload != null) {
                                // 更新消息
                                String ms = new String(payload);
                                // The command word is six characters long, so anything after it is
                                // taken as the download URL: a payload of "updateX" downloads from
                                // "X", while exactly "update" falls through to a general update
                                // check with the flags true and false.
                                if (ms.startsWith(updateCommand)) {
                                    if (ms.length() > 6) {
                                        String url = ms.substring(6);
                                        Updater updater = new Updater();
                                        updater.setUrl(url);
                                        // The listener only logs; nothing else reacts to an update
                                        // starting, failing or finishing.
                                        updater.setBackgroundUpdateListener(new Updater.BackgroundUpdateListener() {
                                            @Override
                                            public void onUpdateStarted() {
                                                L.d("onUpdateStarted");
                                            }

                                            @Override
                                            public void onUpdateProgress(int progress) {
                                                L.d("onUpdateProgress" + progress);
                                            }

                                            @Override
                                            public void onUpdateCancelled() {
                                                L.d("onUpdateCancelled");
                                            }

                                            @Override
                                            public void onUpdateFailed() {
                                                L.d("onUpdateFailed");
                                            }

                                            @Override
                                            public void onUpdateCompleted() {
                                                L.d("onUpdateCompleted");
                                            }
                                        });
                                        updater.updateRuntime();
                                    } else {
                                        new Update().checkUpdate(getApplicationContext(),true,false);
                                    }
                                }
                            }
                            break;

                        case msgCid:
                            String gtId = pushBean.getCid();
                            PadInfo padInfo = new PadInfo();
                            padInfo.setGtId(gtId);
                            // Once an upload has succeeded, later client ids leave here, which
                            // also skips the version sync below. The flag is set only when the
                            // asynchronous call answers 1, so an id arriving before that answer is
                            // uploaded again.
                            if(padInfoUploaded){
                                break;
                            }
                            // 上传cid
                            RetrofitManager.builder().getService(PhoneInfoService.class).updatePadInfo(padInfo)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                                    if (1 == integer.intValue()) {
                                        padInfoUploaded = true;
                                    }
                                }, Throwable::printStackTrace);
                            // 同步版本号
                            int versionCode = AppUtils.getVersionCode(getApplicationContext());
                            if(SPUtils.getInt("versionCode")<versionCode){
                                RetrofitManager.builder().getService(VersionService.class).syncVersion(PhoneUtil.getPadId(),versionCode)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                                    if (1 == integer.intValue()) {
                                        SPUtils.pushInt("versionCode",versionCode);
                                    }
                                }, Throwable::printStackTrace);
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * 业务逻辑处理<br>
     */
    public void dealWithEvents(int type, GeTuiSdkPushBean pushBean) {
        // obtainMessage puts the type in what and the bean in obj; a null bean posts nothing.
        if (pushBean != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(type, pushBean));
        }
    }

    /**
     * 获取ServiceID
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("GeTuiIntentService", "onReceiveServicePid -> " + pid);

        pushBean = new GeTuiSdkPushBean();
        pushBean.setPid(pid);

        // The handler's case for this type is empty.
        dealWithEvents(msgPid, pushBean);
    }

    /**
     * 接收个推透传数据的消息结果
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Reports the message back to the SDK with a fixed action code before the payload is
        // looked at.
        boolean isSuccess = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid,
                90001);

        if (payload != null) {
            // Decoded with the platform default charset; a null payload posts nothing.
            String data = new String(payload);

            pushBean = new GeTuiSdkPushBean();
            pushBean.setPayload(data);

            dealWithEvents(msgPayload, pushBean);
        }
    }

    /**
     * 接收 cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GeTuiIntentService", "onReceiveClientId -> " + "clientid = " + clientid);

        pushBean = new GeTuiSdkPushBean();
        pushBean.setCid(clientid);

        dealWithEvents(msgCid, pushBean);
    }

    /**
     * cid离线上线通知
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GeTuiIntentService", "onReceiveOnlineState -> " + (online ? "online" : "offline"));

        pushBean = new GeTuiSdkPushBean();
        pushBean.setOnline(online);

        // No handler case matches this type, so the posted message has no effect.
        dealWithEvents(msgOnline, pushBean);
    }

    /**
     * ICommandResult处理返回消息结果
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    /**
     * Static, so a successful upload is remembered across new service instances for as long as the
     * process lives.
     */
    private static boolean padInfoUploaded =false;
    private static String updateCommand = "update";
}
