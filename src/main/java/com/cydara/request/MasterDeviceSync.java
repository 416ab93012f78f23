/*
 * Holds one device-sync request: guestKey, a DeviceSync record, an integer option type and
 * syncAlarm, all set by the constructor. extraData and extraNote stay null unless assigned
 * directly through their public fields.
 */
package com.cydara.request;

import com.cydara.entity.DeviceSync;

public class MasterDeviceSync {

    public String guestKey;
    public DeviceSync deviceSync;
    public int optionType;
    public String syncAlarm;
    public String extraData;
    public String extraNote;

    public MasterDeviceSync(String guestKey,DeviceSync deviceSync,int optionType,String syncAlarm) {
        this.guestKey = guestKey;
        this.deviceSync = deviceSync;
        this.optionType = optionType;
        this.syncAlarm = syncAlarm;
    }

    public int getOptionType() {
        return optionType;
    }

    public DeviceSync getDeviceSync() {
        return deviceSync;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getGuestKey() {
        return guestKey;
    }

    public String getSyncAlarm() {
        return syncAlarm;
    }

    public String getExtraNote() {
        return extraNote;
    }

    @Override
    public String toString() {
        // deviceSync must be non-null here, as toString is called on it directly; only guestKey
        // and deviceSync are printed.
        return "MasterDeviceSync{" +
                "guestKey='" + guestKey + '\'' +
                ", deviceSync=" + deviceSync.toString() +
               '}';
    }
}
