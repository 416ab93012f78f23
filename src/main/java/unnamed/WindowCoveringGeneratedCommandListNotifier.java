/*
 * Takes a WindowCovering GeneratedCommandList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WindowCoveringGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.WindowCoveringCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
