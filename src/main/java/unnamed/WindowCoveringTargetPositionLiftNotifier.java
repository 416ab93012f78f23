/*
 * Takes a WindowCovering TargetPositionLiftPercent100ths attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WindowCoveringTargetPositionLiftNotifier {
    public static void reportAttribute(ChipClusters.WindowCoveringCluster.TargetPositionLiftPercent100thsAttributeCallback callback, long value) {
    }
}
