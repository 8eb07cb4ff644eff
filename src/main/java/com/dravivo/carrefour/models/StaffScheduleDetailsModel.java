/*
 * Gson fills these types from the reply. Each Datum is one day and holds a list of Schedule
 * shifts. Days, dates and times all stay as the server's raw strings, with no parsing into date
 * types.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Types of the getScheduleList reply, whose data is a list of days, each with its shifts.
 */
public class StaffScheduleDetailsModel {

    public static class Datum {

        @SerializedName("day")
        private String day;
        @SerializedName("scheduleDate")
        private String scheduleDate;
        /**
         * true for a day off, which has no shifts.
         */
        @SerializedName("dayOff")
        private boolean dayOff;
        /**
         * Null when the key is absent, so check for null or use getDayOff before walking the
         * shifts.
         */
        @SerializedName("schedule")
        private List<Schedule> schedule;

        public String getDay() {
            return day;
        }

        public String getScheduleDate() {
            return scheduleDate;
        }

        public boolean getDayOff() {
            return dayOff;
        }

        public List<Schedule> getSchedule() {
            return schedule;
        }

    }

    public static class Schedule {

        /**
         * A label sent by the server for the kind of shift.
         */
        @SerializedName("category")
        private String category;
        /**
         * Start and end times are raw strings, and their format is whatever the server sends.
         */
        @SerializedName("startTime")
        private String startTime;
        @SerializedName("endTime")
        private String endTime;

        public String getCategory() {
            return category;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

    }

}
