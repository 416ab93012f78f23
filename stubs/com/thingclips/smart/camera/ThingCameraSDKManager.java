// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.camera;

import android.util.Log;

/** The camera SDK's settings; only its log is used, and it writes to the Android log. */
public class ThingCameraSDKManager {
    public static ThingCameraSDKManager Builder() {
        return new ThingCameraSDKManager();
    }

    public ILog getILog() {
        return new ILog();
    }

    public static class ILog {
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
