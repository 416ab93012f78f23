// Stand-in for the AV module's list of a camera's events kept in the vendor cloud; nothing is fetched.
package com.tutk.kalaymodule.avmodule.feature;

import com.tutk.kalaymodule.avmodule.accessory.IPCamera;

public class CloudEventsList {
    public CloudEventsList(IPCamera ipCamera) {
    }
}
