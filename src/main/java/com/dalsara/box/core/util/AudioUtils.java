/*
 * Switches call audio between speaker and earpiece, and mutes or restores media volume through
 * AudioManager, keeping the muted volume in preferences.
 */
package com.dalsara.box.core.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * <b>@description: 音频控制类 <br>
 */

public class AudioUtils {


    /**
     * 切换扬声器和听筒
     *
     * @param context 上下文
     * @param on      true 扬声器 false 听筒
     */
    public static void setSpeakerphoneOn(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Before Lollipop only the audio mode changes: normal for speaker, in-call for earpiece.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以下版本
            audioManager.setMode(on ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
        } else {
            // 5.0及以上版本
            try {
                ((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);    //音量键调节通话音量
                // setForceUse is looked up by reflection before either branch, so if the lookup
                // fails, neither branch runs.
                Class audioSystemClass = Class.forName("android.media.AudioSystem");
                Method method = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                if (on) {
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    method.invoke(null, 0, 0);//0代表音频留给通话使用，默认即可
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置静音
     *
     * @param context
     * @param isMute
     */
    public static void setMute(Context context, boolean isMute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        // Unmuting restores the saved volume only while media volume is 0, so a volume raised
        // after muting is kept.
        if (!isMute) {
            //不静音就把保存的大小取出来
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                int streamVolume = SPUtils.getInt("last_media_volume");
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
            }
        } else {
            //把当前的声音存储起来，静音时为0
            SPUtils.pushInt("last_media_volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }

}
