/*
 * Contract named "speech" to start speaking given words with a speaker, then pause or resume.
 */
package com.dalsara.box.h3box.jsinterface;

/**
 * 语音播报
 */
public interface SpeechInterface {
    String INTERFACE_NAME = "speech";

    void start(String words, String speaker);

    void pause();
    void resume();
}
