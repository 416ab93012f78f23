/*
 * Builds the body for creating a shared group on a device. It combines the device uuid, the app
 * type, the group name, the identities to share with, and the active and expiry window. Dates are
 * converted to backend strings with the same time zone that is also stored on the request. The
 * share-PIN priority is turned into its backend form and split into share and scheduler numbers.
 * Fixed time periods are added only when given.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RequestSharedGroupCreate
        extends SharedDeviceInfoForGroupBase
{
    @SerializedName("uuid")
    protected String uuid;

    @SerializedName("app_type_index")
    protected Integer appTypeIndex;

    @SerializedName("share_identity")
    protected List<String> shareIdentity;

    /**
     * Boxed, so a request built without the constructor carries null rather than 0.
     */
    @SerializedName("authority")
    protected Integer authority;

    public RequestSharedGroupCreate(final @NonNull String uuid,
                                    final int appTypeIndex,
                                    final @NonNull String groupName,
                                    final @NonNull List<String> shareIdentity,
                                    final @NonNull Date activeDate,
                                    final @NonNull Date expiryDate,
                                    final @NonNull TimeZone timeZone,
                                    final @NonNull SharedPinPriority sharedPinPriority,
                                    final @Nullable List<FixTime> fixTimeList,
                                    final int authority)
    {
        this.uuid = uuid;

        this.appTypeIndex = appTypeIndex;
        this.groupName = groupName;
        this.shareIdentity = shareIdentity;

        // Both dates use the same timeZone that setTimeZone stores next, so the stored zone
        // matches the zone the strings were written in.
        this.activeTime = convertToBackendDateStr(activeDate, timeZone);
        this.expiryTime = convertToBackendDateStr(expiryDate, timeZone);

        this.setTimeZone(timeZone);

        // The priority object is converted once. Its share number and scheduler number then fill
        // the two inherited fields.
        final BackendSharedPinPriority backendSharedPinPriority = sharedPinPriority.exportBackendSharedPinPriority();
        this.share_number = backendSharedPinPriority.getShareNumber();
        this.schedulerNumber = backendSharedPinPriority.getSchedulerNumber();

        this.authority = authority;

        // With a null list, fixTime keeps whatever value it already holds and no conversion is
        // attempted.
        if (fixTimeList != null)
        {
            this.fixTime = convertToBackendFixTimeStr(fixTimeList, timeZone);
        }

    }

    public String getUuid()
    {
        return uuid;
    }
}
