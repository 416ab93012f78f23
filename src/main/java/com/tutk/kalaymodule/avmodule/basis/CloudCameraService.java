package com.tutk.kalaymodule.avmodule.basis;

import com.tutk.IOTC.Camera;
import com.tutk.kalaymodule.avmodule.util.CloudCamera;

/**
 * A named service that works on the cloud camera: CloudCamera hands the camera in once it is
 * connected, and the subclass is told it is ready.
 */
public abstract class CloudCameraService implements CloudCamera.CloudCameraRegister {
    private final String name;
    protected Camera mCamera = null;

    public CloudCameraService(String name) {
        this.name = name;
    }

    @Override
    public void getCamera(Camera camera) {
        mCamera = camera;
        getCameraReady();
    }

    public abstract void getCameraReady();

    public abstract void getConnectionChanged(int info);

    public interface CloudEventsCallback {
        void onCloudConnectionStatusChanged(int status);
    }
}
