/*
 * Gson fills these nested types from the reply's data object. Data holds two lists, and each list
 * item maps one JSON object: a form with its id and name, or a business unit with its name.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Types of the getFormDetails reply, whose data is
 * {"eceForms":[{"id":..,"name":..}],"businessUnits":[{"buName":..}]}.
 */
public class FormDetailsECE {

    public static class Data {

        /**
         * Null when the reply has no eceForms key, because Gson leaves missing fields unset.
         */
        @SerializedName("eceForms")
        private ArrayList<EceForm> eceForms;
        @SerializedName("businessUnits")
        private ArrayList<BusinessUnit> businessUnits;

        public ArrayList<EceForm> getEceForms() {
            return eceForms;
        }

        public ArrayList<BusinessUnit> getBusinessUnits() {
            return businessUnits;
        }

    }

    public static class EceForm {

        /**
         * Gson reads this as an int, so a missing id reads as 0.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

    }

    public static class BusinessUnit {

        /**
         * Null when the JSON object has no buName key.
         */
        @SerializedName("buName")
        private String buName;

        public String getBuName() {
            return buName;
        }

    }

}
