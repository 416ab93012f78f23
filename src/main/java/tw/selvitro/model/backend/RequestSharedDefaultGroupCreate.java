package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;

/**
 * Send the uuid, time and pin for adding the device into default group.
 */
public class RequestSharedDefaultGroupCreate extends SharedDeviceInfoBase {
    /**
     * Store the uuid of the device for the default share group.
     */
    @SerializedName("uuid")
    protected String uuid;

    /**
     * Unlike RequestGroupInfoModify, the time zone is passed in and also stored. Share and
     * scheduler numbers are always assigned from the exported priority.
     */
    public RequestSharedDefaultGroupCreate(@NonNull String uuid, @NonNull Date activeTime, @NonNull Date expiryTime,
                                           @NonNull TimeZone timeZone, @NonNull SharedPinPriority sharedPinPriority) {
        this.uuid = uuid;
        this.activeTime = convertToBackendDateStr(activeTime, timeZone);
        this.expiryTime = convertToBackendDateStr(expiryTime, timeZone);
        setTimeZone(timeZone);
        BackendSharedPinPriority backendSharedPinPriority = sharedPinPriority.exportBackendSharedPinPriority();
        this.share_number = backendSharedPinPriority.getShareNumber();
        this.schedulerNumber = backendSharedPinPriority.getSchedulerNumber();
    }

    public String getUuid() {
        return uuid;
    }
}
