// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.home.sdk.api.config;

public interface IApConnectListener {
}
