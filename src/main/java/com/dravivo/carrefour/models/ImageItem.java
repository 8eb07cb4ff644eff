/*
 * Pairs an image File with an int allowCompression flag; both are fixed at construction and
 * exposed only through getters.
 */
package com.dravivo.carrefour.models;

import java.io.File;

public class ImageItem {

    private File file;
    private int allowCompression;

    public ImageItem(File file, int allowCompression) {
        this.file = file;
        this.allowCompression = allowCompression;
    }

    public File getFile() {
        return file;
    }

    public int getAllowCompression() {
        return allowCompression;
    }

}
