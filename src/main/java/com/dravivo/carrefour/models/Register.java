/*
 * Carries the registration fields that Gson maps under the @SerializedName keys. The constructor
 * takes the four identity fields, while verifyOTP and otp are filled later through their setters,
 * so until then verifyOTP is 0 and otp is null.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

public class Register {

    @SerializedName("empId")
    private String empId;
    @SerializedName("dob")
    private String dob;
    @SerializedName("mobileNo")
    private String mobileNo;
    @SerializedName("password")
    private String password;
    /**
     * verifyOTP is a primitive int, so it is always written, as 0 when unset, while a null otp is
     * left out under Gson's default settings.
     */
    @SerializedName("verifyOTP")
    private int verifyOTP;
    @SerializedName("otp")
    private String otp;

    public Register(String empId, String dob, String mobileNo, String password) {
        this.empId = empId;
        this.dob = dob;
        this.mobileNo = mobileNo;
        this.password = password;
    }

    public String getEmpId() {
        return empId;
    }

    public String getDob() {
        return dob;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPassword() {
        return password;
    }

    public int getVerifyOTP() {
        return verifyOTP;
    }

    public void setVerifyOTP(int verifyOTP) {
        this.verifyOTP = verifyOTP;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

}
