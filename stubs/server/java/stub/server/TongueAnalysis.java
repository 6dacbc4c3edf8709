// Stand-in for the server's tongue analysis: reads the tongue's features from the colours of the uploaded photo.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class TongueAnalysis {

    /**
     * Tongue colour -> suggestion, then one food: name, quality, meridians.
     */
    private static final String[][] ADVICE = {
            {"淡白", "舌色淡白，多见气血不足，宜温补，注意休息。", "红枣", "性温 味甘", "归脾、胃经"},
            {"淡红", "舌色淡红，气血调和，保持规律作息与均衡饮食。", "小米", "性凉 味甘咸", "归脾、胃、肾经"},
            {"红", "舌色偏红，多有内热，宜清淡饮食，少食辛辣。", "绿豆", "性凉 味甘", "归心、胃经"},
            {"紫", "舌色偏紫，多见气血运行不畅，宜适度运动。", "山楂", "性微温 味酸甘", "归脾、胃、肝经"},
    };

    private TongueAnalysis() {
    }

    /**
     * The Tongue reply for a photo: code 0 when it is no picture or too dark to see a tongue,
     * else code 1 with the features read from the middle third of the rows (the tongue outline
     * of the camera screen), the middle third of the columns counting as the tongue body and the
     * outer sixths as its edges.
     */
    static JsonObject analyse(byte[] photo, String base) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(photo));
        JsonObject t = new JsonObject();
        if (img == null) {
            t.addProperty("code", 0);
            return t;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        long r = 0, g = 0, b = 0, n = 0, spots = 0, edgeN = 0;
        double lum = 0, lum2 = 0, edge = 0;
        for (int y = h / 3; y < 2 * h / 3; y++) {
            for (int x = 0; x < w; x++) {
                int p = img.getRGB(x, y);
                int pr = p >> 16 & 255, pg = p >> 8 & 255, pb = p & 255;
                double l = 0.299 * pr + 0.587 * pg + 0.114 * pb;
                if (x < w / 6 || x >= w - w / 6) {
                    edge += l;
                    edgeN++;
                } else if (x >= w / 3 && x < 2 * w / 3) {
                    r += pr;
                    g += pg;
                    b += pb;
                    lum += l;
                    lum2 += l * l;
                    n++;
                    if (pr > 180 && pg < 90 && pb < 90) {
                        spots++;
                    }
                }
            }
        }
        if (n == 0 || lum / n < 30) {
            t.addProperty("code", 0);
            return t;
        }
        long red = (r - (g + b) / 2) / n;
        double mean = lum / n;
        int c = b > g + 20 * n && red > 0 ? 3 : red < 40 ? 0 : red < 90 ? 1 : 2;
        t.addProperty("code", 1);
        t.addProperty("color", ADVICE[c][0]);
        t.addProperty("coatingColor", (r + g) / 2 - b > 60 * n ? "黄苔" : "白苔");
        t.addProperty("coating", mean > 160 ? "厚苔" : "薄苔");
        t.addProperty("fissured", lum2 / n - mean * mean > 2500 ? "有" : "无");
        t.addProperty("dotsting", spots * 100 > n ? "有" : "无");
        t.addProperty("toothmark", edgeN > 0 && Math.abs(edge / edgeN - mean) > 40 ? "有" : "无");

        JsonObject sug = new JsonObject();
        sug.addProperty("returnCode", "1");
        JsonObject desc = new JsonObject();
        desc.addProperty("sugDesc", ADVICE[c][1]);
        JsonArray descs = new JsonArray();
        descs.add(desc);
        sug.add("checkResult", descs);
        JsonObject food = new JsonObject();
        food.addProperty("foodName", ADVICE[c][2]);
        food.addProperty("foodQuality", ADVICE[c][3]);
        food.addProperty("foodRujing", ADVICE[c][4]);
        food.addProperty("foodPic", base + "image/food_" + c + ".png");
        JsonArray foods = new JsonArray();
        foods.add(food);
        sug.add("foodInfo", foods);
        t.add("tongueSug", sug);
        return t;
    }
}
