// Stand-in for vimeo-networking's Video model: the fields the app reads, filled by Gson (stubs/, not the real library).
package com.vimeo.networking.model;

import java.util.ArrayList;

public class Video {
    public String uri;
    public ArrayList<VideoFile> download;
}
