/*
 * Takes a Channel AcceptedCommandList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ChannelAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.ChannelCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
