/*
 * Describes one device found on the local network, as filled in by ShakeData.parse from a UDP
 * reply. It keeps the reply's raw bytes next to the decoded id, address, type, flags, P2P port and
 * MAC. Instances sort by their id string.
 */
package com.landalia.device.entity;

import java.io.Serializable;

public class LocalDevice implements Serializable, Comparable<LocalDevice> {
    public String id;
    public String ip;
    public String name;
    public int version;
    /**
     * Starts at 1 until setFlag overwrites it.
     */
    public int flag = 1;
    public int rtspFlag;
    public int type = 0;
    public int subType;
    public boolean isFoundNewId;
    public int contactNewId;
    public int localP2PPort;
    public int localP2PRes;
    /**
     * Stays 0 unless a parser stores a custom id.
     */
    public int customId = 0;
    /**
     * Holds the whole received datagram as the parser gave it.
     */
    public byte[] rawData;
    public String mac;

    @Override
    public int compareTo(LocalDevice localDevice) {
        // Compares ids as strings, so "10" sorts before "9". this.id must not be null, while a
        // null id on the other side takes part as the text "null" because getId concatenates.
        return this.id.compareTo(localDevice.getId());
    }

    public int getFlag() {
        return this.flag;
    }

    public String getIp() {
        // Concatenating with "" turns a null ip into the string "null" instead of returning null.
        return "" + this.ip;
    }


    public String getName() {
        return name;
    }

    public String getId() {
        // Like getIp, a null id comes back as "null" rather than null.
        return "" + this.id;
    }

    public boolean isFoundNewId() {
        return this.isFoundNewId;
    }


    public void setContactNewId(int contactNewId) {
        this.contactNewId = contactNewId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFoundNewId(boolean foundNewId) {
        this.isFoundNewId = foundNewId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalP2PPort(int localP2PPort) {
        this.localP2PPort = localP2PPort;
    }

    public void setLocalP2PRes(int localP2PRes) {
        this.localP2PRes = localP2PRes;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "LocalDevice{id='" + this.id + '\'' + ", IP='" + this.ip + '\'' + ", name='" + this.name + '\'' + ", version=" + this.version + ", flag=" + this.flag + ", rtspflag=" + this.rtspFlag + ", type=" + this.type + ", subType=" + this.subType + ", isFoundNewId=" + this.isFoundNewId + ", contactNewId=" + this.contactNewId + ", localP2PPort=" + this.localP2PPort + ", localP2PRes=" + this.localP2PRes + ", customId=" + this.customId + ", mac='" + this.mac + '\'' + '}';
    }
}
