/*
 * Takes an Identify AcceptedCommandList attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IdentifyAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.IdentifyCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
