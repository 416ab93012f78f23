package com.tutk.IOTC;

/** Queue sizes of an RDT channel, filled in by RDT_Status_Check. */
public class St_RDT_Status {
    public int BufSizeInRecvQueue;
    public int BufSizeInSendQueue;
}
