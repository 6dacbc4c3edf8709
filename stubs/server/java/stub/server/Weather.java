// Stand-in for the 360 weather host (tqapi.mobile.360.cn) and the AMap weather REST (restapi.amap.com): weather computed from the place and the date.
package stub.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Weather {

    /**
     * District code prefix (the city part of an AMap adcode) -> province, city, 360 city code,
     * yearly mean temperature, half its yearly swing.
     */
    private static final String[][] CITIES = {
            {"1101", "北京市", "北京市", "101010100", "13", "15"},
            {"3101", "上海市", "上海市", "101020100", "17", "12"},
            {"4401", "广东省", "广州市", "101280101", "22", "8"},
            {"4403", "广东省", "深圳市", "101280601", "23", "7"},
            {"3301", "浙江省", "杭州市", "101210101", "17", "12"},
            {"5101", "四川省", "成都市", "101270101", "16", "10"},
    };

    /**
     * Sky text by the 360 image codes 0, 1, 2 and 7.
     */
    private static final String[] SKY = {"晴", "多云", "阴", "小雨"};
    private static final String[] IMG = {"0", "1", "2", "7"};
    private static final String[] WIND = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private Weather() {
    }

    /**
     * The table row of an AMap district code or a 360 city code.
     */
    private static String[] city(String code) {
        for (String[] c : CITIES) {
            if (code != null && (code.startsWith(c[0]) || code.equals(c[3]))) {
                return c;
            }
        }
        return null;
    }

    /**
     * The 360 city code of a district, or null for a district outside the table.
     */
    static String cityCode(String adCode) {
        String[] c = city(adCode);
        return c == null ? null : c[3];
    }

    /**
     * One day at one place: high, low, sky, wind direction, wind force, AQI, humidity. The
     * temperature follows the place's season (coldest mid-January), the rest is drawn from the
     * place and the date.
     */
    private static int[] day(String place, LocalDate date) {
        Random r = new Random(place.hashCode() * 31L + date.toEpochDay());
        String[] c = city(place);
        double season = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0);
        int mid = (int) Math.round(c != null ? Integer.parseInt(c[4]) + Integer.parseInt(c[5]) * season : 14 + 13 * season);
        int spread = 3 + r.nextInt(5);
        return new int[]{mid + spread, mid - spread, r.nextInt(4), r.nextInt(8), 1 + r.nextInt(4), 20 + r.nextInt(160), 20 + r.nextInt(70)};
    }

    private static List<String> half(int[] d, int temperature) {
        List<String> l = new ArrayList<>();
        l.add(IMG[d[2]]);
        l.add(SKY[d[2]]);
        l.add(String.valueOf(temperature));
        l.add(WIND[d[3]] + "风");
        l.add(d[4] + "级");
        return l;
    }

    /**
     * The reply of GET tqapi.mobile.360.cn/city/{code}: realtime, five days of forecast, pm25.
     */
    static Map<String, Object> summary360(String code, LocalDate today) {
        int[] d = day(code, today);
        Map<String, Object> now = new LinkedHashMap<>();
        now.put("temperature", String.valueOf((d[0] + d[1]) / 2));
        now.put("info", SKY[d[2]]);
        now.put("img", IMG[d[2]]);
        Map<String, Object> wind = new LinkedHashMap<>();
        wind.put("direct", WIND[d[3]] + "风");
        wind.put("power", d[4] + "级");
        Map<String, Object> realtime = new LinkedHashMap<>();
        realtime.put("weather", now);
        realtime.put("wind", wind);

        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int[] f = day(code, today.plusDays(i));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("day", half(f, f[0]));
            info.put("night", half(f, f[1]));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("date", today.plusDays(i).toString());
            item.put("info", info);
            days.add(item);
        }

        Map<String, Object> pm25 = new LinkedHashMap<>();
        pm25.put("aqi", d[5]);
        pm25.put("quality", d[5] <= 50 ? "优" : d[5] <= 100 ? "良" : d[5] <= 150 ? "轻度污染" : "中度污染");

        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("realtime", realtime);
        reply.put("weather", days);
        reply.put("pm25", pm25);
        return reply;
    }

    /**
     * The reply of GET restapi.amap.com/v3/weather/weatherInfo: "lives" for extensions=base,
     * "forecasts" (four days) for extensions=all; an unknown district gives count 0.
     */
    static Map<String, Object> amap(String adCode, String extensions, LocalDateTime now) {
        String[] c = city(adCode);
        String time = now.toLocalDate() + " " + String.format("%02d:00:00", now.getHour());
        List<Object> items = new ArrayList<>();
        boolean all = "all".equals(extensions);
        if (c != null) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("province", c[1]);
            item.put("city", c[2]);
            item.put("adcode", adCode);
            if (all) {
                List<Object> casts = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    LocalDate date = now.toLocalDate().plusDays(i);
                    int[] d = day(adCode, date);
                    Map<String, Object> cast = new LinkedHashMap<>();
                    cast.put("date", date.toString());
                    cast.put("week", String.valueOf(date.getDayOfWeek().getValue()));
                    cast.put("dayweather", SKY[d[2]]);
                    // Night sky, wind and power repeat the day's values in this stub, whereas the
                    // AMap service fills the day and night fields separately.
                    cast.put("nightweather", SKY[d[2]]);
                    cast.put("daytemp", String.valueOf(d[0]));
                    cast.put("nighttemp", String.valueOf(d[1]));
                    cast.put("daywind", WIND[d[3]]);
                    cast.put("nightwind", WIND[d[3]]);
                    cast.put("daypower", String.valueOf(d[4]));
                    cast.put("nightpower", String.valueOf(d[4]));
                    casts.add(cast);
                }
                item.put("reporttime", time);
                item.put("casts", casts);
            } else {
                int[] d = day(adCode, now.toLocalDate());
                item.put("weather", SKY[d[2]]);
                item.put("temperature", String.valueOf((d[0] + d[1]) / 2));
                item.put("winddirection", WIND[d[3]]);
                item.put("windpower", String.valueOf(d[4]));
                item.put("humidity", String.valueOf(d[6]));
                item.put("reporttime", time);
            }
            items.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "1");
        reply.put("count", String.valueOf(items.size()));
        reply.put("info", "OK");
        reply.put("infocode", "10000");
        reply.put(all ? "forecasts" : "lives", items);
        return reply;
    }
}
