/*
 * Gson maps each published schedule onto a Datum. The ids and the date range stay as raw strings.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

/**
 * Types of the getCashierList reply, whose data is a list of published schedules.
 */
public class StaffScheduleMode {

    public static class Datum {

        @SerializedName("cashierId")
        private String cashierId;
        /**
         * The id is kept as a String, not a number, so compare it with equals.
         */
        @SerializedName("scheduleId")
        private String scheduleId;
        @SerializedName("startDate")
        private String startDate;
        @SerializedName("endDate")
        private String endDate;

        public String getCashierId() {
            return cashierId;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

    }

}
