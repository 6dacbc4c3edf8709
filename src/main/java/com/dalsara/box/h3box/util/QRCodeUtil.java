/*
 * Turns a string into a black-and-white QR code bitmap of the requested pixel size. It returns
 * null for null or empty content and for any encoding failure.
 */
package com.dalsara.box.h3box.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具类
 */
public class QRCodeUtil {
    /**
     * 生成二维码Bitmap
     *
     * @param content    内容
     * @param widthPix   图片宽度
     * @param heightPix  图片高度
     * @return 生成二维码图片
     */

    public static Bitmap createQRImage(String content, int widthPix, int heightPix) {
        try {
            Bitmap bitmap = null;
            if (content == null || "".equals(content)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // The UTF-8 hint lets non-ASCII content be encoded. Level H is the highest
            // error-correction level, so the code still scans with the largest share of it damaged
            // or covered.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,会模糊二维码
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Pixels are stored row by row, so with widthPix 200 the point at x 5, y 2 lands at
            // index 2 * 200 + 5 = 405.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            // RGB_565 has no alpha channel, which is enough because every pixel is opaque black or
            // white.
            bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
