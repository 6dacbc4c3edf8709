/*
 * Converts objects to and from bytes with Java serialization, and renders byte arrays as strings
 * of bits, most significant bit of each byte first.
 */
package com.dalsara.box.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <b>@description: 字节工具类 <br>
 */

public class ByteUtil {

    /**
     * 把字节数组转成对象
     *
     * @param obj 需要转成对象的字节数组
     * @return 对象结果
     * @throws Exception 异常
     */
    public static Object byteToObject(byte[] obj) throws Exception {
        ByteArrayInputStream bo = null;
        ObjectInputStream oi = null;
        try {
            bo = new ByteArrayInputStream(obj);
            oi = new ObjectInputStream(bo);
            // Closing oi in finally also closes bo.
            return oi.readObject();
        } finally {
            if (oi != null) {
                oi.close();
            }
        }
    }

    /**
     * 把对象转成字节数组
     *
     * @param obj 需要转成字节的对象
     * @return 字节数组结果
     * @throws Exception 异常
     */
    public static byte[] objectToByte(Object obj) throws Exception {

        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        try {
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            return bo.toByteArray();
        } finally {
            if (oo != null) {
                oo.close();
            }
        }
    }


    /**
     * 字节数组转成二进制字符串
     *
     * @param b  字节数组
     * @param sb 追加二进制结果的StringBuilder
     */
    public static void byteToBit(byte[] b, StringBuilder sb) {
        for (int i = 0; i < b.length * 8; i++) {
            // Bit i is bit 7 - i%8 of byte i/8, because shifting left by i%8 moves it to the 0x80
            // position. For example, byte 0x05 gives "00000101": at i=5, 5 shifts to 0xA0 and the
            // mask keeps 0x80.
            sb.append((b[i / 8] << i % 8 & 0x80) == 0 ? '0' : '1');
        }
    }

    /**
     * Uses the same bit order as the overload above, but fills a new builder; an empty array
     * yields "".
     */
    public static String byteToBit(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length * 8; i++) {
            sb.append((b[i / 8] << i % 8 & 0x80) == 0 ? '0' : '1');
        }
        return sb.toString();
    }
}
