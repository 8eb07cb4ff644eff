/*
 * Holds one employee's profile as Gson maps it to and from JSON under the annotated keys: ids,
 * names, organisation links kept as both an id and a name, dates, contact data, status, profile
 * picture and OTP fields. Most fields are read-only here; the only setters are for bio, mobile
 * number, id, name, Firebase id, and the OTP value and flag. Serializable, so an instance can be
 * passed whole through Java serialization.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Employee implements Serializable {
    /**
     * Named values for status; getStatus returns the raw int, so callers compare it against these.
     */
    public static final int STATUS_ACTIVE = 1;

    public static final int STATUS_REGISTERED = 2;

    @SerializedName("empRid")
    private int empRid;
    @SerializedName("empId")
    private String empId;
    @SerializedName("directManagerId")
    private String directManagerId;
    @SerializedName("grade")
    private int grade;
    @SerializedName("email")
    private String email;
    @SerializedName("empName")
    private String empName;

    @SerializedName("natRid")
    private int natRid;
    @SerializedName("nationality")
    private String nationality;

    @SerializedName("desRid")
    private int desRid;
    @SerializedName("designation")
    private String designation;

    /**
     * Dates kept as the strings the JSON carries; this class does not parse them.
     */
    @SerializedName("doj")
    private String doj;
    @SerializedName("dob")
    private String dob;

    @SerializedName("mobileNo")
    private String mobileNo;
    @SerializedName("bioData")
    private String bioData;

    @SerializedName("isSuperAdmin")
    private boolean isSuperAdmin;

    @SerializedName("disRid")
    private int disRid;

    @SerializedName("buRid")
    private int buRid;
    @SerializedName("businessUnit")
    private String businessUnit;

    @SerializedName("depRid")
    private int depRid;
    @SerializedName("department")
    private String department;
    @SerializedName("status")
    private int status;
    @SerializedName("profilePic")
    private String profilePic;
    /**
     * Employee has an implicit no-argument constructor that Gson can use, so a payload without
     * this key leaves it at 0.
     */
    @SerializedName("verifyOTP")
    private int verifyOTP = 0;
    /**
     * Set alongside verifyOTP through their setters; neither field has a getter in this class.
     */
    @SerializedName("otp")
    private String otp;
    @SerializedName("firebaseId")
    private String firebaseId;
    /**
     * Primitive long, so a missing key reads as 0 rather than null.
     */
    @SerializedName("picUpdatedOn")
    private long picUpdatedOn;
    @Expose
    @SerializedName("systemRole")
    private String systemRole;

    public int getEmpRid() {
        return empRid;
    }

    public String getEmpId() {
        return empId;
    }

    public String getDirectManagerId() {
        return directManagerId;
    }

    public int getGrade() {
        return grade;
    }

    public String getEmail() {
        return email;
    }

    public String getEmpName() {
        return empName;
    }

    public int getNatRid() {
        return natRid;
    }

    public String getNationality() {
        return nationality;
    }

    public int getDesRid() {
        return desRid;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDoj() {
        return doj;
    }

    public String getDob() {
        return dob;
    }

    public String getMobileNo() {
        return mobileNo;
    }


    public int getDisRid() {
        return disRid;
    }

    public int getBuRid() {
        return buRid;
    }

    public String getBusinessUnit() {
        return businessUnit;
    }

    public int getDepRid() {
        return depRid;
    }

    public String getDepartment() {
        return department;
    }

    public int getStatus() {
        return status;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getBioData() {
        return bioData;
    }

    public void setBioData(String bioData) {
        this.bioData = bioData;
    }

    public void setVerifyOTP(int verifyOTP) {
        this.verifyOTP = verifyOTP;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setEmpRid(int empRid) {
        this.empRid = empRid;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public boolean isSuperAdmin() {
        return isSuperAdmin;
    }

    public long getPicUpdatedOn() {
        return picUpdatedOn;
    }

    public String getSystemRole() {
        return systemRole;
    }
}
