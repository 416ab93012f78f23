/*
 * Builds the body of a group-modify request from app-side values. The name and authority are
 * copied as given. Both dates are turned into backend date strings in the group's time zone. The
 * pin and priority become a share number and a scheduler number, and the optional fixed-time list
 * becomes backend strings, through SharedDeviceInfoBase helpers.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Send the modified group name, time, pin and authority of a device group.
 */
public class RequestGroupInfoModify extends SharedDeviceInfoForGroupBase {
    /**
     * Store the authority of the user.
     */
    @SerializedName("authority")
    protected Integer authority;

    public RequestGroupInfoModify(@NonNull String groupName, @NonNull Date activeTime, @NonNull Date expiryTime,
                                  @NonNull ResponseGetDeviceGroup group, @NonNull SharedDeviceInfoBase.SharedPinPriority sharedPinPriority,
                                  @Nullable List<SharedDeviceInfoBase.FixTime> fixTimeList, int authority) {
        this.groupName = groupName;
        this.authority = authority;
        // The time zone is read once and reused for both dates and the fixed times, so all of them
        // are converted in the same zone.
        TimeZone timeZone = group.exportTimeZone();
        this.activeTime = SharedDeviceInfoBase.convertToBackendDateStr(activeTime, timeZone);
        this.expiryTime = SharedDeviceInfoBase.convertToBackendDateStr(expiryTime, timeZone);
        SharedDeviceInfoBase.BackendSharedPinPriority backendSharedPinPriority = sharedPinPriority.exportBackendSharedPinPriority();

        // Each number is assigned only when the export and that number are both non-null;
        // otherwise the inherited field is left untouched.
        if ((backendSharedPinPriority != null) && (backendSharedPinPriority.getShareNumber() != null))
            this.share_number = backendSharedPinPriority.getShareNumber();
        if ((backendSharedPinPriority != null) && (backendSharedPinPriority.getSchedulerNumber() != null))
            this.schedulerNumber = backendSharedPinPriority.getSchedulerNumber();
        // A null list leaves fixTime unset.
        if (fixTimeList != null)
            this.fixTime = SharedDeviceInfoBase.convertToBackendFixTimeStr(fixTimeList, timeZone);
    }
}
