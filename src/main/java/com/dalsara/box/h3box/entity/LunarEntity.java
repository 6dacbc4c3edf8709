/*
 * Reply shape that LunarSystem reads, nested as result, then data, then Day. Only getters exist,
 * so the fields are filled by whatever maps the reply, never by code here.
 */
package com.dalsara.box.h3box.entity;

/**
 * The juhe calendar/day reply: result.data holds one day of the almanac.
 */
public class LunarEntity {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        /**
         * Null when the reply carries no day; LunarSystem checks this level before reading any
         * field.
         */
        private Day data;

        public Day getData() {
            return data;
        }
    }

    /**
     * All six strings are shown as received, and any of them may be null.
     */
    public static class Day {

        private String weekday;

        private String animalsYear;

        private String lunarYear;

        private String lunar;

        private String suit;

        private String avoid;

        public String getWeekday() {
            return weekday;
        }

        public String getAnimalsYear() {
            return animalsYear;
        }

        public String getLunarYear() {
            return lunarYear;
        }

        public String getLunar() {
            return lunar;
        }

        public String getSuit() {
            return suit;
        }

        public String getAvoid() {
            return avoid;
        }
    }
}
