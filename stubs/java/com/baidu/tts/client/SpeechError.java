// Stand-in for Baidu TTS's SpeechError: the error handed to SpeechSynthesizerListener.onError.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
