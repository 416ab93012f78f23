package com.tutk.kalaymodule.avmodule.accessory;

/**
 * An IP camera of the AV module, handed to its services and features.
 */
public class IPCamera {
}
