// Stand-in for Baidu TTS's SpeechSynthesizer: a speech queue that plays no sound but reports each utterance to the listener in order.
package com.baidu.tts.client;

import android.content.Context;

import java.util.LinkedList;

/**
 * speak() queues an utterance. One background thread takes them in order and reports for each:
 * synthesize start, synthesize finish, speech start, speech progress (characters spoken) and
 * speech finish, all with the utterance id. pause() holds the queue after the current utterance,
 * resume() continues it and stop() drops what is still queued.
 */
public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static SpeechSynthesizer instance;

    private final LinkedList<String[]> queue = new LinkedList<>();
    private SpeechSynthesizerListener listener;
    private Thread worker;
    private boolean paused;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    // The context, parameters, keys and mode configure a real voice; with no sound made here they
    // change nothing.
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setParam(String key, String value) {
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void initTts(TtsMode mode) {
    }

    /**
     * Returns nothing and never checks the text, whereas the real speak returns an int status and
     * rejects text that is too long.
     */
    public synchronized void speak(String text, String utteranceId) {
        queue.add(new String[]{text, utteranceId});
        if (worker == null) {
            worker = new Thread(this::speakQueue, "SpeechSynthesizer");
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
    }

    public synchronized void stop() {
        queue.clear();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    private void speakQueue() {
        while (true) {
            String[] utterance;
            synchronized (this) {
                while (paused || queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                utterance = queue.poll();
            }
            SpeechSynthesizerListener l = listener;
            if (l != null) {
                String text = utterance[0] == null ? "" : utterance[0];
                String id = utterance[1];
                l.onSynthesizeStart(id);
                l.onSynthesizeFinish(id);
                l.onSpeechStart(id);
                // Progress is reported once, with the whole length; the real synthesizer reports
                // it repeatedly as the audio plays.
                l.onSpeechProgressChanged(id, text.length());
                l.onSpeechFinish(id);
            }
        }
    }
}
