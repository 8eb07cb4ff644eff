/*
 * Gson body for requesting video space. The constructor nests approach and size in an inner
 * object, so the JSON has a top-level name and an upload object holding both.
 */
package com.dravivo.carrefour.vimeoAPI;

import com.google.gson.annotations.SerializedName;

/**
 * Body of requestVideoSpace: {"name":"clip.mp4","upload":{"approach":"tus","size":12345}}.
 */
public class UploadData {

    @SerializedName("name")
    private String name;
    @SerializedName("upload")
    private Upload upload;

    public UploadData(String name, String approach, long size) {
        this.name = name;
        this.upload = new Upload(approach, size);
    }

    private static class Upload {

        @SerializedName("approach")
        private String approach;
        /**
         * File size in bytes.
         */
        @SerializedName("size")
        private long size;

        Upload(String approach, long size) {
            this.approach = approach;
            this.size = size;
        }

    }

}
