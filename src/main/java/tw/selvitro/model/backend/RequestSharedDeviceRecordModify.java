/*
 * Builds the request body for modifying a person's shared-device record: share mode, authority and
 * the time window, with dates converted to backend strings using the given time zone. There are
 * two private constructors. The first is driven by a share-mode switch and is reached through the
 * three createAllTheTimeRequest overloads, which pass modes 0, 1 and 2. The second sets the dates,
 * optional fixed times, authority, share number and scheduler number without any mode, and is
 * reached only through createModifySharedPINRecord. Fields are inherited from
 * SharedDeviceInfoForPersonBase.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tw.lanmeto.log.Debug;

public class RequestSharedDeviceRecordModify
        extends SharedDeviceInfoForPersonBase
{
    //
    // Constructor for all record types
    //

    private RequestSharedDeviceRecordModify(final int authority,
                                            final int shareMode,
                                            final @Nullable Date activeDate,
                                            final @Nullable Date expiryDate,
                                            final @Nullable List<FixTime> fixTimeList,
                                            final @NonNull TimeZone timeZone)
    {
        this.authority = authority;
        // The switch reads the field after setShareMode has run, so it branches on the stored
        // value, not on the argument. A value other than 0, 1 or 2 matches no case, leaving only
        // authority and share mode set.
        this.setShareMode(shareMode);

        // 0: all the time, 1: active/expiry dates, 2: fixed time periods
        switch (this.shareMode)
        {
            case 0:
                // In mode 0 the date and fixed-time arguments are ignored.
                this.setActiveAndExpiryToAllTheTime(timeZone);
                break;
            case 1:
                // Mode 1 needs both dates. If either is null, the constructor stops here with
                // authority and share mode set but activeTime and expiryTime left unassigned.
                if (activeDate == null || expiryDate == null)
                {
                    Debug.invalidPrecondition();
                    return;
                }

                this.activeTime = convertToBackendDateStr(activeDate, timeZone);
                this.expiryTime = convertToBackendDateStr(expiryDate, timeZone);
                break;
            case 2:
                // Mode 2 fills the active and expiry window with the all-the-time range before the
                // list check. A null list therefore still leaves those two set but fixTime
                // unassigned.
                this.setActiveAndExpiryToAllTheTime(timeZone);

                if (fixTimeList == null)
                {
                    // when mode is PeriodTime, there must have assigned fixTimeList
                    Debug.invalidPrecondition();
                    return;
                }

                this.fixTime = convertToBackendFixTimeStr(fixTimeList, timeZone);
                break;
        }
    }

    //
    // Static Factory Method
    //

    public static RequestSharedDeviceRecordModify createAllTheTimeRequest(final int authority_level,
                                                                          final @NonNull TimeZone timeZone)
    {
        // Mode 0 takes no dates and no list, so nulls are passed for all three.
        return new RequestSharedDeviceRecordModify(authority_level, 0, null, null, null, timeZone);
    }

    /**
     * The only factory that carries share and scheduler numbers. It goes through the second
     * constructor, which never sets a share mode.
     */
    public static RequestSharedDeviceRecordModify createModifySharedPINRecord(final @Nullable Date activeDate,
                                                                              final @Nullable Date expiryDate,
                                                                              final @Nullable List<FixTime> fixTimeList,
                                                                              final int authority_level,
                                                                              final @NonNull String share_number,
                                                                              final @NonNull String scheduler_number,
                                                                              final @NonNull TimeZone timeZone)
    {
        return new RequestSharedDeviceRecordModify(activeDate, expiryDate, fixTimeList, authority_level,
                share_number, scheduler_number, timeZone);
    }

    public static RequestSharedDeviceRecordModify createAllTheTimeRequest(final int authority_level,
                                                                          final @NonNull Date activeDate,
                                                                          final @NonNull Date expiryDate,
                                                                          final @NonNull TimeZone timeZone)
    {
        // Mode 1 with both dates annotated non-null, so the null check in case 1 holds when
        // callers honour the annotations.
        return new RequestSharedDeviceRecordModify(authority_level, 1, activeDate, expiryDate, null, timeZone);
    }

    public static RequestSharedDeviceRecordModify createAllTheTimeRequest(final int authority_level,
                                                                          final @NonNull List<FixTime> fixTimeList,
                                                                          final @NonNull TimeZone timeZone)
    {
        // Mode 2. The date arguments are null because case 2 replaces them with the all-the-time
        // range.
        return new RequestSharedDeviceRecordModify(authority_level, 2, null, null, fixTimeList, timeZone);
    }

    /**
     * Unlike the first constructor, this one converts both dates unconditionally. It fills fixTime
     * only when a list is given and leaves the share mode untouched.
     */
    private RequestSharedDeviceRecordModify(final @Nullable Date activeDate,
                                            final @Nullable Date expiryDate,
                                            final @Nullable List<FixTime> fixTimeList,
                                            final int authorityLevel,
                                            final @NonNull String shareNumber,
                                            final @NonNull String schedulerNumber,
                                            final @NonNull TimeZone timeZone)
    {
        this.activeTime = convertToBackendDateStr(activeDate, timeZone);
        this.expiryTime = convertToBackendDateStr(expiryDate, timeZone);

        if (fixTimeList != null)
        {
            this.fixTime = convertToBackendFixTimeStr(fixTimeList, timeZone);
        }

        this.authority = authorityLevel;

        this.share_number = shareNumber;
        // share_number and schedulerNumber are inherited fields, and no other path in this class
        // assigns them.
        this.schedulerNumber = schedulerNumber;
    }
}
