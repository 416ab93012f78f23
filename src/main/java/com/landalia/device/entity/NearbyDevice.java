/*
 * Decodes a nearby-device datagram into its command, device id, type, subtype, password flag and
 * flag bits. parse is the only code that fills an instance: it reads whole ints at fixed offsets
 * through MUtils.bytesToInt. The ip field is never set here, so it stays null unless assigned
 * directly.
 */
package com.landalia.device.entity;

import com.landalia.device.utils.MUtils;

public class NearbyDevice {
    public int cmd;
    public int newIdFlag;
    public int deviceId;
    public int deviceType;
    public int deviceSubType;
    public int pwdFlag;
    public String ip;
    public int flags;

    /**
     * Does no length check of its own, so protocolData has to reach the subtype field at offset
     * 80.
     */
    public static NearbyDevice parse(byte[] protocolData) {
        NearbyDevice nearbyDevice = new NearbyDevice();
        // The flag word at offset 12 is kept whole and also supplies the new-id bit.
        int flags = MUtils.bytesToInt(protocolData, 12);
        nearbyDevice.setDeviceType(MUtils.bytesToInt(protocolData, 20));
        nearbyDevice.setDeviceSubType(MUtils.bytesToInt(protocolData, 80));
        nearbyDevice.setDeviceId(MUtils.bytesToInt(protocolData, 16));
        nearbyDevice.setCmd(MUtils.bytesToInt(protocolData, 0));
        nearbyDevice.setPwdFlag(MUtils.bytesToInt(protocolData, 24));
        // Takes bit 4 of the flag word: a flag word of 0x10 or 0x13 gives 1, and 0x0F gives 0.
        nearbyDevice.setNewIdFlag((flags >> 4) & 1);
        nearbyDevice.setFlags(flags);
        return nearbyDevice;
    }

    public int getNewIdFlag() {
        return this.newIdFlag;
    }

    public int getDeviceId() {
        return this.deviceId;
    }

    public int getDeviceSubType() {
        return this.deviceSubType;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public int getPwdFlag() {
        return this.pwdFlag;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setNewIdFlag(int newIdFlag) {
        this.newIdFlag = newIdFlag;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setPwdFlag(int pwdFlag) {
        this.pwdFlag = pwdFlag;
    }

    @Override
    public String toString() {
        return "NearbyDevice{cmd=" + this.cmd + ", currVersion=" + this.newIdFlag + ", deviceId=" + this.deviceId + ", deviceType=" + this.deviceType + ", deviceSubType=" + this.deviceSubType + ", pwdFlag=" + this.pwdFlag + ", ip='" + this.ip + '\'' + '}';
    }
}
