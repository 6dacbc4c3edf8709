/*
 * Runs commands in a root shell. beginSession starts su and keeps its standard input, execute
 * writes command lines to it, and closeSession sends exit and closes the stream. Calls must come
 * in that order, because execute and closeSession use the stream that only a successful
 * beginSession sets.
 */
package com.dalsara.box.core.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <b>@description: root shell会话 <br>
 * beginSession starts "su"; each execute writes one command line to it.
 */
public class ShellExecutor {

    /**
     * Standard input of the su process. Neither the process nor its output is kept, so command
     * results and exit codes are not seen.
     */
    private OutputStream shell;

    /**
     * False when no root shell can be started, e.g. on a device without su.
     */
    public boolean beginSession() {
        try {
            shell = Runtime.getRuntime().exec("su").getOutputStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void execute(String command) {
        try {
            // The newline ends the line so the shell runs it. flush sends it now rather than
            // leaving it in a buffer. getBytes uses the platform's default charset.
            shell.write((command + "\n").getBytes());
            shell.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the session: the shell runs the commands sent so far, then exits on its own.
     */
    public void closeSession() {
        execute("exit");
        try {
            shell.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
