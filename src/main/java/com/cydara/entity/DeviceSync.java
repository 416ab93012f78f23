/*
 * Holds one device record as plain text fields. Each field is public and its getter and setter
 * read and write that same field, so code using either form sees the same value. GroupID alone
 * starts as an empty string, while every other field starts as null until it is set. toString
 * prints all eight fields in declaration order.
 */
package com.cydara.entity;

/** One device record of the account's device list, as synchronised with the cloud. */
public class DeviceSync {
    public String DeviceID;
    public String ModifyTime;
    public String DeviceInfoVersion;
    // a record made on the phone is in no group until the cloud gives it one
    public String GroupID = "";
    public String Permission;
    public String SecretKey;
    public String RemarkName;
    public String DropFlag;

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        this.DeviceID = deviceID;
    }

    public String getModifyTime() {
        return ModifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.ModifyTime = modifyTime;
    }

    public String getDeviceInfoVersion() {
        return DeviceInfoVersion;
    }

    public void setDeviceInfoVersion(String deviceInfoVersion) {
        this.DeviceInfoVersion = deviceInfoVersion;
    }

    public String getGroupID() {
        return GroupID;
    }

    /**
     * Passing null here replaces the empty default, so afterwards getGroupID can return null like
     * the other getters.
     */
    public void setGroupID(String groupID) {
        this.GroupID = groupID;
    }

    public String getPermission() {
        return Permission;
    }

    public void setPermission(String permission) {
        this.Permission = permission;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String secretKey) {
        this.SecretKey = secretKey;
    }

    public String getRemarkName() {
        return RemarkName;
    }

    public void setRemarkName(String remarkName) {
        this.RemarkName = remarkName;
    }

    public String getDropFlag() {
        return DropFlag;
    }

    public void setDropFlag(String dropFlag) {
        this.DropFlag = dropFlag;
    }

    @Override
    public String toString() {
        // A field that was never set prints as the text null, for example DeviceID='null'.
        return "DeviceSync{" +
                "DeviceID='" + DeviceID + '\'' +
                ", ModifyTime='" + ModifyTime + '\'' +
                ", DeviceInfoVersion='" + DeviceInfoVersion + '\'' +
                ", GroupID='" + GroupID + '\'' +
                ", Permission='" + Permission + '\'' +
                ", SecretKey='" + SecretKey + '\'' +
                ", RemarkName='" + RemarkName + '\'' +
                ", DropFlag='" + DropFlag + '\'' +
                '}';
    }
}
