package com.tutk.VALI;

/**
 * A session's channel details, filled by VALIAPIs.GetChannelInfo.
 */
public class ChannelInfo {
}
