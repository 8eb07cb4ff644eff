package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getAdminPost, read without the APIResponse wrapper:
 * {"status":0,"description":"..","data":{"adminAnonymous":true}}.
 */
public class GetAdminPostResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Whether the admin's posts are shown without the admin's name.
         */
        @SerializedName("adminAnonymous")
        private boolean adminAnonymous;

        public boolean getAdminAnonymous() {
            return adminAnonymous;
        }

    }

}
