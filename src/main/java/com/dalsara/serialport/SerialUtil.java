/*
 * Holds one serial-port connection shared through the single INIT enum constant. init opens the
 * port, takes its streams and creates a Parser; startRead then runs a background thread that polls
 * the input stream, feeds each byte to the parser, unpacks every completed packet into a
 * LinkMessage and hands it to the registered callback. setData writes raw bytes on the caller's
 * thread, and an IOException caused by an ErrnoException makes the reader close and reopen the
 * port.
 */
package com.dalsara.serialport;

import android.system.ErrnoException;

import com.dalsara.box.core.util.SPUtils;
import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.Parser;
import com.dalsara.datalink.message.LinkMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum SerialUtil {
    INIT;

    private SerialPort serialPort;

    private InputStream inputStream;

    private OutputStream outputStream;

    private Parser parser;

    private SerialPortCallBack callback;

    private SerialReadThread readThread;

    SerialUtil() {
    }

    public boolean init() {

        // The stored setting SERIAL_PORT names another device file, such as a test terminal.
        String path = SPUtils.getString("SERIAL_PORT");
        try {
            // Falls back to /dev/ttyS1 when the setting is empty; the port runs at 57600 baud with
            // flags 0. If opening throws, the exception is only printed and serialPort keeps its
            // previous value.
            serialPort = new SerialPort(new File(path.isEmpty() ? "/dev/ttyS1" : path), 57600, 0);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        if (serialPort != null) {
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            parser = new Parser();
            return true;
        } else return false;
    }

    public void setCallback(SerialPortCallBack callback) {
        this.callback = callback;
    }

    /**
     * Returns -1 when no port has been opened, 1 after a successful write and 0 when the write
     * throws.
     */
    public int setData(byte[] data) {
        if (outputStream == null) return -1;
        try {
            outputStream.write(data);
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void closeSerialPort() {

        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }

    public void startRead() {
        // With no open port, init is attempted first; with one, the previous reader is interrupted
        // before a new one is created.
        if (serialPort == null) init();
        else stopRead();
        readThread = new SerialReadThread();
        if (readThread != null) {
            readThread.start();
        }
    }

    public void stopRead() {
        if (readThread != null) {
            readThread.interrupt();
        }
        readThread = null;
    }

    private class SerialReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                if (inputStream == null) return;

                try {
                    // available() limits each read to bytes already buffered; when none are, the
                    // loop goes straight back to its interrupt check.
                    int size= inputStream.available();
                    if (size>0){
                        byte[] buff=new byte[size];
                        inputStream.read(buff);
                        for (int i=0;i<size;i++)
                        {
                            //调用链路层分析
                            LinkPacket pack=parser.parse_char(buff[i]&0xff);
                            if (pack!=null) {
                                //解包，并回调
                                LinkMessage msg = pack.unpack();
                                if (msg!=null&&callback!=null) {
                                    // The callback runs on this reader thread, not on the thread
                                    // that called startRead.
                                    callback.onDataReceived(msg);

                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // When the cause is an ErrnoException, the port is closed and reopened. The
                    // loop then continues with the newly assigned streams.
                    if (e.getCause() instanceof ErrnoException) {
                        closeSerialPort();
                        init();
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    public interface SerialPortCallBack {
        void onDataReceived(LinkMessage msg);
    }

}
