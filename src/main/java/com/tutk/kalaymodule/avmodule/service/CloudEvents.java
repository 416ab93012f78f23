/*
 * Holds the cloud-side event features for one camera: an event list built at construction and a
 * playback object created only when the base service reports the camera ready. Playback is given
 * service type 2, the stored IPCamera and the inherited mCamera. Connection-status changes from
 * the base service are passed to an optional callback on a new thread.
 */
package com.tutk.kalaymodule.avmodule.service;

import com.tutk.kalaymodule.avmodule.accessory.IPCamera;
import com.tutk.kalaymodule.avmodule.basis.CloudCameraService;
import com.tutk.kalaymodule.avmodule.feature.CloudEventsList;
import com.tutk.kalaymodule.avmodule.feature.Playback;

import java.lang.ref.WeakReference;

public class CloudEvents extends CloudCameraService {
    private final int serviceType = 2;
    private IPCamera camera = null;

    public Playback playback = null;
    public CloudEventsList cloudEventsList = null;

    public CloudEvents(IPCamera c) {
        super("CloudEvents");
        camera = new WeakReference<>(c).get();
        cloudEventsList = new CloudEventsList(c);
    }

    private CloudEventsCallback callback = null;

    public CloudEventsList getCloudEventsList() {
        return cloudEventsList;
    }

    @Override
    public void getCameraReady() {
        // Until the base service calls getCameraReady(), playback stays null, so getPlayback()
        // returns null before the cloud camera is ready.
        playback = new Playback(camera, mCamera, serviceType);
    }

    @Override
    public void getConnectionChanged(int info) {
        notifyConnectionStatus(info);
    }

    public Playback getPlayback() {
        return playback;
    }

    public void setCloudEventsCallback(CloudEventsCallback cloudEventsCallback) {
        callback = cloudEventsCallback;
    }

    private void notifyConnectionStatus(final int status) {
        // Each status change starts its own thread, so the callback runs off the caller's thread
        // and two quick updates may reach it in either order.
        new Thread(new Runnable() {
            public void run() {
                // The callback is read when the thread runs, so whatever callback is set at that
                // moment gets the status, and a null callback drops it.
                if (callback != null) {
                    callback.onCloudConnectionStatusChanged(status);
                }
            }
        }).start();
    } 
}
