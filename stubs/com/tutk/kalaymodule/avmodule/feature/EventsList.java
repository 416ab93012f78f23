// Stand-in for the AV module's list of events recorded on a camera; nothing is fetched.
package com.tutk.kalaymodule.avmodule.feature;

import com.tutk.IOTC.Camera;
import com.tutk.kalaymodule.avmodule.accessory.IPCamera;

public class EventsList {
    public EventsList(IPCamera ipCamera, Camera camera) {
    }
}
