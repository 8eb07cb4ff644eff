/*
 * Holds an immutable pair set once in the constructor: a success flag and a string, read back
 * through the two getters.
 */
package com.dravivo.carrefour.models;

public class VideoUploadProgress
{
    private boolean isSuccessful;
    private String data;

    public VideoUploadProgress(boolean isSuccessful, String data)
    {
        this.isSuccessful = isSuccessful;
        this.data = data;
    }

    public boolean isSuccessful()
    {
        return isSuccessful;
    }

    public String getData()
    {
        return data;
    }
}
