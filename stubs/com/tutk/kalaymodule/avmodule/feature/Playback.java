// Stand-in for the AV module's playback of a camera's recorded events, from the device (service type 1) or the cloud (2); nothing is played.
package com.tutk.kalaymodule.avmodule.feature;

import com.tutk.IOTC.Camera;
import com.tutk.kalaymodule.avmodule.accessory.IPCamera;

public class Playback {
    public Playback(IPCamera ipCamera, Camera camera, int serviceType) {
    }
}
