// Stand-in for Baidu TTS's TtsMode: the engine mode passed to initTts.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
