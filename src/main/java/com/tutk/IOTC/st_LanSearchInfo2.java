package com.tutk.IOTC;

/** One device found by IOTC_Lan_Search2; the texts are UTF-8 bytes. */
public class st_LanSearchInfo2 {
    public byte[] UID;
    public byte[] IP;
    public byte[] DeviceName;
}
