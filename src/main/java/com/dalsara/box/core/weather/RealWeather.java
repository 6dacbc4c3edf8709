/*
 * Read-only model of the realtime weather section. The nested Weather holds temperature, text and
 * a weather code, and Wind holds direction and power. Weather also turns the code into mipmap
 * resource names for a day icon and a night icon.
 */
package com.dalsara.box.core.weather;

import org.apache.commons.lang3.StringUtils;

/**
 * "realtime" part of the 360 weather reply: current conditions and wind.
 */
public class RealWeather {

    private Weather weather;

    private Wind wind;

    public Weather getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }

    /**
     * A static nested class, so a Weather holds no reference to its RealWeather.
     */
    public static class Weather {

        private String temperature;

        private String info;

        /**
         * Weather code, e.g. "0" clear, "1" cloudy, "2" overcast.
         */
        private String img;

        public String getTemperature() {
            return temperature;
        }

        public String getInfo() {
            return info;
        }

        public String getImg() {
            return img;
        }

        /**
         * Mipmap name of the day icon for the code, e.g. "weather_img_2"; "" without a code.
         */
        public String getImgName() {
            // Both null and "" give "", so a missing code never yields the bare prefix. Any other
            // code, known or not, just has the prefix put in front: "0" gives "weather_img_0".
            return StringUtils.isEmpty(img) ? "" : "weather_img_" + img;
        }

        /**
         * Mipmap name of the night icon for the code, e.g. "weather_img_night_0".
         */
        public String getNightImgName() {
            // Follows the same rule as the day name, with the night prefix.
            return StringUtils.isEmpty(img) ? "" : "weather_img_night_" + img;
        }
    }

    /**
     * A static nested class holding wind direction and power as text.
     */
    public static class Wind {

        private String direct;

        private String power;

        public String getDirect() {
            return direct;
        }

        public String getPower() {
            return power;
        }
    }
}
