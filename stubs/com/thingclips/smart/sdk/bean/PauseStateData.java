// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.sdk.bean;

/** What an activator reports when pairing pauses; this stand-in's activators never pause. */
public class PauseStateData {
}
