/*
 * Gson model of a response holding a status, a record count, a description and a list of Datum
 * rows with profile fields and a likedOn value. Every field carries @Expose, so the mapping is the
 * same whether or not the Gson instance excludes unexposed fields. Numeric fields are boxed, so a
 * missing or JSON-null key reads as null rather than 0, and unboxing one into an int throws a
 * NullPointerException.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersLiked {

    /**
     * status and recordCount are taken as reported; nothing here checks that recordCount equals
     * the size of data.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("recordCount")
    @Expose
    private Integer recordCount;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The explicit null means getData returns null, not an empty list, when the response has no
     * data key.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * recordCount may be null even when data is non-null.
     */
    public Integer getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the list by reference, so changes made by callers alter this response; may be null.
     */
    public List<Datum> getData() {
        return data;
    }

    /**
     * Stores the given list by reference without copying.
     */
    public void setData(List<Datum> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one in Java code needs an enclosing UsersLiked instance,
     * as in outer.new Datum().
     */
    public class Datum {

        @SerializedName("empRid")
        @Expose
        private Integer empRid;
        @SerializedName("empId")
        @Expose
        private String empId;
        @SerializedName("directManagerId")
        @Expose
        private String directManagerId;
        /**
         * A grade, or any other Integer field, holding a number outside int range makes the parse
         * fail rather than wrap.
         */
        @SerializedName("grade")
        @Expose
        private Integer grade;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("empName")
        @Expose
        private String empName;
        @SerializedName("natRid")
        @Expose
        private Integer natRid;
        @SerializedName("nationality")
        @Expose
        private String nationality;
        @SerializedName("desRid")
        @Expose
        private Integer desRid;
        @SerializedName("designation")
        @Expose
        private String designation;
        /**
         * doj, dob, regOn and likedOn are kept as the raw JSON strings; nothing here parses or
         * validates them.
         */
        @SerializedName("doj")
        @Expose
        private String doj;
        @SerializedName("dob")
        @Expose
        private String dob;
        @SerializedName("mobileNo")
        @Expose
        private String mobileNo;
        @SerializedName("disRid")
        @Expose
        private Integer disRid;
        @SerializedName("buRid")
        @Expose
        private Integer buRid;
        @SerializedName("businessUnit")
        @Expose
        private String businessUnit;

        /**
         * Annotation order does not matter; district maps exactly like the other fields.
         */
        @Expose
        @SerializedName("district")
        private String district;

        @SerializedName("depRid")
        @Expose
        private Integer depRid;
        @SerializedName("department")
        @Expose
        private String department;
        @SerializedName("bioData")
        @Expose
        private String bioData;
        @SerializedName("status")
        @Expose
        private Integer status;
        @SerializedName("regOn")
        @Expose
        private String regOn;
        @SerializedName("systemRole")
        @Expose
        private String systemRole;
        @SerializedName("profilePic")
        @Expose
        private String profilePic;
        @SerializedName("verifyOTP")
        @Expose
        private Integer verifyOTP;
        /**
         * Typed as Object, so Gson fills it with whatever JSON shape arrives: a String, a Double
         * for any number, a Boolean, a List or a Map; callers must check the type before casting.
         */
        @SerializedName("otp")
        @Expose
        private Object otp;
        @SerializedName("firebaseId")
        @Expose
        private String firebaseId;
        /**
         * Boxed Boolean, so it is null when absent.
         */
        @SerializedName("isSuperAdmin")
        @Expose
        private Boolean isSuperAdmin;
        @SerializedName("picUpdatedOn")
        @Expose
        private Integer picUpdatedOn;
        /**
         * Object like otp: a nested JSON object arrives as a Map, not as a typed model.
         */
        @SerializedName("manager")
        @Expose
        private Object manager;
        /**
         * Has a getter but no setter, unlike the other fields, so Java code can only read it.
         */
        @SerializedName("likedOn")
        @Expose
        private String likedOn;

        /**
         * The getters and setters below read and write the fields directly, with no null checks or
         * conversion.
         */
        public Integer getEmpRid() {
            return empRid;
        }

        public void setEmpRid(Integer empRid) {
            this.empRid = empRid;
        }

        public String getEmpId() {
            return empId;
        }

        public void setEmpId(String empId) {
            this.empId = empId;
        }

        public String getDirectManagerId() {
            return directManagerId;
        }

        public void setDirectManagerId(String directManagerId) {
            this.directManagerId = directManagerId;
        }

        public Integer getGrade() {
            return grade;
        }

        public void setGrade(Integer grade) {
            this.grade = grade;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmpName() {
            return empName;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public Integer getNatRid() {
            return natRid;
        }

        public void setNatRid(Integer natRid) {
            this.natRid = natRid;
        }

        public String getNationality() {
            return nationality;
        }

        public void setNationality(String nationality) {
            this.nationality = nationality;
        }

        public Integer getDesRid() {
            return desRid;
        }

        public void setDesRid(Integer desRid) {
            this.desRid = desRid;
        }

        public String getDesignation() {
            return designation;
        }

        public void setDesignation(String designation) {
            this.designation = designation;
        }

        public String getDoj() {
            return doj;
        }

        public void setDoj(String doj) {
            this.doj = doj;
        }

        public String getDob() {
            return dob;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public Integer getDisRid() {
            return disRid;
        }

        public void setDisRid(Integer disRid) {
            this.disRid = disRid;
        }

        public Integer getBuRid() {
            return buRid;
        }

        public void setBuRid(Integer buRid) {
            this.buRid = buRid;
        }

        public String getBusinessUnit() {
            return businessUnit;
        }

        public void setBusinessUnit(String businessUnit) {
            this.businessUnit = businessUnit;
        }

        public Integer getDepRid() {
            return depRid;
        }

        public void setDepRid(Integer depRid) {
            this.depRid = depRid;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getBioData() {
            return bioData;
        }

        public void setBioData(String bioData) {
            this.bioData = bioData;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public String getRegOn() {
            return regOn;
        }

        public void setRegOn(String regOn) {
            this.regOn = regOn;
        }

        public String getSystemRole() {
            return systemRole;
        }

        public void setSystemRole(String systemRole) {
            this.systemRole = systemRole;
        }

        public String getProfilePic() {
            return profilePic;
        }

        public void setProfilePic(String profilePic) {
            this.profilePic = profilePic;
        }

        public Integer getVerifyOTP() {
            return verifyOTP;
        }

        public void setVerifyOTP(Integer verifyOTP) {
            this.verifyOTP = verifyOTP;
        }

        /**
         * Returns the raw Object from parsing; see the field for its possible runtime types.
         */
        public Object getOtp() {
            return otp;
        }

        public void setOtp(Object otp) {
            this.otp = otp;
        }

        public String getFirebaseId() {
            return firebaseId;
        }

        public void setFirebaseId(String firebaseId) {
            this.firebaseId = firebaseId;
        }

        /**
         * May return null as well as true or false, so compare with Boolean.TRUE.equals rather
         * than unboxing.
         */
        public Boolean getIsSuperAdmin() {
            return isSuperAdmin;
        }

        public void setIsSuperAdmin(Boolean isSuperAdmin) {
            this.isSuperAdmin = isSuperAdmin;
        }

        public Integer getPicUpdatedOn() {
            return picUpdatedOn;
        }

        public void setPicUpdatedOn(Integer picUpdatedOn) {
            this.picUpdatedOn = picUpdatedOn;
        }

        public Object getManager() {
            return manager;
        }

        public void setManager(Object manager) {
            this.manager = manager;
        }

        /**
         * district's accessors sit after manager's rather than in field order; order has no effect
         * on the mapping.
         */
        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        /**
         * The class itself never assigns likedOn, so it is null unless parsing filled it.
         */
        public String getLikedOn() {
            return likedOn;
        }

    }
}
