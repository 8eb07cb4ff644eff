// Stand-in for vimeo-networking's VideoFile model: one downloadable file of a video, filled by Gson from {"quality":"hd","link":"..."} (stubs/, not the real library).
package com.vimeo.networking.model;

import com.google.gson.annotations.SerializedName;

public class VideoFile {

    public enum VideoQuality {
        @SerializedName("none")
        NONE("none"),
        @SerializedName("hls")
        HLS("hls"),
        @SerializedName("hd")
        HD("hd"),
        @SerializedName("sd")
        SD("sd"),
        @SerializedName("mobile")
        MOBILE("mobile"),
        @SerializedName("source")
        SOURCE("source");

        private final String value;

        VideoQuality(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private VideoQuality quality;
    private String link;

    /** NONE when the JSON had no quality or one not listed above. */
    public VideoQuality getQuality() {
        return quality == null ? VideoQuality.NONE : quality;
    }

    public String getLink() {
        return link;
    }
}
