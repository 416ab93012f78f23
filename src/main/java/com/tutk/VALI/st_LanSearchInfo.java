package com.tutk.VALI;

/**
 * One device found by VALIAPIs.GetLanSearchInfo.
 */
public class st_LanSearchInfo {
}
