/*
 * Bundles playback with service type 1 and a local event list, both created at once in the
 * constructor from the same IPCamera and Camera pair, so both getters return non-null objects from
 * construction on.
 */
package com.tutk.kalaymodule.avmodule.service;

import com.tutk.IOTC.Camera;
import com.tutk.kalaymodule.avmodule.accessory.IPCamera;
import com.tutk.kalaymodule.avmodule.basis.Service;
import com.tutk.kalaymodule.avmodule.feature.EventsList;
import com.tutk.kalaymodule.avmodule.feature.Playback;

public class Events extends Service {
    private final int serviceType = 1;

    public Playback playback = null;
    public EventsList eventsList = null;

    public Events(IPCamera c, Camera cc) {
        super("Events");

        playback = new Playback(c, cc, serviceType);
        eventsList = new EventsList(c, cc);
    }

    public EventsList getEventsList() {
        return eventsList;
    }

    public Playback getPlayback() {
        return playback;
    }
}
