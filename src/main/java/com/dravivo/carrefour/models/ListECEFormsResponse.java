/*
 * Gson maps each submitted entry onto a Datum. Every field keeps the value the server sent, and
 * nothing here parses or checks the dates.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

/**
 * Types of the listECEForms reply, whose data is a list of the user's submitted career entries.
 */
public class ListECEFormsResponse {

    public static class Datum {

        /**
         * Gson reads this as an int, so a missing id reads as 0 rather than null.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("position")
        private String position;
        @SerializedName("store")
        private String store;
        @SerializedName("country")
        private String country;
        /**
         * yyyy-MM-dd, as sent by postForm.
         */
        @SerializedName("fromDate")
        private String fromDate;
        /**
         * Uses the same yyyy-MM-dd form as fromDate. It may be null, because postForm sends null
         * for a date it could not parse.
         */
        @SerializedName("toDate")
        private String toDate;

        public int getId() {
            return id;
        }

        public String getPosition() {
            return position;
        }

        public String getStore() {
            return store;
        }

        public String getCountry() {
            return country;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

    }

}
