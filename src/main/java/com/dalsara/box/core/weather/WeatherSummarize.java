/*
 * Combines current conditions, a multi-day forecast and air quality into display values for the
 * UI. These include text lines, a day or night icon resource, icon visibility and a text colour.
 * Every getter checks for null on its way down and returns an empty string when data is missing.
 */
package com.dalsara.box.core.weather;

import android.graphics.Color;
import android.view.View;

import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.core.util.ResourceUtil;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WeatherSummarize {

    private RealWeather realtime;

    private List<DayWeather> weather;

    private Pm25 pm25;

    public RealWeather getRealtime() {
        return realtime;
    }

    public void setRealtime(RealWeather realtime) {
        this.realtime = realtime;
    }

    public Pm25 getPm25() {
        return pm25;
    }

    public void setPm25(Pm25 pm25) {
        this.pm25 = pm25;
    }

    public List<DayWeather> getWeather() {
        return weather;
    }

    public void setWeather(List<DayWeather> weather) {
        this.weather = weather;
    }

    public String getTemperature() {
        return realtime != null && realtime.getWeather() != null ? MessageFormat.format("{0}°C", String.valueOf(realtime.getWeather().getTemperature())) : "";
    }

    public String getTodayTemperature() {
        // Delegates to the first day's range, so an empty or null list, or a first day with no
        // info, gives "".
        return !ListUtil.isEmpty(weather) && weather.get(0) != null && weather.get(0).getInfo() != null ? weather.get(0).getTemperature() : "";
    }

    public int getWeatherPicVisible() {
        return StringUtils.isEmpty(getRealWeatherResName()) ? View.INVISIBLE : View.VISIBLE;
    }

    public int getWeatherPic() {
        // The fallback name keeps the icon lookup from getting an empty name, even though
        // getWeatherPicVisible hides the icon in that case.
        String name = StringUtils.isEmpty(getRealWeatherResName()) ? ("weather_img_2") : getRealWeatherResName();
        return ResourceUtil.getImageIdByName(name);
    }

    public String getInfo() {
        String msg = getWeatherInfo();
        if (StringUtils.isNotEmpty(getWind())) {
            msg += getWind();
        }

        if (StringUtils.isNotEmpty(getPm25Quality())) {
            msg += getPm25Quality();
        }

        // Each part ends with three spaces as a separator, so trim removes only the padding left
        // after the last part present.
        return msg.trim();
    }

    public String getWeatherInfo() {
        return realtime != null && realtime.getWeather() != null ? (realtime.getWeather().getInfo() + "   ") : "";
    }

    public String getWind() {
        return realtime != null && realtime.getWind() != null ? (MessageFormat.format("{0}{1}", realtime.getWind().getDirect(), realtime.getWind().getPower()) + "   ") : "";
    }

    public String getPm25Quality() {
        // Air quality carries no trailing separator, since it is always the last part that getInfo
        // appends.
        return pm25 != null && !StringUtils.isEmpty(pm25.getQuality()) ? "空气" + pm25.getQuality() : "";
    }

    public String getRealWeatherResName() {
        if (realtime != null && realtime.getWeather() != null) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // The daytime image is used from hour 7 through hour 18 inclusive; at 18:59 it is
            // still daytime, and at 19:00 the night image is used.
            return hour >= 7 && hour <= 18 ? realtime.getWeather().getImgName() : realtime.getWeather().getNightImgName();
        }
        return "";
    }

    public boolean isDark() {
        // The style counts as dark for any current image code other than "0" or "1", and never
        // when current weather is missing.
        return realtime != null && realtime.getWeather() != null && !"0".equals(realtime.getWeather().getImg()) && !"1".equals(realtime.getWeather().getImg());
    }

    public int getTextColor() {
        return Color.parseColor(isDark() ? "#888888" : "#54B5BD");
    }
}
