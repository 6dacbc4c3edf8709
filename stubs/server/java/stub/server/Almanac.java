// Stand-in for the juhe calendar host (v.juhe.cn calendar/day): one day of the almanac computed from the date asked for.
package stub.server;

import com.dalsara.box.core.util.CalendarUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Almanac {

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String WEEKDAYS = "一二三四五六日";
    private static final String[] DEEDS = {"祭祀", "祈福", "求嗣", "开光", "出行", "嫁娶", "纳采", "入宅", "移徙", "安床",
            "动土", "破土", "修造", "开市", "交易", "立券", "纳财", "栽种", "安葬", "会亲友"};

    private Almanac() {
    }

    /**
     * The reply of GET v.juhe.cn/calendar/day?date=yyyy-M-d. The lunar day is the app's own
     * CalendarUtil's; the lunar year turns with the lunar new year; what the day suits and avoids
     * is drawn from the date.
     */
    static Map<String, Object> day(String date) {
        // A date not in yyyy-M-d form throws here and so ends as a 500 from the server, whereas
        // juhe answers bad input with a nonzero error_code.
        LocalDate d = LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-M-d"));
        String lunar = new CalendarUtil(new GregorianCalendar(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth())).getDay();
        int year = d.getMonthValue() <= 2 && (lunar.contains("冬月") || lunar.contains("腊月")) ? d.getYear() - 1 : d.getYear();
        List<String> deeds = new ArrayList<>(Arrays.asList(DEEDS));
        // Seeding with the epoch day gives a date the same four suited and four avoided deeds on
        // every call. These picks do not come from almanac rules.
        Collections.shuffle(deeds, new Random(d.toEpochDay()));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("date", date);
        data.put("weekday", "星期" + WEEKDAYS.charAt(d.getDayOfWeek().getValue() - 1));
        data.put("animalsYear", String.valueOf(ANIMALS.charAt(Math.floorMod(year - 4, 12))));
        data.put("lunarYear", "" + STEMS.charAt(Math.floorMod(year - 4, 10)) + BRANCHES.charAt(Math.floorMod(year - 4, 12)) + "年");
        data.put("lunar", lunar);
        data.put("suit", String.join(".", deeds.subList(0, 4)));
        data.put("avoid", String.join(".", deeds.subList(4, 8)));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", data);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("reason", "Success");
        reply.put("result", result);
        reply.put("error_code", 0);
        return reply;
    }
}
