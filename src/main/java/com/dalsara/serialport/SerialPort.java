/*
 * Opens the device file twice, once for reading and once for writing, and hands out the two
 * streams; close shuts both.
 */
package com.dalsara.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial device opened as a file. The line (baud rate, raw mode) is left as the system set it;
 * baudrate and flags are taken for the callers' form.
 */
public class SerialPort {

    private FileInputStream inputStream;

    private FileOutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // Throws FileNotFoundException, an IOException, when the device file is missing or cannot
        // be opened.
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            // An IOException from either close is printed, not rethrown, so callers never see it.
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
