package com.tutk.kalaymodule.avmodule.basis;

/**
 * The device a feature works for: its UID and which channels it has.
 */
public interface AVDelegate {
    boolean checkChannel(int avChannel);

    String getUID();
}
