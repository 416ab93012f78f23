package com.tutk.VALI;

/**
 * The object VALIAPIs hands to the native library to report connection, stream and IO control events.
 */
public interface VALIAPIsCallback {
}
