/*
 * Static helpers that take a camera listener plus callback data and only write a log line through
 * the SDK logger obtained from ThingCameraSDKManager.Builder(); neither calls the listener.
 */
package unnamed;

import com.thingclips.smart.camera.ThingCameraSDKManager;
import com.thingclips.smart.camera.api.ThingCameraListener;

import java.nio.ByteBuffer;

public abstract class ThingCameraListenerDefaults {

    public static void logEventInfo(ThingCameraListener listener, int eventType, int errorCode, long reserved, String info) {
        // Logs at info level with the event type, error code, reserved value and info joined into
        // one string; a null info prints as the text null.
        ThingCameraSDKManager.Builder().getILog().i(
                "ThingCameraListener",
                "onEventInfoReceived. Default implementation. Event: " + eventType + ", Error Code: " + errorCode + ", Reserved: " + reserved + ", Info: " + info
        );
    }

    public static void logLocalVideoFrame(ThingCameraListener listener, int cameraHandle, ByteBuffer frameData, ByteBuffer audioData, ByteBuffer hevcData, int width, int height) {
        // Logs at error level with only the width and height, so an 640 by 480 frame yields
        // size:640x480; the handle and the three buffers are not read.
        ThingCameraSDKManager.Builder().getILog().e(
                "ThingCameraListener",
                "onLocalVideoFrameRecved. And app not rewrite the interface. size:" + width + "x" + height
        );
    }

}
