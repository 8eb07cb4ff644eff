/*
 * Holds two dates, a title and a count, set once through the constructor and exposed with no
 * setters; the Date objects are kept by reference, so a caller that mutates one also changes this
 * object.
 */
package com.dravivo.carrefour.models;

import java.util.Date;

public class Special {
    private Date addedDate;
    private Date remainingDate;
    private String title;
    private int submitCount;

    public Special(Date addedDate, Date remainingDate, String title, int submitCount) {
        this.addedDate = addedDate;
        this.remainingDate = remainingDate;
        this.title = title;
        this.submitCount = submitCount;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public Date getRemainingDate() {
        return remainingDate;
    }

    public String getTitle() {
        return title;
    }

    public int getSubmitCount() {
        return submitCount;
    }


}
