package com.tutk.IOTC;

/** Session information filled in by IOTC_Session_Check: Mode 0 P2P, 1 relay, 2 LAN. */
public class St_SInfo {
    public int Mode;
    public String RemoteIP;
    public int RemotePort;
    public String UID;
}
