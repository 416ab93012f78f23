/*
 * Accepts a MediaPlayback GeneratedCommandList attribute callback and a long value, and returns at
 * once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class MediaPlaybackGeneratedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.MediaPlaybackCluster.GeneratedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
