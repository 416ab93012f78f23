/*
 * A Parcelable record of a device's UID, password, nickname, push interval and color tag. The main
 * constructor keeps only uppercase ASCII letters and digits from the UID, e.g. "ab-C1 2" becomes
 * "C12", and a null UID gives "". The other fields are stored as given. The four-argument
 * constructor sets the color tag to "#000000". Parcel writing and reading use the same field order
 * so that a record survives the round trip.
 */
package com.tutk.kalaymodule.devinfomanager;

import android.os.Parcel;
import android.os.Parcelable;

public class DevInfo implements Parcelable {

    private String devUID = "";
    private String devPwd = "";
    private String devNickname = "";
    private int devPushInterval = 0;
    private String devColorTag = "";

    public DevInfo(String uid, String pwd, String nickname, int interval, String colorTag) {
        String tempUID = "";

        if(uid != null) {
            for (int i = 0; i < uid.length(); i++) {
                // Each character is tested on its own. Lowercase letters are dropped, not
                // uppercased, so "c1" keeps only "1".
                if (uid.substring(i, i + 1).matches("[A-Z0-9]{1}") == true) {
                    tempUID = tempUID + uid.substring(i, i + 1);
                }
            }
        }

        devUID = tempUID;
        devPwd = pwd;
        devNickname = nickname;
        devPushInterval = interval;
        devColorTag = colorTag;
    }
    public DevInfo(String uid, String pwd, String nickname, int interval) {
        this(uid, pwd, nickname, interval, "#000000");
    }

    public String getDevColorTag() {
        return devColorTag;
    }

    public String getDevNickname() {
        return devNickname;
    }

    public int getDevPushInterval() {
        return devPushInterval;
    }

    public String getDevPwd() {
        return devPwd;
    }

    public String getDevUID() {
        return devUID;
    }

    public void setDevColorTag(String colorTag) {
        devColorTag = colorTag;
    }

    public void setDevNickname(String nickname) {
        devNickname = nickname;
    }

    public void setDevPushInterval(int interval) {
        devPushInterval = interval;
    }

    public void setDevPwd(String pwd) {
        devPwd = pwd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the order read in the Parcel constructor. Reordering or adding a
        // field on one side only shifts every later value.
        dest.writeString(devUID);
        dest.writeString(devPwd);
        dest.writeString(devNickname);
        dest.writeInt(devPushInterval);
        dest.writeString(devColorTag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The UID read here is not filtered again, because it was already filtered when the record was
     * first built.
     */
    public DevInfo(Parcel in) {
        devUID = in.readString();
        devPwd = in.readString();
        devNickname = in.readString();
        devPushInterval = in.readInt();
        devColorTag = in.readString();
    }

    public static final Parcelable.Creator<DevInfo> CREATOR = new Parcelable.Creator<DevInfo>() {

        @Override
        public DevInfo createFromParcel(Parcel source) {
            return new DevInfo(source);
        }

        @Override
        public DevInfo[] newArray(int size) {
            // The array's slots start as null. Android fills them when it unparcels a list.
            return new DevInfo[size];
        }
    };
}
