/*
 * Describes one shared device group from the backend: the caller's authority level, default and
 * expired flags and user count, on top of the share and scheduler numbers and times handled by
 * SharedDeviceInfoForGroupBase. Time getters defer to that base class for the conversion, and
 * setters change the parsed values in place.
 */
package tw.selvitro.model.backend;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson fills both the fields declared here and those inherited from the base class.
 */
public class ResponseGetDeviceGroup extends SharedDeviceInfoForGroupBase {
    /**
     * These are primitives, so a response without a key reads as 0 for the ints and false for the
     * flags.
     */
    @SerializedName("authority")
    private int authority;
    @SerializedName("is_default_group")
    private boolean isDefaultGroup;
    @SerializedName("is_expired")
    private boolean isExpired;
    @SerializedName("numbers_of_user")
    private int numbersOfUser;

    public int getAuthority() {
        return authority;
    }

    /**
     * @return 創建共享時間(epoch time)
     */
    @Nullable
    @Override
    public Date exportActiveTime() {
        // Returns the base class result unchanged; the override adds only the Nullable annotation.
        return super.exportActiveTime();
    }

    /**
     * @return 創建共享時間(Date)
     */
    @Nullable
    public Date exportActiveTimeToDate() {
        // Calls the base's epoch-based conversion, a different base method from exportActiveTime,
        // so check the base class before swapping one for the other.
        return super.exportActiveEpochTimeToDate();
    }

    /**
     * @return 共享逾期時間(epoch time)
     */
    @Nullable
    @Override
    public Date exportExpiryTime() {
        return super.exportExpiryTime();
    }

    /**
     * @return 共享逾期時間(Date)
     */
    @Nullable
    public Date exportExpiryTimeToDate() {
        return super.exportExpiryEpochTimeToDate();
    }

    public int getNumbersOfUser() {
        return numbersOfUser;
    }

    /**
     * @return 排程編號
     */
    @Nullable
    public String getSchedulerNumber() {
        // schedulerNumber and share_number are inherited from the base class, not declared here;
        // either can be null.
        return schedulerNumber;
    }

    /**
     * @return 共享編號
     */
    @Nullable
    public String getShareNumber() {
        return share_number;
    }

    public boolean isDefaultGroup() {
        return isDefaultGroup;
    }

    public boolean isExpired() {
        return isExpired;
    }

    /**
     * Setters overwrite the parsed values without checks, so any int, including a negative one, is
     * accepted.
     */
    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public void setDefaultGroup(boolean defaultGroup) {
        isDefaultGroup = defaultGroup;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public void setNumbersOfUser(int numbersOfUser) {
        this.numbersOfUser = numbersOfUser;
    }
}
