/*
 * Groups three lists of Employee that Gson reads from the reportingList, managesList and
 * colleaguesList keys, plus two int flags, dataLoaded and isLoading, which have setters but no
 * JSON key annotation.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MappedEmployees {

    private int dataLoaded;

    private int isLoading;

    @SerializedName("reportingList")
    List<Employee> reportingList;

    @SerializedName("managesList")
    List<Employee> managesList;

    @SerializedName("colleaguesList")
    List<Employee> colleaguesList;

    {
        // The initializer block gives every new instance 0 flags and empty ArrayLists, so the
        // getters return empty lists rather than null when no data has been put in.
        dataLoaded = 0;
        isLoading = 0;
        reportingList = new ArrayList<>();
        managesList = new ArrayList<>();
        colleaguesList = new ArrayList<>();
    }

    public List<Employee> getReportingList() {
        return reportingList;
    }

    public List<Employee> getManagesList() {
        return managesList;
    }

    public List<Employee> getColleaguesList() {
        return colleaguesList;
    }

    public int getDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(int dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public int getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(int isLoading) {
        this.isLoading = isLoading;
    }
}
